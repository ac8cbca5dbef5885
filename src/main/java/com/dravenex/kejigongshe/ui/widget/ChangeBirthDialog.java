/*
 * Shows a year wheel from 1950 to the current year and a month wheel of two-digit months, both
 * starting at their first item. Confirm passes both texts to the listener. setDate moves the
 * wheels by turning a year and month into indexes.
 */
package com.dravenex.kejigongshe.ui.widget;

import android.content.Context;
import android.view.View;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.ui.wheel.widget.WheelView;
import com.dravenex.kejigongshe.ui.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 出生年月对话框: 年、月两个滚轮 (月份两位, 如 "03"); 点 "确定" 回调 (年, 月) 后关闭。
 */
public class ChangeBirthDialog extends BottomWheelDialog {

	private final WheelView wvBirthYear;
	private final WheelView wvBirthMonth;
	private final ArrayWheelAdapter yearAdapter;
	private final ArrayWheelAdapter monthAdapter;
	private OnBirthListener onBirthListener;

	public ChangeBirthDialog(Context context) {
		super(context, R.layout.dialog_myinfo_changebirth, R.id.ly_myinfo_changebirth);
		List<String> months = new ArrayList<String>();
		for (int m = 1; m <= 12; m++) {
			// %02d pads single digits, so 3 becomes "03".
			months.add(String.format("%02d", m));
		}
		wvBirthYear = (WheelView) findViewById(R.id.wv_birth_year);
		wvBirthMonth = (WheelView) findViewById(R.id.wv_birth_month);
		yearAdapter = fill(wvBirthYear, years(0), 0);
		monthAdapter = fill(wvBirthMonth, months, 0);
		findViewById(R.id.btn_myinfo_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onBirthListener != null) {
					onBirthListener.onClick(yearAdapter.getItemText(wvBirthYear.getCurrentItem()),
							monthAdapter.getItemText(wvBirthMonth.getCurrentItem()));
				}
				dismiss();
			}
		});
	}

	/**
	 * 滚轮初始停在 year 年 month 月
	 */
	public void setDate(int year, int month) {
		// For example, year 1990 maps to index 40 and month 3 to index 2. Values past either end
		// are clamped by setCurrentItem, so month 0 gives "01".
		wvBirthYear.setCurrentItem(year - FIRST_YEAR);
		wvBirthMonth.setCurrentItem(month - 1);
	}

	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	public interface OnBirthListener {
		void onClick(String year, String month);
	}
}
