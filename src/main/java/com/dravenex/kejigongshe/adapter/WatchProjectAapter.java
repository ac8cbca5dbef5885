/*
 * Backs a list of followed items in which each row is a swipeable layout that can reveal a delete
 * button, and can optionally show a selection checkbox. getView binds one Recommend per row, and a
 * front-view tap opens a local web page for the item. Per-position checkbox state is kept in
 * isCheckMap; every toggle re-scans the map and broadcasts when all entries agree. A single shared
 * swipe listener records which rows are open in opendItems, so that starting to open one row
 * closes the others first. Deletion is passed out through a SwipeDelListener the host must
 * register.
 */
package com.dravenex.kejigongshe.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.IonicUrlActivity;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.chat.widget.CircleImageView;
import com.dravenex.kejigongshe.entity.Recommend;
import com.dravenex.kejigongshe.listener.SwipeDelListener;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchProjectAapter extends BaseAdapter {
    private Context context;
    private List<Recommend> projects;
    /**
     * Holds the holder of whichever row getView bound most recently; each call overwrites it, so
     * it is only meaningful within a single getView pass.
     */
    ViewHolder viewHolder;
    private AppContext appContext;
    private SwipeDelListener delFocusListener;
    /**
     * Rows that are open or starting to open. It is kept up to date by mSwipeListener and emptied
     * by closeAllLayout.
     */
    private ArrayList<SwipeLayout> opendItems = new ArrayList<SwipeLayout>();

    /**
     * Read in getView to show or hide the checkbox area, and in the front-view tap to block
     * navigation while selecting. A change shows up only when rows are next bound.
     */
    public Boolean showCheckBox = false;
    public Boolean cbChecked = false;
    public Boolean isCanSwipe = true;
    /**
     * Keyed by list position. It must hold an entry for every position, because getView unboxes
     * isCheckMap.get(position) into setChecked, and a missing key would throw a
     * NullPointerException there. Call configCheckMap again after the list grows.
     */
    @SuppressLint("UseSparseArrays")
    public Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

    public WatchProjectAapter(Context context, List<Recommend> projects,
                              AppContext appContext) {
        this.context = context;
        this.projects = projects;
        this.appContext = appContext;
        configCheckMap(false);
    }

    /**
     * Writes bln for keys 0 to size-1 only. If the list shrank from 5 to 3 items, keys 3 and 4
     * keep their old values.
     */
    public void configCheckMap(boolean bln) {
        for (int i = 0; i < projects.size(); i++) {
            isCheckMap.put(i, bln);
        }
    }

    public int getCount() {
        return projects.size();
    }

    public Object getItem(int position) {
        return projects.get(position);
    }
    public long getItemId(int position) {
        return position;
    }
    /**
     * Inflates the row and its holder once per recycled view, then rebinds everything on every
     * call: the swipe state, the checkbox mode and state, the text fields, the images and the
     * delete click. Listeners are reattached each time because they capture this call's position
     * and item.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_watch_project_item, null);
            viewHolder = new ViewHolder();

            viewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tvCategory = (TextView) convertView.findViewById(R.id.tv_category);
            viewHolder.tvCreatTime = (TextView) convertView.findViewById(R.id.tv_timestamp);
            viewHolder.tvCommentCount = (TextView) convertView.findViewById(R.id.tv_commnet_count);
            viewHolder.ivPicture = (ImageView) convertView.findViewById(R.id.iv_picture);
            viewHolder.rivUserIcone = (CircleImageView) convertView.findViewById(R.id.iv_user_icon);
            viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.rlCheckBox = (RelativeLayout) convertView.findViewById(R.id.rl_cb);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The cast needs the root of list_watch_project_item to be a SwipeLayout. Closing here
        // resets a recycled view that may have been left open while showing another position.
        final SwipeLayout swipeLayout = (SwipeLayout) convertView;
        swipeLayout.close(false, false);

        swipeLayout.getFrontView().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // While the checkbox column is shown, taps on the row do not navigate.
                if (position >= 0 && !showCheckBox) {
                    Recommend project = (Recommend) (projects.get(position));
                    String typeCode = project.getFocusType();
                    Intent intent = new Intent(context, IonicUrlActivity.class);
                    String url = "file:///android_asset/www/project.html#/";
                    if("0".equals(typeCode)){
                        url += "project/"+project.getFocusCode();
                    }else if("1".equals(typeCode)){
                        url += "project-paper/"+project.getFocusCode();
                    }else if("2".equals(typeCode)){
                        url += "project-patent/"+project.getFocusCode();
                    }
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            }

        });

        // Every row shares one listener, so open-row tracking covers the whole adapter rather than
        // a single row.
        swipeLayout.setSwipeListener(mSwipeListener);
        swipeLayout.setCanSwipe(isCanSwipe);
        if (showCheckBox) {
            viewHolder.rlCheckBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rlCheckBox.setVisibility(View.GONE);
        }

        // The listener is detached before setChecked so that the previous listener, which is bound
        // to whatever position this view showed before, does not write the new value under that
        // old key.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(isCheckMap.get(position));
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Records the toggle, then re-checks the whole map for an all-checked or
                // all-unchecked state.
                isCheckMap.put(position, isChecked);
                verdictCheckedState(projects, isCheckMap);
            }
        });

        // Declared final so the delete click handler below can capture the item bound to this row.
        final Recommend project = projects.get(position);
        viewHolder.tvTitle.setText(project.getName());
        viewHolder.tvCommentCount.setText(project.getCommentCount().toString());
        viewHolder.tvCreatTime.setText(project.getCreatTimeFormat());

        viewHolder.tvUserName.setText(project.getUserName());
        String focusType = project.getFocusType();
        // A non-empty type other than "1" or "2" shows as 项目. An empty type clears the label.
        if(!StringUtils.isEmpty(focusType)){
            if(focusType.equals("0")){
                viewHolder.tvCategory.setText("项目");
            } else if(focusType.equals("1")){
                viewHolder.tvCategory.setText("论文");
            }else if(focusType.equals("2")){
                viewHolder.tvCategory.setText("专利");
            } else {
                viewHolder.tvCategory.setText("项目");
            }
        } else {
            viewHolder.tvCategory.setText("");
        }

        String userImgUrl = project.getUserImg();
        if(!StringUtils.isEmpty(userImgUrl)){
            viewHolder.ivPicture.setVisibility(View.VISIBLE);
            appContext.getXUtilsImageLoader().display(userImgUrl, viewHolder.rivUserIcone);
        }else {
            // Falls back to the bundled header image, so a recycled row does not keep the previous
            // user's icon.
            viewHolder.rivUserIcone.setImageResource(R.drawable.default_header);
        }

        String imgUrl = project.getImageUrl();
        if(!StringUtils.isEmpty(imgUrl)){
            viewHolder.ivPicture.setVisibility(View.VISIBLE);
            appContext.getXUtilsImageLoader().display(imgUrl, viewHolder.ivPicture);
        }else {
            viewHolder.ivPicture.setVisibility(View.GONE);
        }

        viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnDelFocusListener must have been called before a delete tap. The focus code
                // is passed on, not the position.
                delFocusListener.onClickDel(project.getFocusCode());
            }
        });

        return convertView;
    }

    public void setOnDelFocusListener(SwipeDelListener delFocusListener) {
        this.delFocusListener = delFocusListener;
    }

    SwipeLayout.SwipeListener mSwipeListener = new SwipeLayout.SwipeListener() {

        @Override
        public void onOpen(SwipeLayout layout) {
            // onStartOpen has usually added this layout already. The contains check keeps it from
            // being listed twice.
            if (!opendItems.contains(layout)) {
                opendItems.add(layout);
            }
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
            // Closing every tracked row before recording this one means that opening a row closes
            // the others.
            closeAllLayout();
            opendItems.add(layout);
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
        }

        @Override
        public void onClose(SwipeLayout layout) {
            // Drops a closed row so that getUnClosedCount and closeAllLayout see only the rows
            // that are still open.
            opendItems.remove(layout);
        }
    };

    public class ViewHolder {
        SwipeLayout swipeLayout;
        CheckBox checkBox;
        TextView tvTitle;
        TextView tvCategory;//类别
        TextView tvUserName;
        TextView tvCreatTime;
        TextView tvCommentCount;
        ImageView ivPicture;
        CircleImageView rivUserIcone;
        ImageView ivDelete;

        RelativeLayout rlCheckBox;
    }

    public int getUnClosedCount() {
        // The number of rows currently tracked as open or opening.
        return opendItems.size();
    }

    public void closeAllLayout() {
        if (opendItems.size() == 0) {
            return;
        } else {
            // Closes each tracked row and then clears the whole list in one step.
            for (SwipeLayout s : opendItems) {
                s.close(true, false);
            }
            opendItems.clear();
        }
    }

    private String setCategoryText(int type){
        String str = null;
        switch (type){
            case 0:
                str = "项目";
                break;
            case 1:
                str = "论文";
                break;
            case 2:
                str = "专利";
                break;
            default:
                str = "项目";
        }
        return str;
    }

    //判断是否全选或全不选
    private void verdictCheckedState(List<Recommend> projects, Map<Integer, Boolean> isCheckMap) {
        // Compares every entry with entry 0 and stops at the first mismatch. For example, [true,
        // true, true] reaches i = 2 and broadcasts all_checked, while [true, false, true] stops at
        // i = 1 and sends nothing. With an empty list the loop never runs.
        Boolean first = isCheckMap.get(0);
        for (int i = 0; i < projects.size(); i++) {
            boolean equals = first.equals(isCheckMap.get(i));
            if(!equals){
                break;
            }
            // The broadcast fires only when the scan reaches the last index without finding a
            // mismatch.
            if(i == (projects.size() -1)){
                if(first){
                    context.sendBroadcast(new Intent("com.dravenex.kjgs.all_checked"));
                }else {
                    context.sendBroadcast(new Intent("com.dravenex.kjgs.all_un_checked"));
                }
            }
        }
    }
}
