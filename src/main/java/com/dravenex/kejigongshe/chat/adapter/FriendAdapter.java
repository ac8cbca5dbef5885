/*
 * Backs a contact list that shows either friends (UserEntity) or group members (TCUser), chosen by
 * isGroup at construction. In friend mode initKeyMap records the first row of each upper-case
 * initial, so getView can show a letter header there, and getSortKey hands that map out. Check
 * state lives in mChecked, indexed by the full list given to a constructor or
 * setData/setGroupData, while the shown list may be a filtered subset. getView maps each shown row
 * back to its full-list index, and checkbox clicks write to mChecked and send a broadcast.
 */
package com.dravenex.kejigongshe.chat.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.cynora.thinkchatsdk.entity.TCUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 好友适配器
 */
public class FriendAdapter extends BaseAdapter {
	private List<UserEntity> mData;
	private List<TCUser> mGroupData;
	private final LayoutInflater mInflater;
	/**
	 * Start index for the key-map scan and the row the "#" key is mapped to; initKeyMap resets it
	 * to 0.
	 */
	private int mStart;
	private Context mContext;
	// 存放字母第一次出现的位置
	private HashMap<String, Integer> mKeyMap = new HashMap<String, Integer>();
	/**
	 * Last initial seen during the initKeyMap scan, so only the first row of each run of equal
	 * initials is recorded.
	 */
	private String temp = "-1";

	public List<Boolean> mChecked;// 记录checkbox是否被选中
	private List<UserEntity> mAll;// mChecked 按完整列表的下标记录
	private List<TCUser> mGroupAll;
	private boolean mIsShowCheckBox = false;
	private int totalCheck = 0;

	private Boolean isGroup = false;// 群
	private String createrId = "";

	private List<String> mJoinUids = new ArrayList<String>();

