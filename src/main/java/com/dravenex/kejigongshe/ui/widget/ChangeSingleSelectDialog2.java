/*
 * Lets callers pass an ArrayList and an OnSelectCListener2. The list is copied into an array for
 * the parent, and the listener is wrapped in an OnSelectCListener that forwards the chosen text.
 */
package com.dravenex.kejigongshe.ui.widget;

import android.content.Context;

import java.util.ArrayList;

/**
 * 单选滚轮对话框, 数据是 ArrayList (性别、论文/专利类型等)。
 * 初始项按文字 selected 找 (调用方的下标不一定对得上), 找不到用 index; 点 "确定" 回调所选文字后关闭。
 */
public class ChangeSingleSelectDialog2 extends ChangeSingleSelectDialog {

	public ChangeSingleSelectDialog2(Context context, ArrayList<String> datas, String selected, int index) {
		super(context, datas.toArray(new String[0]), selected, index);
	}

	public void setOnSelectCListener(final OnSelectCListener2 onSelectCListener) {
		setOnSelectCListener(new OnSelectCListener() {
			@Override
			public void onClick(String select) {
				onSelectCListener.onClick(select);
			}
		});
	}

	public interface OnSelectCListener2 {
		void onClick(String select);
	}
}
