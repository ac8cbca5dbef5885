/*
 * Binds user entities to list rows showing the nickname, avatar, a signature text and a checkbox.
 * One adapter-wide flag decides whether checkboxes are visible. Each box's checked state mirrors
 * the user's isShow value. The signature view is hidden when a row is inflated, but its text is
 * still filled in on every bind.
 */
package com.dravenex.kejigongshe.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.chat.widget.CircleImageView;
import com.dravenex.kejigongshe.entity.UserEntity;

import java.util.List;

public class UserAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;

	private List<UserEntity> mData;

	private Context mContext;

	/**
	 * Read on each bind. setIsShowCheckBox does not notify, so the caller must trigger a redraw
	 * for the change to show.
	 */
	private boolean mIsShowCheckBox = false;

	public UserAdapter(Context context2, List<UserEntity> data) {
		mInflater = (LayoutInflater) context2
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context2;
		mData = data;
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

	public void setIsShowCheckBox(boolean show) {
		mIsShowCheckBox = show;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_item, null);
			holder = new ViewHolder();

			holder.mHeaderView = (CircleImageView) convertView
					.findViewById(R.id.headerimage);
			holder.mScreenName = (TextView) convertView
					.findViewById(R.id.username);
			holder.mSignView = (TextView) convertView
					.findViewById(R.id.sign);
			// Hidden once per inflated row. Nothing in this adapter makes it visible again, so the
			// signature text set later stays out of sight.
			holder.mSignView.setVisibility(View.GONE);
			holder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.checkperson);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserEntity user = mData.get(position);
		// Set on every bind, because a reused row may carry the other visibility.
		if (mIsShowCheckBox) {
			holder.mCheckBox.setVisibility(View.VISIBLE);
		} else {
			holder.mCheckBox.setVisibility(View.GONE);
		}
		if (user != null) {
			holder.mScreenName.setText(user.getNickname());
			// An empty or null signature falls back to the default_sign string resource.
			if (!TextUtils.isEmpty(user.getSign())) {
				holder.mSignView.setText(user.getSign());
			} else {
				holder.mSignView.setText(mContext
						.getString(R.string.default_sign));
			}
			if (!TextUtils.isEmpty(user.getHeadsmall())) {
				AppContext.getApplication().getXUtilsImageLoader()
						.display(user.getHeadsmall(),
								holder.mHeaderView);
			} else {
				holder.mHeaderView
						.setImageResource(R.drawable.default_header);
			}
		}
		// Sits outside the null check, so a null entry unchecks a reused box instead of leaving an
		// earlier user's tick.
		holder.mCheckBox.setChecked(user != null && user.isShow());
		return convertView;
	}

	final static class ViewHolder {
		private CircleImageView mHeaderView;
		private TextView mScreenName;
		private TextView mSignView;
		private CheckBox mCheckBox;

		/**
		 * Sums the hashes of the four cached views, so a holder's hash stays fixed for its
		 * lifetime.
		 */
		@Override
		public int hashCode() {
			return mHeaderView.hashCode() + mScreenName.hashCode()
					+ mSignView.hashCode() + mCheckBox.hashCode();
		}
	}
}
