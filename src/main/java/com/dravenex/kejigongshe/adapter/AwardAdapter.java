/*
 * Fills one award row per UserAwardEntity by handing its five text fields to ResumeListAdapter,
 * together with the layout and the view ids they go into.
 */
package com.dravenex.kejigongshe.adapter;

import android.content.Context;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.entity.UserAwardEntity;

import java.util.List;

/**
 * 奖项列表的一行 (与个人主页的奖项同一布局): 奖项名称、获奖时间、等级、授予机构和获奖项目。
 */
public class AwardAdapter extends ResumeListAdapter<UserAwardEntity> {
	public AwardAdapter(Context context, List<UserAwardEntity> entities) {
		super(context, entities, R.layout.mhpage_user_award_item, R.id.tv_awardName, R.id.tv_awardDate, R.id.tv_degree, R.id.tv_awardOrg, R.id.tv_project);
	}

	@Override
	protected CharSequence[] texts(UserAwardEntity entity) {
		// The order must match the ids given to the constructor: name, date, degree, organization,
		// project.
		return new CharSequence[] { entity.getAwardName(), entity.getAwardDate(), entity.getDegree(), entity.getAwardOrg(), entity.getProject() };
	}
}