	public FriendAdapter(Context context, List<UserEntity> data,
			Boolean isGroup) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData = data;
		mAll = data;
		this.isGroup = isGroup;
		mChecked = new ArrayList<Boolean>();
		for (int i = 0; i < mData.size(); i++) {
			mChecked.add(false);
		}
		initKeyMap();
	}

	public FriendAdapter(Context mContext, List<TCUser> mGroupUserList,
			boolean isGroup, String roomCreaterId) {
		this.mContext = mContext;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mGroupData = mGroupUserList;
		mGroupAll = mGroupUserList;
		this.isGroup = isGroup;
		// In getView the row whose user ID equals this creator ID has its checkbox hidden.
		this.createrId = roomCreaterId;
		mChecked = new ArrayList<Boolean>();
		for (int i = 0; i < mGroupUserList.size(); i++) {
			mChecked.add(false);
		}
	}

	/**
	 * The key map is rebuilt for the shown list. mChecked stays indexed by the full list that
	 * setData or the constructor received.
	 */
	public void updateListView(List<UserEntity> list) {
		mData = list;
		initKeyMap();
		notifyDataSetChanged();
	}

	/**
	 * Swaps only the shown group list; mChecked and mGroupAll stay as they were, and no key map is
	 * built because group mode does not use one.
	 */
	public void updateGroupListView(List<TCUser> filterGroupDateList) {
		mGroupData = filterGroupDateList;
		notifyDataSetChanged();
	}

	/**
	 * Replaces both the shown and the full friend list, resets every check to false with one entry
	 * per item, then rebuilds the key map; any earlier filter is dropped.
	 */
	public void setData(List<UserEntity> data) {
		mData = data;
		mAll = data;
		mChecked.clear();
		for (int i = 0; i < mData.size(); i++) {
			mChecked.add(false);
		}
		initKeyMap();
	}

	public void setGroupData(List<TCUser> data) {
		mGroupData = data;
		mGroupAll = data;
		mChecked.clear();
		for (int i = 0; i < data.size(); i++) {
			mChecked.add(false);
		}
	}

	/**
	 * Scans mData in order and keeps, per upper-case initial, the index where a new run of that
	 * letter starts: sort keys "apple", "Ant", "bob" give A→0 and B→2. Empty or non-letter keys
	 * map "#" to mStart, which is 0. A letter reappearing after a different one overwrites its
	 * earlier index. In group mode the map stays empty.
	 */
	public void initKeyMap() {
		// 存放字母第一次出现的位置
		if (!mKeyMap.isEmpty()) mKeyMap.clear();
		mStart = 0;
		temp = "-1";
		if (!isGroup) {
			for (int i = mStart; i < mData.size(); i++) {
				if (TextUtils.isEmpty(mData.get(i).getSort())) {
					mKeyMap.put("#", mStart);
				} else {
					String alpha = String.valueOf(mData.get(i).getSort()
							.charAt(0)).toUpperCase();
					if (isLetter(alpha)) {
						if (!alpha.equals(temp)) {
							mKeyMap.put(alpha, i);
							temp = alpha;
						}
					} else {
						mKeyMap.put("#", mStart);
					}
				}
			}
		}
	}

	public HashMap<String, Integer> getSortKey() {
		return mKeyMap;
	}

	/**
	 * 判断字符串是否为字母
	 * 
	 * @param str
	 * @return
	 */
	private boolean isLetter(String str) {
		// Matches one or more ASCII letters only, so a Chinese or digit initial counts as
		// non-letter and is shown under "#".
		Pattern pattern = Pattern.compile("[a-zA-Z]+");
		Matcher m = pattern.matcher(str);
		return m.matches();
	}

	@Override
	public int getCount() {
		if (isGroup) {
			return mGroupData.size();
		} else {
			return mData.size();
		}
	}

	public void setIsShowCheckBox(boolean isShow) {
		mIsShowCheckBox = isShow;
	}

	@Override
	public Object getItem(int position) {
		if (isGroup) {
			return mGroupData.get(position);
		}
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// Views and the checkbox listener are created only for new rows; recycled rows reuse the
		// holder stored in the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.friend_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.mUserNameTextView = (TextView) convertView
					.findViewById(R.id.username);
			holder.mHeaderView = (CircleImageView) convertView
					.findViewById(R.id.headerimage);
			holder.mSignView = (TextView) convertView.findViewById(R.id.sign);
			holder.mSortKeyView = (TextView) convertView
					.findViewById(R.id.sortKey);
			holder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.checkperson);
			holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 行位置在每次绑定时存入 checkbox 的 tag
					int p = (Integer) v.getTag();
					CheckBox cb = (CheckBox) v;
					// Writes by full-list index, so the choice survives filtering and recycling;
					// the broadcast carries no extras, so the receiver must read mChecked itself.
					mChecked.set(p, cb.isChecked());// 状态改变
					mContext.sendBroadcast(new Intent(
							"com.dravenex.kejigongshe.action.REFRESH_FRIEND_CHECK_TOTAL"));
				}
			});
			convertView.setTag(holder);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		// Row views are recycled, so the row's index in the full list is stored on the checkbox on
		// every bind. The click listener is set once at inflation and reads it back from here.
		int checkIndex = isGroup ? mGroupAll.indexOf(mGroupData.get(position)) : mAll.indexOf(mData.get(position));
		holder.mCheckBox.setTag(checkIndex);
		UserEntity entity = null;
		TCUser tcUser = null;
		if (isGroup) {
			tcUser = mGroupData.get(position);
		} else {
			entity = mData.get(position);
		}
		if (mIsShowCheckBox) {
			holder.mCheckBox.setVisibility(View.VISIBLE);
			// indexOf returns -1 when the shown item is absent from the full list; the bounds
			// check leaves the checkbox state untouched then.
			if (mChecked != null && checkIndex >= 0 && checkIndex < mChecked.size()) {
				holder.mCheckBox.setChecked(mChecked.get(checkIndex));// 恢复状态
			}
		} else {
			holder.mCheckBox.setVisibility(View.GONE);
		}

		if (isGroup) {
			holder.mSortKeyView.setVisibility(View.GONE);
			TCUser user = mGroupData.get(position);
			// Runs after the visibility block above, so the creator's row stays without a checkbox
			// even when checkboxes are shown.
			if (user.getUserID().equals(createrId)) {
				holder.mCheckBox.setVisibility(View.GONE);
			}
			holder.mUserNameTextView.setText(user.getName());
			holder.mSignView.setText(mContext.getString(R.string.default_sign));
			if (!TextUtils.isEmpty(user.getHead())) {
				AppContext
						.getApplication()
						.getXUtilsImageLoader()
						.display(user.getHead(), holder.mHeaderView);
			} else {
				holder.mHeaderView.setImageResource(R.drawable.default_header);
			}
		} else {
			UserEntity item = mData.get(position);
			String alpha = null;

			// 当前首字母
			if (TextUtils.isEmpty(item.getSort())) {
				alpha = "#";
			} else {
				alpha = String.valueOf(item.getSort().charAt(0)).toUpperCase();
				if (!isLetter(alpha)) {
					alpha = "#";
				}
			}
			if (mKeyMap != null) {
				// The header shows only on the row stored as the first of its letter; for A→0 and
				// B→2, rows 0 and 2 get headers and row 1 hides it.
				if (mKeyMap.get(alpha) == position) {
					holder.mSortKeyView.setVisibility(View.VISIBLE);
					holder.mSortKeyView.setText(alpha);
				} else {
					holder.mSortKeyView.setVisibility(View.GONE);
				}
			}

			holder.mUserNameTextView.setText(item.getNickname());
			if (!TextUtils.isEmpty(item.getSign())) {
				holder.mSignView.setText(item.getSign());
			} else {
				holder.mSignView.setText(mContext
						.getString(R.string.default_sign));
			}
			if (!TextUtils.isEmpty(item.getHeadsmall())) {
				AppContext.getApplication().getXUtilsImageLoader()
						.display(item.getHeadsmall(), holder.mHeaderView);
			} else {
				holder.mHeaderView.setImageResource(R.drawable.default_header);
			}
		}
		return convertView;
	}

	static final class ViewHolder {
		CircleImageView mHeaderView;
		TextView mUserNameTextView;
		TextView mSortKeyView;
		TextView mSignView;
		CheckBox mCheckBox;

		@Override
		public int hashCode() {
			// Sums the hash codes of four of the views; the checkbox is not included.
			return mUserNameTextView.hashCode() + mSignView.hashCode()
					+ mHeaderView.hashCode() + mSortKeyView.hashCode();
		}
	}

}
