package com.dravenex.kejigongshe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.entity.UserAwardEntity;

import java.util.List;

/**
 * 奖项列表的一行 (与教育背景同一行布局): 奖项名称、获奖时间、等级和授予机构。
 */
public class AwardAdapter extends ResumeListAdapter<UserAwardEntity> {
	public AwardAdapter(Context context, List<UserAwardEntity> entities) {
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
		UserAwardEntity entity = entities.get(position);
		viewHolder.tvSchool.setText(entity.getAwardName());
		viewHolder.tvSchoolTime.setText(entity.getAwardDate());
		viewHolder.tvGraduation.setText(entity.getDegree());
		viewHolder.tvMajor.setText(entity.getAwardOrg());
		return convertView;
	}

	public class ViewHolder {
		TextView tvSchool;
		TextView tvSchoolTime;
		TextView tvGraduation;
		TextView tvMajor;
	}

}
