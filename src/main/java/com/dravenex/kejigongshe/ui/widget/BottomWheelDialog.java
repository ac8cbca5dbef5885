/*
 * Holds what the wheel picker dialogs share. It chooses the window owner, loads the layout and
 * makes the outer view close the dialog. It also provides helpers to fill a wheel with strings,
 * find a starting index by text, move the window to the bottom, and list years from FIRST_YEAR.
 */
package com.dravenex.kejigongshe.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.ui.wheel.widget.WheelView;
import com.dravenex.kejigongshe.ui.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 滚轮选择对话框的共同部分: 点外层空白处关闭; placeAtBottom 把窗口放到屏幕底部、与屏幕同宽
 * (生日、地址对话框由调用方自己设窗口位置)。
 */
abstract class BottomWheelDialog extends Dialog {

	static final int FIRST_YEAR = 1950;

	BottomWheelDialog(Context context, int layoutRes, int outerId) {
		// A tab's activity has no window of its own: the dialog belongs to the TabActivity.
		super(context instanceof Activity && ((Activity) context).getParent() != null
				? ((Activity) context).getParent() : context, R.style.ShareDialog);
		setContentView(layoutRes);
		// The layout must contain outerId, because findViewById is used on it at once; a tap on
		// that view closes the dialog.
		findViewById(outerId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 底部, 与屏幕同宽
	 */
	void placeAtBottom() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.x = 0;
		lp.y = 0;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	/**
	 * 给滚轮换上 items, 当前项为 current
	 */
	ArrayWheelAdapter fill(WheelView wheel, List<String> items, int current) {
		// Each call makes a new adapter. The index is set after the adapter so that setCurrentItem
		// clamps it against the new count.
		ArrayWheelAdapter adapter = new ArrayWheelAdapter(getContext(), items);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(current);
		return adapter;
	}

	/**
	 * text 在 items 中的下标; 找不到时用 fallback
	 */
	static int indexOf(List<String> items, String text, int fallback) {
		// A null text, or one not in the list, gives fallback unchanged.
		int i = text == null ? -1 : items.indexOf(text);
		return i >= 0 ? i : fallback;
	}

	/**
	 * 1950 年到今年之后 extra 年, 每项一个年份
	 */
	static List<String> years(int extra) {
		List<String> list = new ArrayList<String>();
		// For example, with extra 10 and current year Y the list runs from 1950 to Y+10, and year
		// Y sits at index Y - FIRST_YEAR.
		int last = Calendar.getInstance().get(Calendar.YEAR) + extra;
		for (int y = FIRST_YEAR; y <= last; y++) {
			list.add(String.valueOf(y));
		}
		return list;
	}
}
