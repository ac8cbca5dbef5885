/*
 * Reuses the two-wheel year layout with the second wheel and its divider hidden, leaving one wheel
 * from 1950 to the current year. The wheel starts on the current year, and confirm passes the
 * chosen year text to the listener.
 */
package com.dravenex.kejigongshe.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.ui.wheel.widget.WheelView;
import com.dravenex.kejigongshe.ui.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.Calendar;

/**
 * 年份对话框 (获奖时间): 用起止年份的布局, 只显示第一个滚轮; 点 "确定" 回调所选年份后关闭。
 */
public class ChangeYearDialog extends BottomWheelDialog {

	private final WheelView wvYear;
	private final ArrayWheelAdapter adapter;
	private OnYearSelectKListener onYearSelectKListener;

	public ChangeYearDialog(Context context) {
		super(context, R.layout.dialog_change_time2time, R.id.ly_dialog_change);
		findViewById(R.id.wv_second).setVisibility(View.GONE);
		findViewById(R.id.tv_line).setVisibility(View.GONE);
		wvYear = (WheelView) findViewById(R.id.wv_first);
		// The current year is the last item of years(0), so the wheel opens at the end of its
		// list.
		adapter = fill(wvYear, years(0), Calendar.getInstance().get(Calendar.YEAR) - FIRST_YEAR);
		findViewById(R.id.btn_myinfo_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onYearSelectKListener != null) {
					onYearSelectKListener.onClick(adapter.getItemText(wvYear.getCurrentItem()));
				}
				dismiss();
			}
		});
	}

	public void setDialogPosition(Activity activity) {
		placeAtBottom();
	}

	public void setOnYearSelectKListener(OnYearSelectKListener onYearSelectKListener) {
		this.onYearSelectKListener = onYearSelectKListener;
	}

	public interface OnYearSelectKListener {
		void onClick(String first);
	}
}
