/*
 * Binds groups to group_item rows, showing each group's name and its small logo, which is loaded
 * through the application's image loader. Recycled rows come in through convertView, and their
 * child views are looked up again on every bind.
 */
package com.dravenex.kejigongshe.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.chat.widget.CircleImageView;
import com.cynora.thinkchatsdk.entity.TCGroup;

import java.util.List;

/**
 * 群组列表：群头像和群名称
 */
public class GroupAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<TCGroup> mData;

	public GroupAdapter(Context context, List<TCGroup> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_item, null);
		}
		TCGroup group = mData.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(group.getGroupName());
		CircleImageView header = (CircleImageView) convertView.findViewById(R.id.header);
		// An empty or null logo URL uses the bundled default group icon instead of the loader.
		if (!TextUtils.isEmpty(group.getGroupLogoSmall())) {
			AppContext.getApplication().getXUtilsImageLoader().display(group.getGroupLogoSmall(), header);
		} else {
			header.setImageResource(R.drawable.group_default_icon);
		}
		return convertView;
	}
}
