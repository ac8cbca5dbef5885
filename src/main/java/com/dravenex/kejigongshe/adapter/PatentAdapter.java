/*
 * Fills one patent row with three texts in the order of the three TextView ids. The title is used
 * as it stands, while the type and status codes are turned into display text through the lookup
 * maps in DigSelDatas.
 */
package com.dravenex.kejigongshe.adapter;

import android.content.Context;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.global.DigSelDatas;
import com.dravenex.kejigongshe.entity.UserPatentEntity;

import java.util.List;

/**
 * 专利列表的一行: 标题、专利类型和状态。
 */
public class PatentAdapter extends ResumeListAdapter<UserPatentEntity> {
	public PatentAdapter(Context context, List<UserPatentEntity> entities) {
		super(context, entities, R.layout.list_patent_item, R.id.tv_title, R.id.tv_type, R.id.tv_status);
	}

	@Override
	protected CharSequence[] texts(UserPatentEntity entity) {
		return new CharSequence[] { entity.getTitle(), DigSelDatas.patentStyeMap.get(entity.getType()),
				DigSelDatas.patentStateMap.get(entity.getStatus()) };
	}
}
