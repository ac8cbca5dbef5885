/*
 * Renders Recommend entries as rows with a title, a category label from the type code, comment
 * count, time, author name and avatar, and an optional picture. When a keyword is given, the title
 * highlights the whole keyword if it occurs; otherwise it highlights the first keyword character
 * that occurs. Hot entries show a mark and no delete control. Other entries show the delete
 * control only outside search mode and once a ProjectIistener is set, and a tap passes the entity
 * and its category label to that listener. The three-argument constructor is for plain browsing;
 * the five-argument one supplies the keyword and the search flag.
 */
package com.dravenex.kejigongshe.adapter;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.chat.widget.CircleImageView;
import com.dravenex.kejigongshe.entity.Recommend;
import com.dravenex.kejigongshe.listener.ProjectIistener;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.StringUtils;

import java.util.List;

public class ProjectCommunityAdapter extends BaseAdapter {
    private Activity activity; //上下文对象
    private List<Recommend> recommends;//推荐的信息
    private AppContext appContext;
    private ProjectIistener projectIistener;
    private String keyword;//关键字
    private boolean isSearch = false; //true 处于搜索状态
    public ProjectCommunityAdapter(Activity activity, List<Recommend> recommends, AppContext appContext) {
        this.activity = activity;
        this.recommends = recommends;
        this.appContext = appContext;
    }

    public ProjectCommunityAdapter(Activity activity, List<Recommend> recommends, AppContext appContext, String keyword,boolean isSearch) {
        this.activity = activity;
        this.recommends = recommends;
        this.appContext = appContext;
        this.keyword = keyword;
        this.isSearch = isSearch;
    }

    public void setProjectIistener(ProjectIistener projectIistener) {
        this.projectIistener = projectIistener;
    }

    @Override
    public int getCount() {
        // The list must be non-null; unlike getItem in other adapters, there is no fallback here.
        return recommends.size();
    }

    @Override
    public Object getItem(int position) {
        return recommends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.list_project_community_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tvCategory = (TextView) convertView.findViewById(R.id.tv_category);
            viewHolder.tvCreatTime = (TextView) convertView.findViewById(R.id.tv_timestamp);
            viewHolder.tvCommentCount = (TextView) convertView.findViewById(R.id.tv_commnet_count);
            viewHolder.ivPicture = (ImageView) convertView.findViewById(R.id.iv_picture);
            viewHolder.ivDelItem = (RelativeLayout) convertView.findViewById(R.id.iv_delete_item);
            viewHolder.rivUserIcone = (CircleImageView) convertView.findViewById(R.id.iv_user_icon);
            viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.hotMark = (ImageView) convertView.findViewById(R.id.hot_mark);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Recommend entity = recommends.get(position);
        // Example: for the name "smart robot arm" and keyword "robot", indexOf gives 6, so the
        // span covers 6 to 11. For "rob arm" the whole keyword is absent, so its characters are
        // tried in order; 'r' occurs first at index 3, and only that one character is highlighted.
        if(!StringUtils.isEmpty(keyword)){
            ForegroundColorSpan span = new ForegroundColorSpan(activity.getResources().getColor(R.color.keyword_light));
            SpannableStringBuilder builder = new SpannableStringBuilder(entity.getName());
            int index = entity.getName().indexOf(keyword);
            // Each character is searched from the start of the name. A miss sets the plain name
            // and moves on, so when no character matches, the title ends up unhighlighted.
            if (index == -1) {//如果关键字包含多个字。则把关键字拆分放入数组，遍历查找替换
                char[] keys = keyword.trim().toCharArray();
                for (char key : keys) {
                    ForegroundColorSpan span_ = new ForegroundColorSpan(activity.getResources().getColor(R.color.keyword_light));
                    SpannableStringBuilder builder_ = new SpannableStringBuilder(entity.getName());
                    int index_ = entity.getName().indexOf(key+"");
                    if (index_ != -1) {
                        // The span length is always one character here, and break stops at the
                        // first hit so only one highlight is applied.
                        builder_.setSpan(span_, index_, index_ + (key+"").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        viewHolder.tvTitle.setText(builder_);
                        break;
                    }else{
                        viewHolder.tvTitle.setText(entity.getName());
                        continue;
                    }
                }
            }else{
                builder.setSpan(span, index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tvTitle.setText(builder);
            }
        }else{
            viewHolder.tvTitle.setText(entity.getName());
        }

        // Kept final so the delete click can recompute the same category label.
        final int typeCode = entity.getTypeCode();
        viewHolder.tvCategory.setText(setCategoryText(typeCode));
        viewHolder.tvCommentCount.setText(entity.getCommentCount()+"");
        viewHolder.tvCreatTime.setText(entity.getTimeFormat());
        viewHolder.tvUserName.setText(entity.getUserName());
        String userImgUrl = entity.getUserImg();
        // Without an avatar URL the default header drawable is shown instead of a loaded image.
        if (!StringUtils.isEmpty(userImgUrl)) {
            viewHolder.rivUserIcone.setVisibility(View.VISIBLE);
            appContext.getXUtilsImageLoader().display(userImgUrl, viewHolder.rivUserIcone);
        } else {
            viewHolder.rivUserIcone.setImageResource(R.drawable.default_header);
        }
        String imgUrl = entity.getUrl();
        // The picture is hidden when there is no URL, so the row does not keep a blank or recycled
        // image.
        if (!StringUtils.isEmpty(imgUrl)) {
            viewHolder.ivPicture.setVisibility(View.VISIBLE);
            appContext.getXUtilsImageLoader().display(imgUrl, viewHolder.ivPicture);
        } else {
            viewHolder.ivPicture.setVisibility(View.GONE);

        }
        // Rebound on every bind so the click refers to this row's current entity. projectIistener
        // is read at click time, and the visibility rules below keep the control hidden while it
        // is null.
        viewHolder.ivDelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i("推荐------------------------删除");
                projectIistener.delRcommend(entity, setCategoryText(typeCode));
            }
        });
        // Hot items show the mark and never show delete. Other items hide delete in search mode
        // and when no delete listener is set.
        if(entity.getIsHot() == 1){
            viewHolder.hotMark.setVisibility(View.VISIBLE);
            viewHolder.ivDelItem.setVisibility(View.GONE);
        }else{
            viewHolder.hotMark.setVisibility(View.GONE);
            if(isSearch || projectIistener == null){
                viewHolder.ivDelItem.setVisibility(View.GONE);
            }else{
                viewHolder.ivDelItem.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Type codes 0, 1 and 2 map to three labels. Any other code falls back to the label used for
     * code 0.
     */
    private String setCategoryText(int typeCode){
        String t="";
        switch (typeCode){
            case 0:
                t = "项目";
                break;
            case 1:
                t = "论文";
                break;
            case 2:
                t = "专利";
                break;
            default:
                t = "项目";
                break;
        }
        return t;
    }


    /**
     * Caches one row's view lookups and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    public class ViewHolder {
        TextView tvTitle;  //标题
        TextView tvCategory; //分类
        ImageView ivPicture; //图片
        TextView tvCreatTime; //时间
        TextView tvCommentCount; //评论次数
        ImageView hotMark; //热门标志
        RelativeLayout ivDelItem; //删除
        CircleImageView rivUserIcone; //用户头像
        TextView tvUserName; //用户名
    }

}
