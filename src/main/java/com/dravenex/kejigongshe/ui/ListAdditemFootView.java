/*
 * Footer for a parent list with a description line and an add control. Callers set the text and
 * attach the add action through the public field.
 */
package com.dravenex.kejigongshe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;

/**
 * 添加项目，任务等是否参加、添加经历、父listview页脚
 */
public class ListAdditemFootView extends LinearLayout {
    private TextView tvDescription;
    public View addView;
    public ListAdditemFootView(Context context) {
        super(context);
        initViews(context);
    }

    public ListAdditemFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.list_additem_foot_view, this);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        // The add control is looked up as a plain View, so callers can rely only on View methods
        // such as setting a click listener.
        addView = findViewById(R.id.btn_add_education);
    }

    public void setTvDescription(String str){
        tvDescription.setText(str);
    }

}
