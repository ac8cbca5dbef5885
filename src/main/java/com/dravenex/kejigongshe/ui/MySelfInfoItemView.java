/*
 * Inflates a row layout into this LinearLayout, then finds the title, hint and arrow views by id.
 * It applies three styleable attributes by index, so a subclass can pass a different layout and
 * styleable array with the same attribute order.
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

/**
 * 个人信息的一行: 标题、右侧的值 (tvHint) 和跳转箭头。
 * 属性 (按下标读): 0 infoTitle 标题, 1 hint 提示, 2 skipIconVisibility 箭头 (gone 0 / visible 1 / invisible 2, 默认显示)。
 */
public class MySelfInfoItemView extends LinearLayout {
	public TextView  tvTitle;
	public TextView  tvHint;
	public ImageView ivSkip;

	public MySelfInfoItemView(Context context, AttributeSet attrs) {
		this(context, attrs, R.layout.view_myself_info_item, R.styleable.MySelfInfoItemView);
	}

	/** 同样三个属性的另一种行 (布局里有 tv_title、tv_hint 和 iv_skip) */
	protected MySelfInfoItemView(Context context, AttributeSet attrs, int layout, int[] styleable) {
		super(context, attrs);

		View view = View.inflate(context, layout, this);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvHint = (TextView) view.findViewById(R.id.tv_hint);
		ivSkip = (ImageView) view.findViewById(R.id.iv_skip);

		TypedArray type = context.obtainStyledAttributes(attrs, styleable);

		// Title and hint are set only when the attribute is present; otherwise the layout's own
		// text stays.
		CharSequence textTitle = type.getText(0);
		if (textTitle != null) {
			tvTitle.setText(textTitle);
		}

		CharSequence textHint = type.getText(1);
		if (textHint != null) {
			// Set as a hint, not as text, so it shows only while tvHint is empty.
			tvHint.setHint(textHint);
		}

		// A missing attribute defaults to 1, which shows the arrow.
		ivSkip.setVisibility(toVisibility(type.getInt(2, 1)));

		type.recycle();
	}

	/**
	 * Maps 1 to VISIBLE and 2 to INVISIBLE. Any other value, 0 included, gives GONE.
	 */
	private static int toVisibility(int flag) {
		if (flag == 1) {
			return View.VISIBLE;
		} else if (flag == 2) {
			return View.INVISIBLE;
		}
		return View.GONE;
	}
}
