/*
 * Grid adapter for one emoji page, where each entry is a drawable name. Each name is resolved to a
 * drawable by name at bind time, except the delete marker, which maps to a fixed button image.
 * Each cell is a square one seventh of the screen width.
 */
package com.dravenex.kejigongshe.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravenex.kejigongshe.R;

import java.util.List;

/**
 * 表情页：每页20个表情加一个删除按钮，按屏幕宽度分7列
 */
public class EmojiAdapter extends BaseAdapter {

	/** 表情页最后一格的名称 */
	public static final String DELETE_NAME = "delete_emotion_btn";

	private final Context mContext;
	private final List<String> mData;
	private final int mItemSize;

	public EmojiAdapter(Context context, List<String> data, int screenWidth) {
		mContext = context;
		mData = data;
		// Integer division, so a 1080 px screen gives 154 px cells and leaves 2 px unused.
		mItemSize = screenWidth / 7;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.emoji_item, parent, false);
			// The size is set only on first inflation; recycled cells keep it.
			convertView.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.emotion);
		String name = mData.get(position);
		int resId;
		if (DELETE_NAME.equals(name)) {
			resId = R.drawable.delete_btn;
		} else {
			// getIdentifier returns 0 when no drawable has this name.
			resId = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
		}
		imageView.setImageResource(resId);
		return convertView;
	}
}
