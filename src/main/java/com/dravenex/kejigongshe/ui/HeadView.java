/*
 * Provides a shared title bar with three text slots and two icons, all inflated from one layout.
 * The XML constructor reads the HeadView styleable to fill in the texts and to choose which parts
 * are shown. After construction, code can reach every child through the public fields.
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
import com.dravenex.kejigongshe.tools.LogUtils;

/**
 * 统一标题栏样式;
 */
public class HeadView extends LinearLayout {
    /**
     * Public so screens set text, images and listeners on the bar's children directly.
     */
    public TextView text_Head_Left;
    public TextView text_Head_Middle;
    public TextView text_Head_Right;
    public ImageView iv_Head_Left;
    public ImageView iv_Head_Right;

    public HeadView(Context context) {
        super(context);
        initViews(context);
    }
    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        // The indices below are positions in the R.styleable.HeadView array, not names, so they
        // must follow that array's order: 0 to 2 are the left, middle and right text, 3 and 4 are
        // the left and right icon flags, and 5 to 7 are the left, middle and right text flags.
        TypedArray mode = context.obtainStyledAttributes(attrs, R.styleable.HeadView);

        CharSequence left_hv = mode.getText(0);
        // A missing attribute yields null, which leaves the layout's own text in place.
        if (left_hv != null) {
            text_Head_Left.setText(left_hv);
        }

        CharSequence middle_hv = mode.getText(1);
        if (middle_hv != null) {
            text_Head_Middle.setText(middle_hv);
        }
        // Concatenating with an empty string lets an absent title be logged as the word null
        // instead of failing.
        LogUtils.i(""+middle_hv);
        CharSequence right_hv = mode.getText(2);
        if (right_hv != null) {
            text_Head_Right.setText(right_hv);
        }

        // Each flag defaults to 0, so any part whose attribute is omitted is hidden, and only the
        // value 1 shows it. For example, a left text that is set but has flag 0 still ends up
        // GONE.
        if (mode.getInt(5, 0) == 1) {
            text_Head_Left.setVisibility(View.VISIBLE);
        } else {
            text_Head_Left.setVisibility(View.GONE);
        }
        if (mode.getInt(6, 0) == 1) {
            text_Head_Middle.setVisibility(View.VISIBLE);
        } else {
            text_Head_Middle.setVisibility(View.GONE);
        }
        if (mode.getInt(7, 0) == 1) {
            text_Head_Right.setVisibility(View.VISIBLE);
        } else {
            text_Head_Right.setVisibility(View.GONE);
        }

        if (mode.getInt(3, 0) == 1) {
            iv_Head_Left.setVisibility(View.VISIBLE);
        } else {
            iv_Head_Left.setVisibility(View.GONE);
        }

        if (mode.getInt(4, 0) == 1) {
            iv_Head_Right.setVisibility(View.VISIBLE);
        } else {
            iv_Head_Right.setVisibility(View.GONE);
        }

        // Returns the TypedArray to the framework's pool; it must not be read after this.
        mode.recycle();
    }

    /**
     * Runs before any attribute is applied, because the rest of the constructor uses the fields it
     * fills.
     */
    public void initViews(Context context){
        View.inflate(context,R.layout.view_head_view,this);
        text_Head_Left = (TextView) findViewById(R.id.tv_head_left);
        text_Head_Middle = (TextView) findViewById(R.id.tv_head_middle);
        text_Head_Right = (TextView) findViewById(R.id.tv_head_right);
        iv_Head_Left = (ImageView) findViewById(R.id.iv_head_left);
        iv_Head_Right = (ImageView) findViewById(R.id.iv_head_right);
    }
    private void  setAttrrs(Context context, AttributeSet attrs) {
        TypedArray mode = context.obtainStyledAttributes(attrs, R.styleable.HeadView);

        CharSequence left_hv = mode.getText(0);
        if (left_hv != null) {
            text_Head_Left.setText(left_hv);
        }

        CharSequence middle_hv = mode.getText(1);
        if (left_hv != null) {
            text_Head_Middle.setText(middle_hv);
        }

        CharSequence right_hv = mode.getText(7);
        if (left_hv != null) {
            text_Head_Right.setText(right_hv);
        }

        if (mode.getInt(5, 0) == 1) {
            text_Head_Left.setVisibility(View.VISIBLE);
        } else {
            text_Head_Left.setVisibility(View.GONE);
        }
        if (mode.getInt(6, 0) == 1) {
            text_Head_Middle.setVisibility(View.VISIBLE);
        } else {
            text_Head_Middle.setVisibility(View.GONE);
        }
        if (mode.getInt(7, 0) == 1) {
            text_Head_Right.setVisibility(View.VISIBLE);
        } else {
            text_Head_Right.setVisibility(View.GONE);
        }

        if (mode.getInt(3, 0) == 1) {
            iv_Head_Left.setVisibility(View.VISIBLE);
        } else {
            iv_Head_Left.setVisibility(View.GONE);
        }

        if (mode.getInt(4, 0) == 1) {
            iv_Head_Right.setVisibility(View.VISIBLE);
        } else {
            iv_Head_Right.setVisibility(View.GONE);
        }

        mode.recycle();
    }


}
