/*
 * Binds a list of TCNotifyVo notifications to rows with a name, content, time, avatar and an
 * action label. For certain type codes the content is overwritten on the notification object
 * itself with a string resource before display. For types 10001, 205 and 202 the label is an agree
 * button, or gray status text once the processed value is 1 or 2. Tapping the button sends a
 * broadcast with the row position and type, and tapping the avatar of an unprocessed 10001 or 202
 * notification opens MyHomepageActivity with the notification attached.
 */
package com.dravenex.kejigongshe.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.MyHomepageActivity;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.chat.base.FeatureFunction;
import com.dravenex.kejigongshe.global.NotifyType;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;

import java.util.List;

public class NotifyAdapter extends BaseAdapter {
	private List<TCNotifyVo> mData;
	private final LayoutInflater mInflater;
	private Context mContext;
	public boolean mIsCancel = false;

	public NotifyAdapter(Context context, List<TCNotifyVo> data) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		this.mData = data;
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
	public View getView(final int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.notify_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.nameTextView = (TextView) convertView.findViewById(R.id.name);
			holder.mContentView = (TextView) convertView
					.findViewById(R.id.content);
			holder.mTimeView = (TextView) convertView.findViewById(R.id.time);
			holder.agreeTextView = (TextView) convertView
					.findViewById(R.id.agree);
			holder.head = (ImageView) convertView.findViewById(R.id.header);
			// Default text colors and drawable are captured once at inflation so every rebind can
			// restore them on a recycled row.
			holder.agreeDefaultColors = holder.agreeTextView.getTextColors();
			holder.headDefault = holder.head.getDrawable();
			convertView.setTag(holder);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();

		final TCNotifyVo notify = mData.get(position);
		// setContent changes the shared TCNotifyVo in mData, not just the displayed text, so the
		// new content persists beyond this row.
		if (notify.getType() == 10002) {
			notify.setContent(mContext.getString(R.string.agree_add_friend_with_you));
		} else if (notify.getType() == 10001) {
			notify.setContent(mContext.getString(R.string.apply_add_friend_with_you));
		} else if (notify.getType() == 10003) {
			notify.setContent(mContext.getString(R.string.refuse_add_friend_with_you));
		} else if (notify.getType() == 10004) {
			notify.setContent(mContext.getString(R.string.unbind_friendship));
		}
		holder.mContentView.setText(notify.getContent());

		// Read state 1 renders name and content gray; any other value renders them black.
		if (notify.getNotifyReadState() == 1) {
			holder.mContentView.setTextColor(mContext.getResources().getColor(
					R.color.content_gray_color));
			holder.nameTextView.setTextColor(mContext.getResources().getColor(
					R.color.content_gray_color));
		} else {
			holder.mContentView.setTextColor(mContext.getResources().getColor(
					R.color.black_text));
			holder.nameTextView.setTextColor(mContext.getResources().getColor(
					R.color.black_text));
		}
		// Colors and background are reset here because the processed branches below remove the
		// background and gray the text, and the row may be recycled.
		if (notify.getType() == 10001 || notify.getType() == 205
				|| notify.getType() == 202) {
			holder.agreeTextView.setVisibility(View.VISIBLE);
			holder.agreeTextView.setText("同意");
			holder.agreeTextView.setTextColor(holder.agreeDefaultColors);
			holder.agreeTextView.setBackgroundResource(R.drawable.message_btn);
		} else {
			holder.agreeTextView.setVisibility(View.GONE);
		}
		// These checks run after the default styling, so processed 2 ends as gray "已拒绝" and
		// processed 1 as gray "已同意", both with no button background.
		if (notify.getProcessed() == 2
				&& (notify.getType() == 10001 || notify.getType() == 205 || notify
						.getType() == 202)) {
			holder.agreeTextView.setVisibility(View.VISIBLE);
			holder.agreeTextView.setBackgroundDrawable(null);
			holder.agreeTextView.setTextColor(mContext.getResources().getColor(
					R.color.gray_text));
			holder.agreeTextView.setText("已拒绝");
		}
		if (notify.getProcessed() == 1
				&& (notify.getType() == 10001 || notify.getType() == 205 || notify
						.getType() == 202)) {
			holder.agreeTextView.setVisibility(View.VISIBLE);
			holder.agreeTextView.setBackgroundDrawable(null);
			holder.agreeTextView.setTextColor(mContext.getResources().getColor(
					R.color.gray_text));
			holder.agreeTextView.setText("已同意");
		}
		// A new listener is set on each bind so it captures this row's notification and position;
		// other types fall to default and send nothing.
		holder.agreeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (notify.getType()) {
				case 202:
				case 205:
				case 10001:
					Intent intent = new Intent("com.cynora.thinkchat.intent.action.NOTIFY_AGREE_ADD_FRIEND");
					intent.putExtra("pos", position);
					intent.putExtra("type", notify.getType());
					mContext.sendBroadcast(intent);
					break;
				default:
					break;
				}
			}
		});
		if (notify.getUser() != null) {
			holder.nameTextView.setText(notify.getUser().getName());
		}
		// The avatar is reset first so a recycled row without an image URL does not keep the
		// previous notification's picture.
		holder.head.setImageDrawable(holder.headDefault);
		// Group notifications show the group name and a logo whose relative path is appended to a
		// fixed server base address; if the group or logo is missing, the user name and default
		// image set above stay.
		if (NotifyType.getNotifyType(notify.getType()) == NotifyType.NOTIFY_TYPE.NOTIFY_GROUP) {
			TCGroup group = notify.getRoom();
			if (group != null) {
				holder.nameTextView.setText(group.getGroupName());
			}
			if (group != null && !TextUtils.isEmpty(group.getGroupLogoSmall())) {
				AppContext.getApplication().getXUtilsImageLoader()
						.display(new StringBuilder().append("http://203.0.113.10/tj_sdk")
								.append(group.getGroupLogoSmall())
								.toString(), holder.head);
			}
		} else if (notify.getUser() != null
				&& !TextUtils.isEmpty(notify.getUser().getHead())) {
			AppContext.getApplication().getXUtilsImageLoader()
					.display(notify.getUser().getHead(), holder.head);
		}

		holder.head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The homepage opens only while the request is unprocessed (0). Type 202 is
				// flagged with isgroup "1"; both pass the row and type back.
				if (notify.getProcessed() == 0) {
					if (notify.getType() == 10001) {
						Intent intent = new Intent(mContext,
								MyHomepageActivity.class);

						intent.putExtra("userCode", notify.getUserId());
						intent.putExtra("isgroup", "0");
						intent.putExtra("data", notify);
						intent.putExtra("pos", position);
						intent.putExtra("type", notify.getType());
						mContext.startActivity(intent);
					} else if (notify.getType() == 202) {
						Intent intent = new Intent(mContext,
								MyHomepageActivity.class);
						intent.putExtra("userCode", notify.getUserId());
						intent.putExtra("data", notify);
						intent.putExtra("isgroup", "1");
						intent.putExtra("isprocessed", notify.getProcessed());
						intent.putExtra("pos", position);
						intent.putExtra("type", notify.getType());
						mContext.startActivity(intent);
					}
				}
			}
		});

		// The timestamp is turned into display text by FeatureFunction.getEMCCSecondTime.
		String time = FeatureFunction.getEMCCSecondTime(notify.getTime());
		holder.mTimeView.setText(time);
		return convertView;
	}

	/**
	 * Besides the subviews, holds the label's original colors and the avatar's original drawable
	 * for restoring on rebind.
	 */
	static final class ViewHolder {
		TextView nameTextView;
		TextView mContentView;
		TextView mTimeView;
		TextView agreeTextView;
		ImageView head;
		ColorStateList agreeDefaultColors;
		Drawable headDefault;
	}
}
