/*
 * Lists local friends matching a search term, coloring the first occurrence of the term in each
 * nickname blue. When isAll is false the list is capped at two rows as a preview; updateListView
 * swaps both the list and the term and refreshes the view.
 */
package com.dravenex.kejigongshe.chat.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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

public class SearchInLocalFriendAadapter extends BaseAdapter {
	private List<UserEntity> mData;
	private final LayoutInflater mInflater;
	private Context mContext;
	private String search;
	private Boolean isAll;

	public SearchInLocalFriendAadapter(Context context, List<UserEntity> data,
			Boolean isAll, String search) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		this.mData = data;
		this.isAll = isAll;
		this.search = search;
	}

	public void updateListView(List<UserEntity> list, String search) {
		mData = list;
		this.search = search;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With isAll false, five matches give 2 rows and one match gives 1; getItem still reads
		// the full list.
		if (isAll) {
			return mData.size();
		} else {
			if (mData.size() > 2) {
				return 2;
			} else {
				return mData.size();
			}
		}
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
			convertView = mInflater.inflate(R.layout.search_in_local_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.mHeaderView = (CircleImageView) convertView
					.findViewById(R.id.head);
			holder.mScreenName = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		final UserEntity entity = mData.get(position);
		if (entity != null) {
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					mContext.getResources().getColor(R.color.blue_text));
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
					entity.getNickname());
			// indexOf is case-sensitive and finds only the first match: nickname "Annabel" with
			// search "nab" gives index 2 and a span over 2 to 5. An empty term gives index 0 and a
			// zero-length span, so nothing is highlighted.
			int index = entity.getNickname().indexOf(search);
			if (index != -1) {
				spannableStringBuilder.setSpan(foregroundColorSpan, index,
						index + search.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.mScreenName.setText(spannableStringBuilder);
			} else {
				holder.mScreenName.setText(entity.getNickname());
			}

			// Without a small avatar URL the default picture is set, so a recycled row does not
			// keep another friend's image.
			if (!TextUtils.isEmpty(entity.getHeadsmall())) {
				AppContext.getApplication().getXUtilsImageLoader()
						.display(entity.getHeadsmall(), holder.mHeaderView);
			} else {
				holder.mHeaderView.setImageResource(R.drawable.default_header);
			}
		}
		return convertView;
	}

	static final class ViewHolder {
		private CircleImageView mHeaderView;
		private TextView mScreenName;

		@Override
		public int hashCode() {
			return mHeaderView.hashCode() + mScreenName.hashCode();
		}
	}

}
