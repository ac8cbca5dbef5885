/*
 * Lists users who can be invited to a group, using the user_item layout and reusing its kick
 * button as the invite button. Each bind sets the nickname and head image, then attaches a click
 * handler. The handler passes the clicked view and row position to the listener set through
 * setItemBtnClickListener; with no listener, clicks do nothing.
 */
package com.dravenex.kejigongshe.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.chat.listener.ItemButtonClickListener;
import com.dravenex.kejigongshe.chat.widget.CircleImageView;
import com.dravenex.kejigongshe.entity.UserEntity;

import java.util.List;

/**
 * 邀请好友入群列表：每行一个邀请按钮
 */
public class InviteUserListAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<UserEntity> mData;
	private ItemButtonClickListener mListener;

	public InviteUserListAdapter(Context context, List<UserEntity> data) {
		mContext = context;
		mData = data;
	}

	public void setItemBtnClickListener(ItemButtonClickListener listener) {
		mListener = listener;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.user_item, null);
			// Visibility is changed only at inflation; recycled rows already carry it, because
			// every row from this adapter is set up the same way.
			convertView.findViewById(R.id.sign).setVisibility(View.GONE);
			convertView.findViewById(R.id.kickBtn).setVisibility(View.VISIBLE);
		}
		UserEntity user = mData.get(position);
		((TextView) convertView.findViewById(R.id.username)).setText(user.getNickname());
		CircleImageView header = (CircleImageView) convertView.findViewById(R.id.headerimage);
		if (!TextUtils.isEmpty(user.getHeadsmall())) {
			AppContext.getApplication().getXUtilsImageLoader().display(user.getHeadsmall(), header);
		} else {
			header.setImageResource(R.drawable.default_header);
		}
		Button kickBtn = (Button) convertView.findViewById(R.id.kickBtn);
		// A new handler is attached on every bind, so the captured position matches the row that a
		// recycled view now shows.
		kickBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so a listener registered after binding still
				// receives clicks.
				if (mListener != null) {
					mListener.onItemBtnClick(v, position);
				}
			}
		});
		return convertView;
	}
}
