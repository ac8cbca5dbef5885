package com.dravenex.kejigongshe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.entity.UserEducationEntity;

import java.util.List;

/**
 * 教育背景列表的一行: 学校、在校时间和专业。
 */
public class EducationAdapter extends ResumeListAdapter<UserEducationEntity> {
	public EducationAdapter(Context context, List<UserEducationEntity> entities) {
		super(context, entities);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_education_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvSchool = (TextView) convertView.findViewById(R.id.tv_school);
			viewHolder.tvSchoolTime = (TextView) convertView.findViewById(R.id.tv_schoolTime);
			viewHolder.tvGraduation = (TextView) convertView.findViewById(R.id.tv_graduation);
			viewHolder.tvMajor = (TextView) convertView.findViewById(R.id.tv_major);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UserEducationEntity entity = entities.get(position);
		viewHolder.tvSchool.setText(entity.getSchool());
		viewHolder.tvSchoolTime.setText(entity.getSchoolTime());
		viewHolder.tvGraduation.setText(entity.getGraduation());
		viewHolder.tvMajor.setText(entity.getMajor());
		return convertView;
	}

	public class ViewHolder {
		TextView tvSchool;
		TextView tvSchoolTime;
		TextView tvGraduation;
		TextView tvMajor;
	}

}
