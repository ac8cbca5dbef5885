/*
 * A titled section for a project detail page whose body is a flow layout of tag chips. The title
 * button is set on its own. Each of the three tab setters turns a list of classifies, a list of
 * techs or a string array into TextViews with the shared rounded-border background, and appends
 * them to flTabs.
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

public class ProDetailContentTabView extends LinearLayout {

    // 上下文
    private Context mActivity;

    private Button btnContentTitle;
    private BGAFlowLayout flTabs;

    public ProDetailContentTabView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mActivity = context;
        initView(mActivity);
    }

    public ProDetailContentTabView(Context context) {
        super(context);

        mActivity = context;
        initView(mActivity);
    }

    private void initView(Context context) {

        View view = View.inflate(context, R.layout.popu_content_pro_detail_tab, this);

        btnContentTitle = (Button) view.findViewById(R.id.btn_content_title);
        flTabs = (BGAFlowLayout) view.findViewById(R.id.fl_tabs);
    }

    public void setContentTitle(String str) {
        btnContentTitle.setText(str);
    }

    /**
     * Chips are only ever appended; this class never removes them, so calling a setter twice, or
     * several setters, shows every chip in call order. An empty list adds nothing, and a null list
     * throws when iterated.
     */
    public void setContentClassifyTabs(List<ProjectClassify> list) {

        for (ProjectClassify proClassify : list) {
            // Chips are created with the stored context and added without explicit layout params,
            // so flTabs supplies its own defaults.
            TextView tvClassify = new TextView(mActivity);

            tvClassify.setBackgroundResource(R.drawable.tab_circular_border_layout_style);
            tvClassify.setText(proClassify.getClassifyName());

            flTabs.addView(tvClassify);
        }
    }

    public void setContentTeachTabs(List<ProjectTech> list) {

        for (ProjectTech proTech : list) {
            TextView tvTech = new TextView(mActivity);

            tvTech.setBackgroundResource(R.drawable.tab_circular_border_layout_style);
            tvTech.setText(proTech.getTechName());

            flTabs.addView(tvTech);
        }
    }

    public void setContentFidleTabs(String[] strs) {

        // Same chip building as the list setters, one chip per array element in index order.
        for (int i = 0; i < strs.length; i++) {
            TextView tvFidle = new TextView(mActivity);

            tvFidle.setBackgroundResource(R.drawable.tab_circular_border_layout_style);
            tvFidle.setText(strs[i]);

            flTabs.addView(tvFidle);
        }
    }
}
