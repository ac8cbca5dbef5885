/*
 * A list row that inflates the project item layout and shows a Project's name, comment count,
 * creation time and optional picture. setProjectData writes the text fields. It then either passes
 * the image URL to the application's shared XUtils image loader or hides the picture when there is
 * no URL. tvCategory is looked up but never written in this class.
 */
package com.dravenex.kejigongshe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.entity.Project;
import com.dravenex.kejigongshe.tools.StringUtils;

public class MhpageUserProjectItemView extends LinearLayout {

    private Context mActivity;

    private ImageView ivPicture;
    private TextView  tvTitle;
    private TextView  tvCategory;
    private TextView  tvCreatTime;
    private TextView  tvCommentCount;

    public MhpageUserProjectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mActivity = context;
        initView(mActivity);
    }

    public MhpageUserProjectItemView(Context context) {
        super(context);

        mActivity = context;
        initView(mActivity);
    }

    private void initView(Context context) {

        View view = View.inflate(context, R.layout.mhpage_user_project_item, this);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvCategory = (TextView) view.findViewById(R.id.tv_category);
        tvCreatTime = (TextView) view.findViewById(R.id.tv_timestamp);
        tvCommentCount = (TextView) view.findViewById(R.id.tv_commnet_count);

        ivPicture = (ImageView) view.findViewById(R.id.iv_picture);
    }

    public void setProjectData(Project project) {

        tvTitle.setText(project.getName());
        // toString is called on the returned count object, so getCommentCount must not return null
        // here.
        tvCommentCount.setText(project.getCommentCount().toString());
        tvCreatTime.setText(project.getCreateTimeFormat());

        String imgUrl = project.getImageUrl();
        // Visibility is set on both branches, so a row reused for a project without an image never
        // keeps the slot shown for an earlier one; display is given the URL and the target
        // ImageView.
        if (!StringUtils.isEmpty(imgUrl)) {
            ivPicture.setVisibility(View.VISIBLE);
            AppContext.getApplication().getXUtilsImageLoader().display(imgUrl, ivPicture);
        } else {
            ivPicture.setVisibility(View.GONE);
        }
    }
}
