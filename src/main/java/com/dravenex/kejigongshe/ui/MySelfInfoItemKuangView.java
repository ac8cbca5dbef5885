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
 * 个人信息的一行, 值的位置是一排标签 (llTabs, 布局里定宽, 调用方按它的宽度排标签), 后面是 tvHint 和箭头。
 * 属性 (按下标读): 0 infoTitleK, 1 hintK, 2 skipIconVisibilityK (gone 0 / visible 1 / invisible 2, 默认显示)。
 */
public class MySelfInfoItemKuangView extends LinearLayout {
	public TextView     tvTitle;
	public LinearLayout llTabs;
	public TextView     tvHint;
	public ImageView    ivSkip;

	public MySelfInfoItemKuangView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context);

		TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.MySelfInfoItemKuangView);

		CharSequence textTitle = type.getText(0);
		if (textTitle != null) {
			tvTitle.setText(textTitle);
		}

		CharSequence textHint = type.getText(1);
		if (textHint != null) {
			tvHint.setHint(textHint);
		}

		ivSkip.setVisibility(MySelfInfoItemView.toVisibility(type.getInt(2, 1)));

		type.recycle();
	}

	public MySelfInfoItemKuangView(Context context) {
		super(context);

		initViews(context);
	}

	private void initViews(Context context) {
		View view = View.inflate(context, R.layout.view_myself_info_item_kuang, this);

		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		llTabs = (LinearLayout) view.findViewById(R.id.ll_tabs);
		tvHint = (TextView) view.findViewById(R.id.tv_hint);
		ivSkip = (ImageView) view.findViewById(R.id.iv_skip);
	}
}
