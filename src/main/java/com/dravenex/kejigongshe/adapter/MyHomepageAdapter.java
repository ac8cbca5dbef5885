/*
 * Lists homepage sections for a PinnedHeaderListView; each row shows a title bar and a content
 * view that is prebuilt and kept in its ItemEntity. getView shows a title bar only where a row's
 * title differs from the row before it. onScroll passes the first visible position to the list,
 * which draws its pinned header through getPinnedHeaderState and configurePinnedHeader. The edit
 * icon, shown only when isShowBianji is set, opens the activity that matches the row's title for a
 * result with request code OPEN_ACTIVITY_FINISH.
 */
package com.dravenex.kejigongshe.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.AwardListActivity;
import com.dravenex.kejigongshe.activity.EducationListActivity;
import com.dravenex.kejigongshe.activity.ExperienceListActivity;
import com.dravenex.kejigongshe.activity.MyHomepageActivity.ItemEntity;
import com.dravenex.kejigongshe.activity.PaperListActivity;
import com.dravenex.kejigongshe.activity.PatentListActivity;
import com.dravenex.kejigongshe.activity.PersonalInfoActivity;
import com.dravenex.kejigongshe.activity.ShareProjectActivity;
import com.dravenex.kejigongshe.listener.MyHomePagerInterface;
import com.dravenex.kejigongshe.ui.PinnedHeaderListView;
import com.dravenex.kejigongshe.ui.PinnedHeaderListView.PinnedHeaderAdapter;

import java.util.List;

