package com.dravenex.kejigongshe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.global.DigSelDatas;
import com.dravenex.kejigongshe.entity.UserPatentEntity;

import java.util.List;

/**
 * 专利列表的一行: 标题、专利类型和状态。
 */
public class PatentAdapter extends ResumeListAdapter<UserPatentEntity> {
	public PatentAdapter(Context context, List<UserPatentEntity> entities) {
		super(context, entities);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_patent_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UserPatentEntity entity = entities.get(position);
		viewHolder.tvTitle.setText(entity.getTitle());
		viewHolder.tvType.setText(DigSelDatas.patentStyeMap.get(entity.getType()));
		viewHolder.tvStatus.setText(DigSelDatas.patentStateMap.get(entity.getStatus()));
		return convertView;
	}

	public class ViewHolder {
		TextView tvTitle;
		TextView tvType;
		TextView tvStatus;
	}

}
