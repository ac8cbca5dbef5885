package com.dravenex.kejigongshe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dravenex.kejigongshe.R;

/**
 * 个人信息的一行, 值的位置是一排标签 (llTabs, 布局里定宽, 调用方按它的宽度排标签), 后面是 tvHint 和箭头。
 * 属性 (按下标读): 0 infoTitleK, 1 hintK, 2 skipIconVisibilityK (gone 0 / visible 1 / invisible 2, 默认显示)。
 */
public class MySelfInfoItemKuangView extends MySelfInfoItemView {
	public LinearLayout llTabs;

	public MySelfInfoItemKuangView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.view_myself_info_item_kuang, R.styleable.MySelfInfoItemKuangView);
		llTabs = (LinearLayout) findViewById(R.id.ll_tabs);
	}
}
