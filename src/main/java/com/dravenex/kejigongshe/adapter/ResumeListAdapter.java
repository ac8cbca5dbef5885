package com.dravenex.kejigongshe.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 简历各部分(教育、奖项、论文、专利)列表的共同部分
 */
public abstract class ResumeListAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> entities;

	protected ResumeListAdapter(Context context, List<T> entities) {
		this.context = context;
		this.entities = entities;
	}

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
}
