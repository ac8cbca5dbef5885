/*
 * Supplies LetterListAdapter with a group's sort key, group name and small logo URL, so groups
 * share the letter-grouped row layout with friends; an empty logo URL falls back to the default
 * group icon.
 */
package com.dravenex.kejigongshe.chat.adapter;

import android.content.Context;

import com.dravenex.kejigongshe.R;
import com.cynora.thinkchatsdk.entity.TCGroup;

import java.util.List;

/**
 * 通讯录群组列表：按首字母分组，每组第一行显示字母
 */
public class AddessBoxGroupAdapter extends LetterListAdapter<TCGroup> {

	public AddessBoxGroupAdapter(Context context, List<TCGroup> data) {
		super(context, data);
	}

	@Override
	protected String getSort(TCGroup item) {
		return item.getSort();
	}

	@Override
	protected String getName(TCGroup item) {
		return item.getGroupName();
	}

	@Override
	protected String getHead(TCGroup item) {
		return item.getGroupLogoSmall();
	}

	@Override
	protected int getDefaultHead() {
		return R.drawable.group_default_icon;
	}
}
