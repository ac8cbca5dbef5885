/*
 * Shows a title button above a container of tag labels. Each list setter creates one bordered
 * TextView per entry from the stored context and appends it to flTabs.
 */
package com.dravenex.kejigongshe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.entity.ProjectClassify;
import com.dravenex.kejigongshe.entity.ProjectTech;

import java.util.List;

/**
 * 头像内容View样式
 */
public class MhpageHeadTouXiangView extends LinearLayout {
    private Button btnContentTitle;
    private BGAFlowLayout flTabs;
    /**
     * Context kept for building the tag TextViews after construction.
     */
    private Context mActivity;
    public MhpageHeadTouXiangView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = context;
        initView(context);
    }

    public MhpageHeadTouXiangView(Context context) {
        super(context);
        mActivity = context;
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.popu_content_pro_detail_tab, this);
        btnContentTitle = (Button) view.findViewById(R.id.btn_content_title);
        flTabs = (BGAFlowLayout) view.findViewById(R.id.fl_tabs);
    }

    public void setContentTitle(String str){
        btnContentTitle.setText(str);
    }

    /**
     * Appends without clearing. Calling this and then setContentTeachTabs puts the classification
     * tags before the tech tags in one container, and a second call duplicates tags. A null list
     * throws NullPointerException in the for-each.
     */
    public void setContentClassifyTabs(List<ProjectClassify> list){
        for (ProjectClassify proClassify : list) {
            TextView tvClassify = new TextView(mActivity);
            tvClassify.setBackgroundResource(R.drawable.tab_circular_border_layout_style);
            tvClassify.setText(proClassify.getClassifyName());
            flTabs.addView(tvClassify);
        }
    }
    /**
     * Same pattern as the classification setter, but reads each tech entry's name.
     */
    public void setContentTeachTabs(List<ProjectTech> list){
        for (ProjectTech proTech : list) {
            TextView tvTech = new TextView(mActivity);
            tvTech.setBackgroundResource(R.drawable.tab_circular_border_layout_style);
            tvTech.setText(proTech.getTechName());
            flTabs.addView(tvTech);
        }
    }
}
