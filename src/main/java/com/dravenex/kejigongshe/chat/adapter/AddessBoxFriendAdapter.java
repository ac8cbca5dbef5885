/*
 * Supplies LetterListAdapter with a friend's sort key, nickname and small head URL, so friends
 * share the letter-grouped row layout; an empty head URL falls back to the default header
 * drawable.
 */
package com.dravenex.kejigongshe.chat.adapter;

import android.content.Context;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.entity.UserEntity;

import java.util.List;

/**
 * 通讯录好友列表：按首字母分组，每组第一行显示字母
 */
public class AddessBoxFriendAdapter extends LetterListAdapter<UserEntity> {

	public AddessBoxFriendAdapter(Context context, List<UserEntity> data) {
		super(context, data);
	}

	@Override
	protected String getSort(UserEntity item) {
		return item.getSort();
	}

	@Override
	protected String getName(UserEntity item) {
		return item.getNickname();
	}

	@Override
	protected String getHead(UserEntity item) {
		return item.getHeadsmall();
	}

	@Override
	protected int getDefaultHead() {
		return R.drawable.default_header;
	}
}
