/*
 * Binds chat sessions to swipeable rows. The content area is forced to screen width, so the delete
 * button sits off-screen until the row is scrolled. Each bind resets the scroll and fills in the
 * name, time, last-message preview, unread badge and header image. Clicks on the content area or
 * delete button reach the registered listener with the row position and the clicked view, so the
 * two can be told apart. setData replaces the list without notifying, which leaves the caller to
 * call notifyDataSetChanged.
 */
package com.dravenex.kejigongshe.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.chat.base.Constants;
import com.dravenex.kejigongshe.chat.base.FeatureFunction;
import com.dravenex.kejigongshe.chat.listener.ItemButtonClickListener;
import com.dravenex.kejigongshe.chat.widget.CircleImageView;
import com.dravenex.kejigongshe.global.NotifyType;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.List;

/**
 * 会话列表：内容区与屏幕同宽，向左滑出删除按钮；点击内容区(ll_content)或删除(deletebtn)交给 ItemButtonClickListener
 */
public class SessionAdapter extends BaseAdapter {

	private final Context mContext;
	private List<TCSession> mData;
	private final int mScreenWidth;
	private ItemButtonClickListener mListener;

	public SessionAdapter(Context context, List<TCSession> data, int screenWidth) {
		mContext = context;
		mData = data;
		mScreenWidth = screenWidth;
	}

	public void setData(List<TCSession> data) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.session_item, null);
			holder = new ViewHolder();
			holder.content = convertView.findViewById(R.id.ll_content);
			// Only the width changes; the height is copied from the params the inflater produced.
			holder.content.setLayoutParams(new LinearLayout.LayoutParams(mScreenWidth,
					holder.content.getLayoutParams().height));
			holder.deleteBtn = convertView.findViewById(R.id.deletebtn);
			holder.header = (CircleImageView) convertView.findViewById(R.id.header);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.message = (TextView) convertView.findViewById(R.id.content);
			holder.count = (TextView) convertView.findViewById(R.id.message_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may have been left swiped open; scrolling back to 0 hides its delete
		// button again.
		convertView.scrollTo(0, 0);
		TCSession session = mData.get(position);
		holder.name.setText(session.getSessionName());
		// A last-message time of zero or less shows no time text.
		holder.time.setText(session.getLastMessageTime() > 0 ? FeatureFunction.getEMCCSecondTime(session.getLastMessageTime()) : "");
		holder.message.setText(getLastMessage(session.getTCMessage()));
		int unread = session.getUnreadCount();
		if (unread > 0) {
			holder.count.setVisibility(View.VISIBLE);
			// Counts above 99 are capped; for example, 150 shows as 99+.
			holder.count.setText(unread > 99 ? "99+" : String.valueOf(unread));
		} else {
			holder.count.setVisibility(View.GONE);
		}
		// Header order: notification sessions get a fixed icon per type, then the session head URL
		// is used, then chat type 100 gets default_header and any other type gets
		// group_default_icon.
		if (NotifyType.isNotify(session.getChatType())) {
			holder.header.setImageResource(getNotifyIcon(session.getChatType()));
		} else if (!TextUtils.isEmpty(session.getSessionHead())) {
			AppContext.getApplication().getXUtilsImageLoader().display(session.getSessionHead(), holder.header);
		} else {
			holder.header.setImageResource(session.getChatType() == 100 ? R.drawable.default_header : R.drawable.group_default_icon);
		}
		// A fresh handler is created per bind so its captured position matches the recycled row,
		// and both views share it.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemBtnClick(v, position);
				}
			}
		};
		holder.content.setOnClickListener(clickListener);
		holder.deleteBtn.setOnClickListener(clickListener);
		return convertView;
	}

	private int getNotifyIcon(int chatType) {
		// Chat types are compared with NotifyType.NOTIFY_TYPE ordinals, so reordering that enum
		// changes which icon a type gets; unmatched types get the system info icon.
		if (chatType == NotifyType.NOTIFY_TYPE.NOTIFY_GROUP.ordinal()) {
			return R.drawable.notify_group;
		} else if (chatType == NotifyType.NOTIFY_TYPE.NOTIFY_FRIEND.ordinal()) {
			return R.drawable.notify_friend;
		} else if (chatType == NotifyType.NOTIFY_TYPE.NOTIFY_COMMENT.ordinal()) {
			return R.drawable.notify_comment;
		}
		return R.drawable.system_info_icon;
	}

	private CharSequence getLastMessage(TCMessage message) {
		if (message == null) {
			return "";
		}
		// Types 2, 3 and 4 show the picture, voice and location string labels. Any other type
		// shows its text body with emoji tokens drawn as images, or empty text when it has no text
		// body.
		switch (message.getMessageType()) {
		case 2:
			return mContext.getString(R.string.picture);
		case 3:
			return mContext.getString(R.string.voice);
		case 4:
			return mContext.getString(R.string.location);
		default:
			if (message.getTextMessageBody() == null) {
				return "";
			}
			return EmojiUtil.getExpressionString(mContext, message.getTextMessageBody().getContent(), Constants.EMOJIREX);
		}
	}

	static final class ViewHolder {
		View content;
		View deleteBtn;
		CircleImageView header;
		TextView name;
		TextView time;
		TextView message;
		TextView count;
	}
}
