/*
 * Fills one education row per UserEducationEntity through ResumeListAdapter, supplying four texts
 * for four view ids.
 */
package com.dravenex.kejigongshe.adapter;

import android.content.Context;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.entity.UserEducationEntity;

import java.util.List;

/**
 * 教育背景列表的一行: 学校、在校时间和专业。
 */
public class EducationAdapter extends ResumeListAdapter<UserEducationEntity> {
	public EducationAdapter(Context context, List<UserEducationEntity> entities) {
		super(context, entities, R.layout.list_education_item, R.id.tv_school, R.id.tv_schoolTime, R.id.tv_graduation, R.id.tv_major);
	}

	@Override
	protected CharSequence[] texts(UserEducationEntity entity) {
		// Keep this order in step with the ids above; graduation goes to tv_graduation, between
		// the time and the major.
		return new CharSequence[] { entity.getSchool(), entity.getSchoolTime(), entity.getGraduation(), entity.getMajor() };
	}
}
