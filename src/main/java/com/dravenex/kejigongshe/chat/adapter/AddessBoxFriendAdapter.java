package com.dravenex.kejigongshe.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.chat.widget.CircleImageView;
import com.dravenex.kejigongshe.entity.UserEntity;

import java.util.List;

/**
 * 通讯录好友列表：按首字母分组，每组第一行显示字母
 */
public class AddessBoxFriendAdapter extends BaseAdapter {

	private final Context mContext;
	private List<UserEntity> mData;

	public AddessBoxFriendAdapter(Context context, List<UserEntity> data) {
		mContext = context;
		mData = data;
	}

	public void updateListView(List<UserEntity> list) {
		mData = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 某个首字母第一次出现的位置，没有时返回-1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < mData.size(); i++) {
			String sort = mData.get(i).getSort();
			if (!TextUtils.isEmpty(sort) && Character.toUpperCase(sort.charAt(0)) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.addess_box_item, null);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.header = (CircleImageView) convertView.findViewById(R.id.header);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserEntity user = mData.get(position);
		String sort = TextUtils.isEmpty(user.getSort()) ? "#" : user.getSort();
		if (position == getPositionForSection(Character.toUpperCase(sort.charAt(0)))) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(sort);
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.name.setText(user.getNickname());
		if (!TextUtils.isEmpty(user.getHeadsmall())) {
			AppContext.getApplication().getXUtilsImageLoader().display(user.getHeadsmall(), holder.header);
		} else {
			holder.header.setImageResource(R.drawable.default_header);
		}
		return convertView;
	}

	static final class ViewHolder {
		TextView catalog;
		CircleImageView header;
		TextView name;
	}
}
