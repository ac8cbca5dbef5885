package com.dravenex.kejigongshe.adapter;

import android.content.Context;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.entity.UserAwardEntity;

import java.util.List;

/**
 * 奖项列表的一行 (与教育背景同一行布局): 奖项名称、获奖时间、等级和授予机构。
 */
public class AwardAdapter extends ResumeListAdapter<UserAwardEntity> {
	public AwardAdapter(Context context, List<UserAwardEntity> entities) {
		super(context, entities, R.layout.list_education_item, R.id.tv_school, R.id.tv_schoolTime, R.id.tv_graduation, R.id.tv_major);
	}

	@Override
	protected CharSequence[] texts(UserAwardEntity entity) {
		return new CharSequence[] { entity.getAwardName(), entity.getAwardDate(), entity.getDegree(), entity.getAwardOrg() };
	}
}
