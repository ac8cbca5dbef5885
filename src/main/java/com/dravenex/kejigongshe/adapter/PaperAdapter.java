/*
 * Fills one paper row from a UserPaperEntity. The title goes in tv_title, and the author and
 * journal name go in tv_description, joined by a middle dot as in "A·B".
 */
package com.dravenex.kejigongshe.adapter;

import android.content.Context;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.entity.UserPaperEntity;

import java.util.List;

/**
 * 专著论文列表的一行: 题目, 作者与刊名。
 */
public class PaperAdapter extends ResumeListAdapter<UserPaperEntity> {
	public PaperAdapter(Context context, List<UserPaperEntity> entities) {
		super(context, entities, R.layout.list_paper_item, R.id.tv_title, R.id.tv_description);
	}

	@Override
	protected CharSequence[] texts(UserPaperEntity entity) {
		return new CharSequence[] { entity.getPaper(), entity.getAuthor() + "·" + entity.getJournalname() };
	}
}
