/*
 * Lists shared projects in swipeable rows. Tapping a row's front view opens the project page in
 * IonicUrlActivity through a bundled asset URL built from the project code. The delete button
 * revealed by swiping passes the code to the DelShareListener. One shared SwipeListener tracks
 * open rows in opendItems and closes every open row whenever another starts to open, so at most
 * one stays open. The host can use getUnClosedCount and closeAllLayout to check for and collapse
 * open rows, for example before scrolling or leaving.
 */
package com.dravenex.kejigongshe.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.IonicUrlActivity;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.entity.Project;
import com.dravenex.kejigongshe.listener.DelShareListener;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

public class ShareProjectAapter extends BaseAdapter {
    private Context context;
    private List<Project> projects;
    /**
     * Holds the layouts of rows that are open or currently opening.
     */
    private ArrayList<SwipeLayout> opendItems = new ArrayList<SwipeLayout>(); //保存已经打开的侧滑条目。
    private AppContext appContext;
    private DelShareListener delShareListener;


    public ShareProjectAapter(Context context, List<Project> projects, AppContext appContext) {
        this.context = context;
        this.projects = projects;
        this.appContext = appContext;
    }

    @Override
    public int getCount() {
        return projects.size();
    }

    @Override
    public Object getItem(int position) {
        return projects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holder for the row being bound. It is reassigned at the start of each getView call, so its
     * value only means something within that call.
     */
    ViewHolder viewHolder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_share_project_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tvCategory = (TextView) convertView.findViewById(R.id.tv_category);
            viewHolder.tvCreatTime = (TextView) convertView.findViewById(R.id.tv_timestamp);
            viewHolder.tvCommentCount = (TextView) convertView.findViewById(R.id.tv_commnet_count);
            viewHolder.ivPicture = (ImageView) convertView.findViewById(R.id.iv_picture);
            viewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The root of the inflated row layout must be a SwipeLayout, or this cast throws.
        SwipeLayout swipeView = (SwipeLayout) convertView;
        // A recycled row is closed before rebinding so it does not appear swiped open for a
        // different project.
        swipeView.close(false, false);
        swipeView.setCanSwipe(true);

        swipeView.getFrontView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position >= 0) {
                    Intent intent = new Intent();
                    Project project = projects.get(position);
                    intent = new Intent(context, IonicUrlActivity.class);
                    // The project code becomes the hash route of the bundled project page, and it
                    // is also sent separately under "delPrCode".
                    String url = "file:///android_asset/www/project.html#/project/" + project.getCode();
                    intent.putExtra("url", url);
                    intent.putExtra("delPrCode",project.getCode());
                    context.startActivity(intent);
                }

            }
        });
        swipeView.setSwipeListener(mSwipeListener);
        final Project project = projects.get(position);
        viewHolder.tvTitle.setText(project.getName());
        // getCommentCount returns an object here, so a null count would throw on toString.
        viewHolder.tvCommentCount.setText(project.getCommentCount().toString());
        viewHolder.tvCreatTime.setText(project.getCreateTimeFormat());
        String imgUrl = project.getImageUrl();
        if (!StringUtils.isEmpty(imgUrl)) {
            viewHolder.ivPicture.setVisibility(View.VISIBLE);
            appContext.getXUtilsImageLoader().display(imgUrl, viewHolder.ivPicture);
        } else {
            viewHolder.ivPicture.setVisibility(View.GONE);
        }
        viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnDelShareListener must have been called before a delete tap; the listener is
                // used without a null check.
                delShareListener.delShareProject(project.getCode());

            }
        });
        return convertView;
    }

    SwipeLayout.SwipeListener mSwipeListener = new SwipeLayout.SwipeListener() {
        //对应打开条目
        @Override
        public void onOpen(SwipeLayout layout) {
            // Guards against a duplicate, because onStartOpen already adds the layout when opening
            // begins.
            if (!opendItems.contains(layout)) {
                opendItems.add(layout);
            }
        }

        //对应关闭条目
        @Override
        public void onClose(SwipeLayout layout) {
            // Removing a layout that is not in the list leaves the list unchanged.
            opendItems.remove(layout);
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
            // Other rows are closed and the list is cleared before this layout is recorded, so
            // afterward the list holds only the row being opened.
            closeAllLayout();
            opendItems.add(layout);
        }

        @Override
        public void onStartClose(SwipeLayout layout) { }
    };

    public class ViewHolder {
        TextView tvTitle;  //标题
        TextView tvCategory; //分类
        ImageView ivPicture; //图片
        TextView tvCreatTime; //时间
        TextView tvCommentCount; //评论次数
        ImageView ivDelete;
    }

    public void setOnDelShareListener(DelShareListener delShareListener){
        this.delShareListener = delShareListener;
    }

    /**
     * Counts rows that are open or opening; 0 means every row is closed.
     */
    public int getUnClosedCount(){
        return opendItems.size();
    }

    public void closeAllLayout(){
        // Returns early when nothing is open, skipping the loop.
        if(opendItems.size() == 0) return;
        for(SwipeLayout layout : opendItems){
            layout.close(true,false);
        }
        // Cleared after the loop, so the closed layouts are no longer tracked as open.
        opendItems.clear();
    }

}
