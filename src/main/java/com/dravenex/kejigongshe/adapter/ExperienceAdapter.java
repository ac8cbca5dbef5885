/*
 * Binds work-experience entries to rows built from the education item layout. The company, start
 * time, quit time and position are shown in the views named for school, school time, graduation
 * and major. A ViewHolder kept in each row's tag saves the view lookups for recycled rows.
 */
package com.dravenex.kejigongshe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.entity.UserExperienceEntity;

import java.util.List;

public class ExperienceAdapter extends BaseAdapter {
    private Context context;
    private List<UserExperienceEntity> experienceEntities;

    public ExperienceAdapter(Context context,
			List<UserExperienceEntity> experienceEntities) {
		super();
		this.context = context;
		this.experienceEntities = experienceEntities;
	}

    @Override
    public int getCount() {
        return experienceEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return experienceEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a missing convertView causes inflation; a recycled row already carries its holder
		// in the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_education_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.tvSchool = (TextView) convertView
					.findViewById(R.id.tv_school);
			viewHolder.tvSchoolTime = (TextView) convertView
					.findViewById(R.id.tv_schoolTime);
			viewHolder.tvGraduation = (TextView) convertView
					.findViewById(R.id.tv_graduation);
			viewHolder.tvMajor = (TextView) convertView
					.findViewById(R.id.tv_major);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The field names follow the shared education layout, so tvSchool holds the company and
		// tvMajor holds the position.
		UserExperienceEntity experienceEntity = experienceEntities.get(position);
		viewHolder.tvSchool.setText(experienceEntity.getCompany());
		viewHolder.tvSchoolTime.setText(experienceEntity.getInTime());
		viewHolder.tvGraduation.setText(experienceEntity.getQuitTime());
		viewHolder.tvMajor.setText(experienceEntity.getPosition());

		return convertView;
	}

	public class ViewHolder {
		TextView tvSchool;
		TextView tvSchoolTime;
		TextView tvGraduation;
		TextView tvMajor;

	}

}
