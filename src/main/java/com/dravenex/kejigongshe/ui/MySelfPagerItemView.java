/*
 * A menu row with an icon, a description and an enter arrow, inflated from myself_pager_item. The
 * description text and icon resource can come from the MySelfPagerItemView styleable attributes in
 * XML. The code-only constructor keeps the layout's defaults.
 */
package com.dravenex.kejigongshe.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;

public class MySelfPagerItemView extends LinearLayout {

    private TextView tvDescription;
    private ImageView ivIcon;
    private ImageView ivEnter;

    public MySelfPagerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);

        TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.MySelfPagerItemView);

        // attribute 0: description text
        CharSequence text = type.getText(0);
        if (text != null) {
            tvDescription.setText(text);
        }

        // attribute 1: icon resource
        int resourceId = type.getResourceId(1, 0);
        if (resourceId != 0) {
            ivIcon.setBackgroundResource(resourceId);
        }

        type.recycle();
    }

    public MySelfPagerItemView(Context context) {
        super(context);

        initViews(context);
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.myself_pager_item, this);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        ivEnter = (ImageView) findViewById(R.id.iv_enter);
    }
}