public class MyHomepageAdapter extends BaseAdapter implements OnScrollListener,
		PinnedHeaderAdapter { 
	private Activity mActivity;
	private List<ItemEntity> datas;// 数据源
	private boolean isShowBianji;
	
	private MyHomePagerInterface homePagerInterface;
	
	/**
	 * Every edit screen is started with this one request code, so the activity receives the same
	 * code whichever section was edited.
	 */
	public static final int OPEN_ACTIVITY_FINISH = 6;
	
	
	
	public void setHomePagerInterface(MyHomePagerInterface homePagerInterface) {
		this.homePagerInterface = homePagerInterface;
	}

	public MyHomepageAdapter(Activity mActivity, List<ItemEntity> datas,
			boolean isShowBianji) {
		super();
		this.mActivity = mActivity;
		this.datas = datas;
		this.isShowBianji = isShowBianji;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.list_my_homepage_item, null);
			viewHolder = new ViewHolder();
			viewHolder.rlTitle = convertView.findViewById(R.id.rl_title);
			viewHolder.ivBianji = (ImageView) convertView.findViewById(R.id.iv_bianji);
			// Visibility is set only at inflation, which holds because isShowBianji is fixed in
			// the constructor.
			if (isShowBianji) {
				viewHolder.ivBianji.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivBianji.setVisibility(View.GONE);
			}
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.content = (LinearLayout) convertView.findViewById(R.id.ll_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ItemEntity itemEntity = (ItemEntity) getItem(position);
		// The click handler reads the section title from this tag, which is reset on every bind of
		// a recycled row.
		viewHolder.ivBianji.setTag(itemEntity.getMhTitle());
		viewHolder.ivBianji.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String which = (String) v.getTag();
				Intent intent = new Intent();
				if (which.equals("个人信息")) {
					intent = new Intent(mActivity, PersonalInfoActivity.class);
					// homePagerInterface must be set before a personal-info tap, because the user
					// extra comes from it.
					intent.putExtra("user", homePagerInterface.getUser_2());
					mActivity.startActivityForResult(intent, OPEN_ACTIVITY_FINISH);//6
				} else if (which.equals("教育背景")) {
					intent = new Intent(mActivity, EducationListActivity.class);
					mActivity.startActivityForResult(intent, OPEN_ACTIVITY_FINISH);
				} else if (which.equals("工作经历")) {
					intent = new Intent(mActivity, ExperienceListActivity.class);
					mActivity.startActivityForResult(intent, OPEN_ACTIVITY_FINISH);
				} else if (which.equals("专著论文")) {
					intent = new Intent(mActivity, PaperListActivity.class);
					mActivity.startActivityForResult(intent, OPEN_ACTIVITY_FINISH);
				} else if (which.equals("专利")) {
					intent = new Intent(mActivity, PatentListActivity.class);
					mActivity.startActivityForResult(intent, OPEN_ACTIVITY_FINISH);
				} else if (which.equals("奖项")) {
					intent = new Intent(mActivity, AwardListActivity.class);
					mActivity.startActivityForResult(intent, OPEN_ACTIVITY_FINISH);
				} else if (which.equals("项目")) {
					intent = new Intent(mActivity, ShareProjectActivity.class);
					mActivity.startActivityForResult(intent, OPEN_ACTIVITY_FINISH);
				}
			}
			
		});
		viewHolder.tvTitle.setText(itemEntity.getMhTitle());
		// A view can have only one parent. The entity's content view is detached from whichever
		// row held it before, and this row's previous content is removed first.
		viewHolder.content.removeAllViews();
		if (itemEntity.getLlContent().getParent() != null) {
			((ViewGroup) itemEntity.getLlContent().getParent()).removeView(itemEntity.getLlContent());
		}
		viewHolder.content.addView(itemEntity.getLlContent());
		if (needTitle(position)) {
			viewHolder.rlTitle.setVisibility(View.VISIBLE);
		} else {
			viewHolder.rlTitle.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * Position 0 always shows a title. Any other row shows one only when its title differs from
	 * the row before it. For example, titles A, A, B show the bar on rows 0 and 2.
	 */
	private boolean needTitle(int position) {
		if (position == 0) {
			return true;
		} else {
			if (position < 0) {
				return false;
			} else {
				ItemEntity currentItemEntity = (ItemEntity) getItem(position);
				ItemEntity ItemEntityBefore = (ItemEntity) getItem(position - 1);
				if (currentItemEntity == null || ItemEntityBefore == null)
					return false;
				String current = currentItemEntity.getMhTitle();
				String before = ItemEntityBefore.getMhTitle();
				if (before == null || current == null)
					return false;
				return !current.equals(before);

			}

		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for positions past the end, so isMove can look at position + 1 on the last
		// row and get false.
		return datas != null && position < getCount() ? datas.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The pinned header is updated only when the list is a PinnedHeaderListView.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// Returns 0 for an empty list or a position of 0 or less, 2 when isMove finds that the
		// next row starts a new title, and 1 otherwise. For example, with titles A, A, B, position
		// 1 gives 2.
		if (getCount() == 0 || position <= 0) {
			return 0;
		}
		if (isMove(position)) {
			return 2;
		} else {
			return 1;
		}
	}

	@Override
	public void configurePinnedHeader(View headerView, int position, int alpaha) {
		// The header takes the title of the row just before position. An empty title leaves the
		// header text as it was.
		ItemEntity itemEntity = (ItemEntity) getItem(position - 1);

		String headerValue = itemEntity.getMhTitle();

		if (!TextUtils.isEmpty(headerValue)) {
			TextView headerTextView = (TextView) headerView
					.findViewById(R.id.tv_title);
			headerTextView.setText(headerValue);
		}
	}

	/**
	 * Returns true only when this row and the next both exist, both have titles, and the titles
	 * differ.
	 */
	private boolean isMove(int position) {
		ItemEntity currentEntity = (ItemEntity) getItem(position);
		ItemEntity nextEntity = (ItemEntity) getItem(position + 1);
		if (currentEntity == null || nextEntity == null)
			return false;
		String currentTitle = currentEntity.getMhTitle();
		
		String nextTitle = nextEntity.getMhTitle();
		
		if (currentTitle == null || nextTitle == null)
			return false;
		
		return !currentTitle.equals(nextTitle);
	}

	private class ViewHolder {
		View rlTitle;
		TextView tvTitle;
		ImageView ivBianji;
		LinearLayout content;
	}

}
