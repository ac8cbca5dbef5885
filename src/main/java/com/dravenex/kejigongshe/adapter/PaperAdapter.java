package com.dravenex.kejigongshe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.entity.UserPaperEntity;

import java.util.List;

/**
 * 专著论文列表的一行: 题目, 作者与刊名。
 */
public class PaperAdapter extends ResumeListAdapter<UserPaperEntity> {
	public PaperAdapter(Context context, List<UserPaperEntity> entities) {
		super(context, entities);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_paper_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UserPaperEntity entity = entities.get(position);
		viewHolder.tvTitle.setText(entity.getPaper());
		viewHolder.tvDescription.setText(entity.getAuthor() + "·" + entity.getJournalname());
		return convertView;
	}

	public class ViewHolder {
		TextView tvTitle;
		TextView tvDescription;
	}

}
