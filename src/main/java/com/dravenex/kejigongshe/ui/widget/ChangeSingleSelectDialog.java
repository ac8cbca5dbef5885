/*
 * Shows one wheel over a fixed string array and passes the chosen text to the listener when
 * confirm is tapped. The starting row is found by text, falling back to selectedIndex, which
 * setCurrentItem then clamps into range. The window moves to the bottom only when
 * setSelectDialogPosition is called.
 */
package com.dravenex.kejigongshe.ui.widget;

import android.content.Context;
import android.view.View;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.ui.wheel.widget.WheelView;
import com.dravenex.kejigongshe.ui.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * 单选滚轮对话框 (学历、学位等)。初始项按文字 selected 找, 找不到用 selectedIndex; 点 "确定" 回调所选文字后关闭。
 */
public class ChangeSingleSelectDialog extends BottomWheelDialog {

	private final WheelView wvSelect;
	private final ArrayWheelAdapter adapter;
	private OnSelectCListener onSelectCListener;

	public ChangeSingleSelectDialog(Context context, String[] datas, String selected, int selectedIndex) {
		super(context, R.layout.dialog_myinfo_changesex, R.id.ly_myinfo_changesex);
		// The list is backed by datas, not a copy of it.
		List<String> items = Arrays.asList(datas);
		wvSelect = (WheelView) findViewById(R.id.wv_sex);
		// For example, a selected text not in datas with selectedIndex 7 over 3 items starts on
		// the last row.
		adapter = fill(wvSelect, items, indexOf(items, selected, selectedIndex));
		findViewById(R.id.btn_myinfo_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSelectCListener != null) {
					onSelectCListener.onClick(adapter.getItemText(wvSelect.getCurrentItem()));
				}
				dismiss();
			}
		});
	}

	public void setSelectDialogPosition() {
		placeAtBottom();
	}

	public void setOnSelectCListener(OnSelectCListener onSelectCListener) {
		this.onSelectCListener = onSelectCListener;
	}

	public interface OnSelectCListener {
		void onClick(String select);
	}
}
