package com.dravenex.kejigongshe.ui.widget;

import android.content.Context;
import android.view.View;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.ui.wheel.widget.WheelView;
import com.dravenex.kejigongshe.ui.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;

/**
 * 单选滚轮对话框, 数据是 ArrayList (性别、论文/专利类型等)。
 * 初始项按文字 selected 找 (调用方的下标不一定对得上), 找不到用 index; 点 "确定" 回调所选文字后关闭。
 */
public class ChangeSingleSelectDialog2 extends BottomWheelDialog {

	private final WheelView wvSelect;
	private final ArrayWheelAdapter adapter;
	private OnSelectCListener2 onSelectCListener;

	public ChangeSingleSelectDialog2(Context context, ArrayList<String> datas, String selected, int index) {
		super(context, R.layout.dialog_myinfo_changesex, R.id.ly_myinfo_changesex);
		wvSelect = (WheelView) findViewById(R.id.wv_sex);
		adapter = fill(wvSelect, datas, indexOf(datas, selected, index));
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

	public void setOnSelectCListener(OnSelectCListener2 onSelectCListener) {
		this.onSelectCListener = onSelectCListener;
	}

	public interface OnSelectCListener2 {
		void onClick(String select);
	}
}
