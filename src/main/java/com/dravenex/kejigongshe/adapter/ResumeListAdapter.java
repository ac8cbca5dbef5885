/*
 * Base list adapter for the resume sections. A subclass names one row layout and the TextView ids
 * to fill, and supplies texts() with one string per id. getView inflates the layout only for a row
 * that is not being recycled, keeps its TextViews in the row's tag and copies the texts across by
 * index.
 */
package com.dravenex.kejigongshe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 简历各部分(教育、奖项、论文、专利)列表的共同部分: 一行布局, 其中几个 TextView 按顺序填上 texts() 的文字
 */
public abstract class ResumeListAdapter<T> extends BaseAdapter {
	private final Context context;
	private final List<T> entities;
	private final int layout;
	private final int[] textIds;

	protected ResumeListAdapter(Context context, List<T> entities, int layout, int... textIds) {
		this.context = context;
		this.entities = entities;
		this.layout = layout;
		this.textIds = textIds;
	}

	/** 一行的文字, 与 textIds 同序 */
	protected abstract CharSequence[] texts(T entity);

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView[] views;
		if (convertView == null) {
			convertView = View.inflate(context, layout, null);
			// The TextView array is stored as the row tag, so a recycled row skips findViewById.
			views = new TextView[textIds.length];
			for (int i = 0; i < textIds.length; i++) {
				views[i] = (TextView) convertView.findViewById(textIds[i]);
			}
			convertView.setTag(views);
		} else {
			views = (TextView[]) convertView.getTag();
		}
		CharSequence[] texts = texts(entities.get(position));
		// The loop runs over the views, so texts() must return at least as many entries as there
		// are ids. For example, PatentAdapter passes three ids and returns three strings.
		for (int i = 0; i < views.length; i++) {
			views[i].setText(texts[i]);
		}
		return convertView;
	}
}
