/*
 * Binds favourited content entries to swipeable rows that show a title, a type name, a source and
 * one or three pictures, with a delete button revealed by swiping and an optional check box for
 * multi-select. A single swipe listener shared by all rows keeps opendItems in step, so starting
 * to open one row closes the others. Check states live in isCheckMap keyed by position, and each
 * toggle rechecks whether all rows agree and broadcasts an all-checked or all-unchecked intent.
 * Tapping a row outside check mode opens its content page, and the delete button hands the entry's
 * code to the listener given to setOnSwipeDelListener.
 */
package com.dravenex.kejigongshe.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.IonicUrlActivity;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.entity.ContentHomeAttEntity;
import com.dravenex.kejigongshe.entity.ContentHomeEntity;
import com.dravenex.kejigongshe.listener.SwipeDelListener;
import com.dravenex.kejigongshe.ui.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectListAapter extends BaseAdapter {
	private List<ContentHomeEntity> collects;
	private Context context;
	// 只是展开的item的集合，但这是基于不可见item有convertView这个基础
	private ArrayList<SwipeLayout> opendItems = new ArrayList<SwipeLayout>();
	private SwipeDelListener swipeDelListener;
	private AppContext appContext;
	/**
	 * These public flags are read only in getView, so a change shows once rows are rebound.
	 */
	public Boolean showCheckBox = false;
	public Boolean cbChecked = false;
	public Boolean isCanSwipe = true;// 是否可以滑动删除

	@SuppressLint("UseSparseArrays")
	public Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

	// 初始化Map集合
	public void configCheckMap(boolean bool) {
		// Only keys 0 to size-1 are written, all to the same value.
		for (int i = 0; i < collects.size(); i++) {
			isCheckMap.put(i, bool);
		}
	}

	// 初始化Map集合
	public CollectListAapter(Context context, List<ContentHomeEntity> collects,
			AppContext appContext) {
		this.context = context;
		this.collects = collects;
		this.appContext = appContext;
		// Seeds every position as unchecked so the first getView finds an entry for each row.
		configCheckMap(false);
	}

	@Override
	public int getCount() {
		return collects.size();
	}

	@Override
	public Object getItem(int position) {
		return collects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	SwipeLayout.SwipeListener mSwipeListener = new SwipeLayout.SwipeListener() {
		@Override
		public void onStartOpen(SwipeLayout sl) {
			// Closing the others first clears opendItems, so after this call the list holds just
			// the row being opened.
			closeAllLayout();
			opendItems.add(sl);
		}

		@Override
		public void onStartClose(SwipeLayout sl) {
		}

		@Override
		public void onOpen(SwipeLayout sl) {
			// onStartOpen has usually recorded this row already; the check keeps it from being
			// listed twice.
			if (!opendItems.contains(sl)) {
				opendItems.add(sl);
			}
		}

		@Override
		public void onClose(SwipeLayout sl) {
			opendItems.remove(sl);
		}
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = (SwipeLayout) View.inflate(context,
					R.layout.list_collects_item, null);

			viewHolder = new ViewHolder();
			viewHolder.ivDelete = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.cb);// 选择框
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.typeName = (TextView) convertView
					.findViewById(R.id.tv_typename);
			viewHolder.tvSource = (TextView) convertView
					.findViewById(R.id.tv_source);
			viewHolder.threePic = (LinearLayout) convertView
					.findViewById(R.id.three_pic);
			viewHolder.firstPic = (ImageView) convertView
					.findViewById(R.id.first_pic);
			viewHolder.secondPic = (ImageView) convertView
					.findViewById(R.id.second_pic);
			viewHolder.thirdPic = (ImageView) convertView
					.findViewById(R.id.third_pic);
			viewHolder.onePic = (ImageView) convertView
					.findViewById(R.id.one_pic);
			viewHolder.rlCheckBox = (RelativeLayout) convertView
					.findViewById(R.id.rl_cb);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The row layout's root must be a SwipeLayout, because this cast and the inflate cast
		// above rely on it.
		SwipeLayout swipeLayout = (SwipeLayout) convertView;

		// Clears any swipe state the recycled row kept from the position it showed before.
		swipeLayout.close(false, false);
		swipeLayout.getFrontView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (position >= 0) {
					if (!showCheckBox) {
						ContentHomeEntity contentHomeEntity = collects.get(position);
						Intent intent = new Intent(context, IonicUrlActivity.class);
						String url = "file:///android_asset/www/content.html#/";
						url += "content/" + contentHomeEntity.getCode();
						intent.putExtra("url", url);
						context.startActivity(intent);
					}
				}
			}
		});
		swipeLayout.setSwipeListener(mSwipeListener);
		// Rows can be swiped only while isCanSwipe is set, for example to keep delete swipes away
		// in check mode.
		swipeLayout.setCanSwipe(isCanSwipe);
		if (showCheckBox) {
			viewHolder.rlCheckBox.setVisibility(View.VISIBLE);
		} else {
			viewHolder.rlCheckBox.setVisibility(View.GONE);
		}

		// The old listener is removed before restoring the state, because setChecked would
		// otherwise fire it and write this state into the map under the recycled row's earlier
		// position.
		viewHolder.checkBox.setOnCheckedChangeListener(null);
		viewHolder.checkBox.setChecked(isCheckMap.get(position));
		viewHolder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Records the new state for this position, then checks whether every row
						// now agrees.
						isCheckMap.put(position, isChecked);
						verdictCheckedState(collects, isCheckMap);

					}
				});

		final ContentHomeEntity contentHomeEntity = collects.get(position);

		viewHolder.tvTitle.setText(contentHomeEntity.getHeadline());
		viewHolder.typeName.setText(contentHomeEntity.getTypename());
		viewHolder.tvSource.setText(contentHomeEntity.getSource());
		// 根据图片个数
		List<ContentHomeAttEntity> picList = contentHomeEntity.getPicList();
		// One or two pictures show the first picture alone, three or more fill the three-picture
		// strip from the first three, and an empty list hides both.
		if (picList != null) {
			int picNum = picList.size();
			if (picNum > 0 && picNum < 3) {
				viewHolder.onePic.setVisibility(View.VISIBLE);
				viewHolder.threePic.setVisibility(View.GONE);
				appContext.getXUtilsImageLoader().display(
						picList.get(0).getPic_addr(), viewHolder.onePic);

			} else if (picNum >= 3) {
				viewHolder.onePic.setVisibility(View.GONE);
				viewHolder.threePic.setVisibility(View.VISIBLE);
				appContext.getXUtilsImageLoader().display(
						picList.get(0).getPic_addr(), viewHolder.firstPic);
				appContext.getXUtilsImageLoader().display(
						picList.get(1).getPic_addr(), viewHolder.secondPic);
				appContext.getXUtilsImageLoader().display(
						picList.get(2).getPic_addr(), viewHolder.thirdPic);

			} else {
				viewHolder.onePic.setVisibility(View.GONE);
				viewHolder.threePic.setVisibility(View.GONE);
			}
		}

		// The delete listener must be set before any delete tap, since the entry's code is passed
		// straight to it.
		viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = contentHomeEntity.getCode();
				swipeDelListener.onClickDel(code);
			}
			
		});

		return convertView;
	}

	public void setOnSwipeDelListener(SwipeDelListener swipeDelListener) {
		this.swipeDelListener = swipeDelListener;
	}

	public class ViewHolder {
		// 文字标题
		TextView tvTitle;
		// 标签
		TextView typeName;
		// 单位
		TextView tvSource;

		SwipeLayout swipeLayout;
		ImageView ivDelete;
		// 多选
		CheckBox checkBox;
		// 一张图
		ImageView onePic;
		// 三张图
		LinearLayout threePic;
		ImageView firstPic;
		ImageView secondPic;

		ImageView thirdPic;

		RelativeLayout rlCheckBox;

	}

	/**
	 * Counts the rows recorded as open in opendItems.
	 */
	public int getUnClosedCount() {
		return opendItems.size();
	}

	/**
	 * Each recorded row is closed with close(true, false) and the list is then emptied, so onClose
	 * callbacks have nothing left to remove.
	 */
	public void closeAllLayout() {
		if (opendItems.size() == 0)
			return;
		for (SwipeLayout s : opendItems) {
			s.close(true, false);
		}
		opendItems.clear();
	}

	// 判断第0条与其他条目的状态是否一致的方法
	private void verdictCheckedState(List<ContentHomeEntity> projects,
			Map<Integer, Boolean> isCheckMap) {
		// Compares every position with position 0 and stops at the first mismatch. A broadcast
		// goes out only when the loop reaches the last index with all values equal. For example,
		// true, true, true sends all_checked at i = 2, while true, false, true breaks at i = 1 and
		// sends nothing. An empty list sends nothing.
		Boolean valueTemp = isCheckMap.get(0);
		for (int i = 0; i < projects.size(); i++) {
			Boolean value = isCheckMap.get(i);
			boolean flag = valueTemp.equals(value);
			// 如果有状态不一致的项目
			if (!flag) {
				break;
			} else {
				// 如果所有条目的状态都一致
				if (i == projects.size() - 1) {
					// 如果全部被选中，则发送广播
					if (valueTemp == true) {
						context.sendBroadcast(new Intent(
								"com.dravenex.kjgs.all_checked"));
					} else {
						context.sendBroadcast(new Intent(
								"com.dravenex.kjgs.all_un_checked"));
					}
				}
			}
		}
	}

}
