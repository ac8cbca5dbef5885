/*
 * Shows a start-year wheel and an end-year wheel, and passes both texts to the listener on
 * confirm. Both wheels start on the current year. The window moves to the bottom only when
 * setDialogPosition is called.
 */
package com.dravenex.kejigongshe.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.ui.wheel.widget.WheelView;
import com.dravenex.kejigongshe.ui.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.Calendar;
import java.util.List;

/**
 * 起止年份对话框 (在校时间、在职时间): 两个年份滚轮, 点 "确定" 回调 (起始年, 结束年) 后关闭。
 */
public class ChangeTime2TimeDialog extends BottomWheelDialog {

	private final WheelView wvFirst;
	private final WheelView wvSecond;
	private final ArrayWheelAdapter firstAdapter;
	private final ArrayWheelAdapter secondAdapter;
	private OnDBSelectKListener onDBSelectKListener;

	public ChangeTime2TimeDialog(Context context) {
		super(context, R.layout.dialog_change_time2time, R.id.ly_dialog_change);
		// 结束年份可以是将来 (如预计毕业), 多给 10 年
		List<String> firstYears = years(0);
		List<String> secondYears = years(10);
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		wvFirst = (WheelView) findViewById(R.id.wv_first);
		wvSecond = (WheelView) findViewById(R.id.wv_second);
		// Both lists start at 1950, so the current year Y is at index Y - 1950 in each. In
		// firstYears that is the last index; secondYears continues ten more years past it.
		firstAdapter = fill(wvFirst, firstYears, thisYear - FIRST_YEAR);
		secondAdapter = fill(wvSecond, secondYears, thisYear - FIRST_YEAR);
		findViewById(R.id.btn_myinfo_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDBSelectKListener != null) {
					onDBSelectKListener.onClick(firstAdapter.getItemText(wvFirst.getCurrentItem()),
							secondAdapter.getItemText(wvSecond.getCurrentItem()));
				}
				dismiss();
			}
		});
	}

	public void setDialogPosition(Activity activity) {
		placeAtBottom();
	}

	public void setOnDBSelectKListener(OnDBSelectKListener onDBSelectKListener) {
		this.onDBSelectKListener = onDBSelectKListener;
	}

	public interface OnDBSelectKListener {
		void onClick(String first, String second);
	}
}
