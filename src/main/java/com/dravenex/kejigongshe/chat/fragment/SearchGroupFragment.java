/*
 * Searches chat groups by keyword through TCChatManager.searchGroup and lists them in a ListView
 * with a load-more footer. The SDK callbacks set the paging state (mPageInfo, mNoMore, mIsLoading)
 * and pass the received list inside a Message; mHandler then replaces or appends rows in
 * mGroupList. A new search requests page 1 and ends in updateListView, which rebuilds the adapter
 * and footer. Load-more requests the page after mPageInfo.currentPage, and its reply is appended
 * through ADD_WHAT_ADD_MORE_END. Tapping a group opens JoinGroupActivity for groups not yet
 * joined, and ChatMainActivity with a session for joined ones.
 */
package com.dravenex.kejigongshe.chat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.activity.ChatMainActivity;
import com.dravenex.kejigongshe.chat.activity.JoinGroupActivity;
import com.dravenex.kejigongshe.chat.adapter.GroupAdapter;
import com.dravenex.kejigongshe.pager.base.BaseFragment;
import com.cynora.thinkchatsdk.Interface.TCGroupListListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCPageInfo;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	// 关键词
	private String mKeyword = "";
	// 返回View
	private View view;

	private EditText searchEditText;
	// 搜索无结果View
	private LinearLayout searchNoResult;
	// 搜索框背景View
	private RelativeLayout searchRelativeLayout;
	// 更多视图
	private LinearLayout mFootView;

	// listView控件
	private ListView mListView;
	// 群组集合
	private List<TCGroup> mGroupList = new ArrayList<TCGroup>();
	// 适配器
	private GroupAdapter mAdapter;

	// 是否正在加载
	private boolean mIsLoading = false;
	// 是否已经加载完
	private boolean mNoMore;
	// 分页信息
	private TCPageInfo mPageInfo;

	// 软键盘按下
	private TextView.OnEditorActionListener mEditActionLister = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int keyCode, KeyEvent arg2) {
			// Only the search action, while the search box is visible, starts a search and
			// consumes the event.
			if (keyCode == EditorInfo.IME_ACTION_SEARCH
					&& searchEditText.getVisibility() == View.VISIBLE) {
				// 隐藏软键盘
				hideSoftKeyboard(v);
				// The stored keyword is reused by load-more and compared in the callbacks to drop
				// replies for an older search.
				mKeyword = searchEditText.getText().toString().trim();

				Message msg = new Message();
				msg.obj = mActivity.getString(R.string.add_more_loading);
				msg.what = ADD_WHAT_ADD_MORE_LOADING;
				mHandler.sendMessage(msg);
				findGroup(ALL_BEGINLOAD, mKeyword);
				return true;
			}
			return false;
		}
	};

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	public View initViews() {

		view = View.inflate(mActivity, R.layout.fragmnet_search_group, null);
		// 无结果布局
		searchNoResult = (LinearLayout) view
				.findViewById(R.id.search_no_result_rl);
		// 搜索布局
		searchRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.search_rl);
		searchEditText = (EditText) view.findViewById(R.id.name);
		searchEditText.setOnEditorActionListener(mEditActionLister);
		mListView = (ListView) view.findViewById(R.id.search_list);
		// 避免背景闪动问题
		mListView.setCacheColorHint(0x00000000);
		mListView.setOnItemClickListener(this);
		mListView.setFooterDividersEnabled(false);
		mListView.setHeaderDividersEnabled(false);
		mListView.setSelector(mActivity.getResources().getDrawable(
				R.drawable.transparent_selector));
		mListView
				.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							if (view.getLastVisiblePosition() == (view
									.getCount() - 1)) {
								if (!mNoMore && !mIsLoading) {
									Message msg = new Message();
									msg.what = ADD_WHAT_ADD_MORE;
									msg.obj = mFootView;
									mHandler.sendMessage(msg);
								}
							}
							break;
						}

					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});

		return view;
	}

	/**
	 * 搜索
	 */
	private void findGroup(int loadType, final String keyword) {
		// Set before the request and cleared in the callbacks, so the scroll and footer triggers
		// skip a second request while one is pending.
		mIsLoading = true;
		// Page 1 is also used when load-more runs before any page info has arrived.
		int page = 1;
		switch (loadType) {
		// 第一次加载分页数据
		case ALL_BEGINLOAD:
		case ALL_RELOAD:
			page = 1;
			break;

		case ADD_MORE:
			if (mPageInfo != null) {
				// The next page is derived from the SDK's last page info. Example: currentPage 2
				// of totalPage 3 requests page 3 and sets mNoMore before the reply arrives.
				int currentPage = mPageInfo.currentPage + 1;
				page = currentPage;
				if (currentPage >= mPageInfo.totalPage) {
					mNoMore = true;
				} else {
					mNoMore = false;
				}
			}
			break;
		}
		final int beginLoadType = loadType;
		// The requested page is kept so doComplete can compare it with totalPage.
		final int loadPage = page;
		TCChatManager.getInstance().searchGroup(keyword, page,
				new TCGroupListListener() {
					@Override
					public void onProgress(int progress) {

					}

					@Override
					public void onError(TCError error) {
						// An error for a load-more started under an older keyword is ignored.
						if (beginLoadType == ADD_MORE && !keyword.equals(mKeyword)) {
							return;
						}
						mIsLoading = false;
						switch (beginLoadType) {
						// On a first load the message carries no list, so the handler keeps the
						// current rows and only refreshes the views.
						case ALL_BEGINLOAD:
							mHandler.sendEmptyMessage(ADD_WHAT_LV_DATA_LOAD);
							break;
						case ADD_MORE:
							// The page was not loaded, so it stays available for another try.
							mNoMore = false;
							mHandler.sendEmptyMessage(ADD_WHAT_ADD_MORE_END);
						case ALL_RELOAD:
							mHandler.sendEmptyMessage(ADD_WHAT_LV_DATA_RELOAD);
							break;
						}

						// The SDK's error text is shown as a toast.
						Message msg = new Message();
						msg.what = ADD_WHAT_ERROR;
						msg.obj = error.errorMessage;
						mHandler.sendMessage(msg);
					}

					@Override
					public void doComplete() {

					}

					@Override
					public void doComplete(List arg0, TCPageInfo pageInfo) {
						// A load-more reply for an older keyword is dropped so its groups are not
						// appended to the new results.
						if (beginLoadType == ADD_MORE && !keyword.equals(mKeyword)) {
							return;
						}
						mIsLoading = false;
						mPageInfo = pageInfo;

						// 加载完成 是否加载下一页
						if (mPageInfo != null) {
							// More pages remain only while the loaded page is below totalPage.
							// Example: page 2 of 3 keeps load-more enabled. Missing page info ends
							// paging.
							if (loadPage < mPageInfo.totalPage) {
								mNoMore = false;
							} else {
								mNoMore = true;
							}
						} else {
							mNoMore = true;
						}

						Message msg = new Message();
						// The raw list is handed to the handler, which does the replace or append
						// on mGroupList.
						msg.obj = arg0;

						switch (beginLoadType) {
						case ALL_BEGINLOAD:
							msg.what = ADD_WHAT_LV_DATA_LOAD;
							break;

						case ALL_RELOAD:
							msg.what = ADD_WHAT_LV_DATA_RELOAD;
							break;

						case ADD_MORE:
							msg.what = ADD_WHAT_ADD_MORE_END;
							break;
						}
						mHandler.sendMessage(msg);
					}

					@Override
					public void doComplete(List arg0) {

					}
				});
	}

	private void updateListView() {
		// 当查询结果集合小于0时显示搜索无结果布局(VISIBLE)
		if (mGroupList.size() <= 0) {
			mListView.setVisibility(View.GONE);
			searchNoResult.setVisibility(View.VISIBLE);
			searchRelativeLayout.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			searchNoResult.setVisibility(View.GONE);
			searchRelativeLayout.setVisibility(View.GONE);
		}

		// mNoMore is recomputed from the stored page info. Example: currentPage 3 with totalPage 3
		// gives 4 > 3, so no_more_data is shown.
		if (mPageInfo != null) {
			int currentPage = mPageInfo.currentPage + 1;
			if (currentPage > mPageInfo.totalPage) {
				mNoMore = true;
			} else {
				mNoMore = false;
			}
		}

		// The adapter is rebuilt over the same mGroupList after each first load.
		mAdapter = new GroupAdapter(mActivity, mGroupList);

		// The footer is inflated and attached only the first time, before setAdapter. Later calls
		// only change its text.
		if (mListView.getFooterViewsCount() == 0) {
			mFootView = (LinearLayout) LayoutInflater.from(mActivity).inflate(
					R.layout.hometab_listview_footer, null);
			ProgressBar pb = (ProgressBar) mFootView
					.findViewById(R.id.hometab_addmore_progressbar);
			pb.setVisibility(View.GONE);

			mListView.addFooterView(mFootView);
			mFootView.setVisibility(View.VISIBLE);

			if (mNoMore) {
				((TextView) mFootView.findViewById(R.id.hometab_footer_text)).setText(mActivity.getString(R.string.no_more_data));
			} else{
				((TextView) mFootView.findViewById(R.id.hometab_footer_text)).setText(mActivity.getString(R.string.add_more));
			}
		} else {
			if (mNoMore) {
				((TextView) mFootView.findViewById(R.id.hometab_footer_text)).setText(mActivity.getString(R.string.no_more_data));
			}else {
				((TextView) mFootView.findViewById(R.id.hometab_footer_text)).setText(mActivity.getString(R.string.add_more));
			}
		}
		mListView.setAdapter(mAdapter);
	}

	private final static int ADD_MORE = 503;

	/**
	 * 第一次加载数据
	 */
	private final static int ALL_BEGINLOAD = 501;

	/**
	 * 重新加载数据
	 */
	private final static int ALL_RELOAD = 502;

	// Handler消息类型
	private final static int ADD_WHAT_ERROR = 3;
	private final static int ADD_WHAT_ADD_MORE = 11105;
	private final static int ADD_WHAT_ADD_MORE_END = 11106;
	private final static int ADD_WHAT_ADD_MORE_LOADING = 11112;
	private final static int ADD_WHAT_LV_DATA_LOAD = 11113;
	private final static int ADD_WHAT_LV_DATA_RELOAD = 11118;

	static final protected int SEARCH_GROUP = 10001;

	// 操作监听
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String error_Detail = "";
			switch (msg.what) {
			case ADD_WHAT_ERROR:
				error_Detail = (String) msg.obj;
				// obj holds the SDK's error text from onError.
				Toast.makeText(mActivity, error_Detail, Toast.LENGTH_LONG)
						.show();
				break;

			case ADD_WHAT_ADD_MORE:
				// The footer comes from the scroll listener or the footer click. Its text switches
				// to loading before the next page is requested.
				LinearLayout footerView = (LinearLayout) msg.obj;
				TextView more = (TextView) footerView
						.findViewById(R.id.hometab_footer_text);
				more.setText(mActivity.getString(R.string.add_more_loading));
				findGroup(ADD_MORE, mKeyword);
				break;

			case ADD_WHAT_ADD_MORE_END:
				if (mFootView != null) {
					ProgressBar pbar = (ProgressBar) mFootView
							.findViewById(R.id.hometab_addmore_progressbar);
					pbar.setVisibility(View.GONE);
					TextView moreView = (TextView) mFootView
							.findViewById(R.id.hometab_footer_text);
					moreView.setText(R.string.add_more);
				}

				if (mNoMore) {
					((TextView) mFootView.findViewById(R.id.hometab_footer_text)).setText(mActivity.getString(R.string.no_more_data));
				} else{
					((TextView) mFootView.findViewById(R.id.hometab_footer_text)).setText(mActivity.getString(R.string.add_more));
				}

				// Load-more results are appended here, not in the callback, and then the adapter
				// is notified.
				List<TCGroup> list = (List<TCGroup>) msg.obj;
				if (list != null) {
					mGroupList.addAll(list);
				}

				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;

			case ADD_WHAT_LV_DATA_LOAD:
				// A first-load list replaces the current rows. A message without a list, sent from
				// onError, leaves them unchanged.
				List<TCGroup> list_group = (List<TCGroup>) msg.obj;
				if (list_group != null) {
					if (mGroupList != null) {
						mGroupList.clear();
					}
					mGroupList.addAll(list_group);
				}
				updateListView();
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if (position < mGroupList.size()) {
			Intent intent = new Intent();
			// A join flag of 0 opens the join screen with the group id. Any other value opens the
			// chat screen.
			if (mGroupList.get(position).getGroupIsJoin() == 0) {
				intent.putExtra("groupid", mGroupList.get(position).getGroupID());
				intent.setClass(mActivity, JoinGroupActivity.class);
			} else {
				intent.setClass(mActivity, ChatMainActivity.class);
				// An existing session for this group is reused. Otherwise one is built from the
				// group's id, name and small logo, with chat type 200, the same type used in the
				// lookup.
				TCSession session = TCChatManager.getInstance().getSessionByID(
						mGroupList.get(position).getGroupID(), 200);
				if (session == null) {
					session = new TCSession();
					session.setChatType(200);
					session.setFromId(mGroupList.get(position).getGroupID());
					session.setSessionName(mGroupList.get(position).getGroupName());
					session.setSessionHead(mGroupList.get(position)
							.getGroupLogoSmall());
				}
				intent.putExtra("session", session);
			}
			mActivity.startActivity(intent);
		} else if (position == mGroupList.size()) {
			if ((!mNoMore && !mIsLoading) && mFootView != null) {
				Message msg = new Message();
				msg.what = ADD_WHAT_ADD_MORE;
				msg.obj = mFootView;
				mHandler.sendMessage(msg);
			}
		}
	}
}
