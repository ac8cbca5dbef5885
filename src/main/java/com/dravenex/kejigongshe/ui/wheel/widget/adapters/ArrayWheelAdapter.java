/*
 * Supplies WheelView rows from a list of strings by inflating item_birth_year and setting its
 * tempValue text. It keeps the wheel's data observers in a DataSetObservable.
 */
package com.dravenex.kejigongshe.ui.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;

import java.util.List;

/**
 * 文字列表的滚轮适配器, 每项用 item_birth_year 布局 (TextView tempValue)
 */
public class ArrayWheelAdapter implements WheelViewAdapter {

	private final Context context;
	private final List<String> items;
	private final DataSetObservable observable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	public String getItemText(int index) {
		// An index outside the list gives an empty string, so reading the current item of an empty
		// wheel returns "" instead of throwing.
		return index >= 0 && index < items.size() ? items.get(index) : "";
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// A convertView that is passed in is reused, and only its text is changed.
		View view = convertView;
		if (view == null) {
			view = View.inflate(context, R.layout.item_birth_year, null);
		}
		TextView tv = (TextView) view.findViewById(R.id.tempValue);
		tv.setText(getItemText(index));
		return view;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
