/*
 * Inflates a label with a delete icon into a FrameLayout. Nothing here removes the view, so
 * callers attach the delete behaviour through the public icon.
 */
package com.dravenex.kejigongshe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;

/**
 * 可以删除自己的TextView自定义控件
 */
public class DeleteSelfTextView extends FrameLayout {
    /**
     * Public so the owner can attach its click listener directly.
     */
    public ImageView ivDelete;
    private TextView tvTab;
    public DeleteSelfTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeleteSelfTextView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.view_delete_self_text, this);

        ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        tvTab = (TextView) view.findViewById(R.id.tv_tab);
    }

    public void setTab(String  str){
        tvTab.setText(str);
    }
    public void setTextColor(int color){
        tvTab.setTextColor(color);
    }
    /**
     * Overloads View's Drawable-based setBackground with a resource id and applies it to the inner
     * label, not to this frame.
     */
    public void setBackground(int resid){
        tvTab.setBackgroundResource(resid);
    }
}
