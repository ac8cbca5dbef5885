/*
 * An ImageView that falls back to the clean drawable when its layout gives it no image.
 */
package com.dravenex.kejigongshe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravenex.kejigongshe.R;

/**
 * 输入框右侧的清除 ("x") 按钮; 布局没给图时用 clean。可见性由使用它的界面按输入框是否有字切换。
 */
public class ClearButtonView extends ImageView {

	public ClearButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getDrawable() == null) {
			setImageResource(R.drawable.clean);
		}
	}
}
