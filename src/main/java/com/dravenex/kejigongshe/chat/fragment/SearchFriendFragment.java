/*
 * Searches users by keyword through a paged HTTP GET and lists the matches in a ListView with a
 * load-more footer. Pressing the keyboard's search key stores the keyword and calls findUser with
 * a fresh start at page 1. The request callback fills mUserList, updates mPageInfo and mNoMore,
 * and posts a message to mHandler, which either rebuilds the list through updateListView or
 * refreshes the footer. Reaching the last row while scrolling, or tapping the footer, posts
 * ADD_WHAT_ADD_MORE to request the next page, but only while mNoMore and mIsLoading are both
 * false.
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
import com.dravenex.kejigongshe.activity.MyHomepageActivity;
import com.dravenex.kejigongshe.chat.adapter.UserAdapter;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.chat.http.CallBack;
import com.dravenex.kejigongshe.chat.http.MyResponseInfo;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.dravenex.kejigongshe.entity.base.PageInfo;
import com.dravenex.kejigongshe.pager.base.BaseFragment;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索好友
 */
public class SearchFriendFragment extends BaseFragment implements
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

	// listView控件
	private ListView mListView;
	// 用户集合
	private List<UserEntity> mUserList = new ArrayList<UserEntity>();
	// 适配器
	private UserAdapter mAdapter;

	// 是否正在加载
	private boolean mIsLoading = false;
	// 是否已经加载完
	private boolean mNoMore;
	// 分页信息
	private PageInfo mPageInfo;
	
	// 软键盘按下
	private TextView.OnEditorActionListener mEditActionLister = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int keyCode, KeyEvent arg2) {
			// Only the keyboard's search action starts a search, and only while the search box is
			// visible. Returning true consumes the action; any other action is passed on.
			if (keyCode == EditorInfo.IME_ACTION_SEARCH
					&& searchEditText.getVisibility() == View.VISIBLE) {
				// 隐藏软键盘
				hideSoftKeyboard(v);
				// The trimmed keyword is stored so that load-more requests reuse it and can detect
				// a newer search (see the check in onSuccess).
				mKeyword = searchEditText.getText().toString().trim();
				Message msg = new Message();
				msg.obj = mActivity.getString(R.string.add_more_loading);
				msg.what = ADD_WHAT_ADD_MORE_LOADING;
				mHandler.sendMessage(msg);
				findUser(ALL_BEGINLOAD, mKeyword);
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
		// With no view there is no window token, so the keyboard is left as it is.
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	// 操作监听
	private Handler mHandler = new Handler() {
		// The HTTP callbacks post here instead of touching views directly, so list and footer
		// changes happen in this method.
		public void handleMessage(Message msg) {
			String error_Detail = "";
			switch (msg.what) {
			case ADD_WHAT_ERROR:
				error_Detail = (String) msg.obj;
				// findUser sends this message empty, so obj is null and the generic load_error
				// text is shown.
				if (error_Detail == null || error_Detail.equals("")) {
					Toast.makeText(mActivity,
							mActivity.getString(R.string.load_error),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mActivity, error_Detail, Toast.LENGTH_LONG)
							.show();
				}
				break;

			case ADD_WHAT_ADD_MORE:
				// Both the scroll listener and onItemClick put the footer in obj. Its text changes
				// to the loading string before the next page is requested.
				LinearLayout footerView = (LinearLayout) msg.obj;
				TextView more = (TextView) footerView
						.findViewById(R.id.hometab_footer_text);
				more.setText(mActivity.getString(R.string.add_more_loading));
				findUser(ADD_MORE, mKeyword);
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

				// The footer text set above is then replaced according to mNoMore, so the last
				// page shows no_more_data.
				if (mNoMore) {
					((TextView) mFootView.findViewById(R.id.hometab_footer_text)).setText(mActivity.getString(R.string.no_more_data));
				}else{
					((TextView) mFootView.findViewById(R.id.hometab_footer_text)).setText(mActivity.getString(R.string.add_more));
				}

				// The new rows were already appended to mUserList in the callback, so only a
				// notify is needed here.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
				
			case ADD_WHAT_ADD_MORE_LOADING:
				
				break;

			case ADD_WHAT_LV_DATA_LOAD:
				updateListView();
				break;
			// onFailure of the user request sends this code.
			case 11306:
				Toast.makeText(mActivity, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			case 11307:
				String error = (String) msg.obj;
				// An empty or missing message falls back to the timeout text.
				if (error == null || error.equals("")) {
					error = mActivity.getString(R.string.timeout);
				}
				Toast.makeText(mActivity, error, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * 更新列表信息
	 */
	private void updateListView() {
		// 当查询结果集合小于0时显示搜索无结果布局(VISIBLE)
		if (mUserList.size() <= 0) {
			// An empty result hides the list and shows the no-result layout. The search background
			// layout is hidden in both branches.
			mListView.setVisibility(View.GONE);
			searchNoResult.setVisibility(View.VISIBLE);
			searchRelativeLayout.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			searchNoResult.setVisibility(View.GONE);
			searchRelativeLayout.setVisibility(View.GONE);
		}

		if (mUserList != null) {
			mListView.setVisibility(mUserList.size() > 0 ? View.VISIBLE : View.GONE);

			// A new adapter is built over the same mUserList each time a first page is loaded.
			mAdapter = new UserAdapter(mActivity, mUserList);

			// The footer is inflated and attached only once, before setAdapter below. Later loads
			// only update its text.
			if (mListView.getFooterViewsCount() == 0) {
				mFootView = (LinearLayout) LayoutInflater.from(mActivity)
						.inflate(R.layout.hometab_listview_footer, null);
				ProgressBar pb = (ProgressBar) mFootView
						.findViewById(R.id.hometab_addmore_progressbar);
				pb.setVisibility(View.GONE);
				mListView.addFooterView(mFootView);
				// The footer is added and shown. More pages load on scroll or on a click at
				// the footer position.
				mFootView.setVisibility(View.VISIBLE);

				if(mNoMore)
				{
					((TextView) mFootView.findViewById(R.id.hometab_footer_text)).setText(mActivity.getString(R.string.no_more_data));
				}
				else
				{
					((TextView) mFootView.findViewById(R.id.hometab_footer_text)).setText(mActivity.getString(R.string.add_more));
				}

			} else {
				if (mNoMore) {
					((TextView) mFootView.findViewById(R.id.hometab_footer_text)).setText(mActivity.getString(R.string.no_more_data));
				}else{
					((TextView) mFootView.findViewById(R.id.hometab_footer_text)).setText(mActivity.getString(R.string.add_more));
				}
			}
			// Setting the adapter again moves the list back to the top for a new search.
			mListView.setAdapter(mAdapter);
		}
	}

	private LinearLayout mFootView;

	/**
	 * Load types tell findUser whether to restart at page 1 or fetch the next page, and tell the
	 * callback whether to replace or append.
	 */
	private final static int ADD_MORE = 503;
	private final static int ALL_BEGINLOAD = 501;
	private final static int ALL_RELOAD = 502;

	// Handler消息类型
	private final static int ADD_WHAT_ERROR = 3;
	private final static int ADD_WHAT_ADD_MORE = 11105;
	private final static int ADD_WHAT_ADD_MORE_END = 11106;
	private final static int ADD_WHAT_ADD_MORE_LOADING = 11112;
	private final static int ADD_WHAT_LV_DATA_LOAD = 11113;
	private final static int ADD_WHAT_LV_DATA_RELOAD = 11118;

	// 当前页码
	int mCurrentPage = 1;

	/**
	 * 查找用户
	 * 
	 * @param loadType
	 *            ALL_BEGINLOAD 第一次加载数据
	 * @param keyword
	 *            关键词
	 */
	private void findUser(int loadType, final String keyword) {
		// Set before the request and cleared when the reply or failure arrives. While it is
		// set, the scroll and footer-click triggers do not start another page request.
		mIsLoading = true;
		// A new search resets to page 1. Load-more advances the page only once a reply has
		// supplied page info. Example: after page 1 loads, ADD_MORE requests page 2.
		switch (loadType) {
		case ALL_RELOAD:
		case ALL_BEGINLOAD:
			mCurrentPage = 1;
			break;
		case ADD_MORE:
			if (mPageInfo != null) {
				mCurrentPage++;
			}
			break;
		}

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("search", keyword);
		params.addQueryStringParameter("page", String.valueOf(mCurrentPage));
		// Pages hold 20 users.
		params.addQueryStringParameter("pageSize", String.valueOf(20));

		// Copied to a final local so the anonymous callback can tell which kind of load it is
		// answering.
		final int beginLoadType = loadType;
		loadData(HttpRequest.HttpMethod.GET, "user/api/search", params, 1, new CallBack() {

			@Override
			public void onSuccess(MyResponseInfo responseInfo) {
				// A load-more reply for an older keyword is dropped, so stale rows are not
				// appended after a new search.
				if (beginLoadType == ADD_MORE && !keyword.equals(mKeyword)) {
					return;
				}
				// A state code of 0 is the success path. Any other code is handled as an error in
				// the else branch.
				if (responseInfo.state.getCode() == 0) {
					// 解析data数据
					List<UserEntity> userList = appContext.getGson().fromJson(
							responseInfo.data,
							new TypeToken<List<UserEntity>>() {
							}.getType());

					if (userList != null) {
						// A first load or reload replaces the results; load-more appends to them.
						if (beginLoadType != ADD_MORE) {
							mUserList.clear();
						}
						// 设置分页数据，判断是否还需加载数据
						mPageInfo = responseInfo.pageInfo;
						if (mPageInfo != null) {
							// If the reply's page is at or past pageCount, no more pages are
							// offered. Example: page 3 of 3 sets mNoMore.
							if (mPageInfo.page >= mPageInfo.pageCount) {
								mNoMore = true;
							} else {
								mNoMore = false;
							}
						}
						mUserList.addAll(userList);

					} else {
						// If the data does not parse to a list, the error toast is shown, and the
						// list message below is still sent.
						mHandler.sendEmptyMessage(ADD_WHAT_ERROR);
					}

					switch (beginLoadType) {
					case ALL_BEGINLOAD:
						mHandler.sendEmptyMessage(ADD_WHAT_LV_DATA_LOAD);
						break;

					case ALL_RELOAD:
						mHandler.sendEmptyMessage(ADD_WHAT_LV_DATA_RELOAD);
						break;

					case ADD_MORE:
						mHandler.sendEmptyMessage(ADD_WHAT_ADD_MORE_END);
						break;
					}
					// Cleared only after the handler message is queued, so scroll triggers stay
					// blocked until then.
					mIsLoading = false;
				} else {
					// The page increment is undone so the next load-more asks for the same page
					// again. Example: page 2 fails, mCurrentPage returns to 1, and the retry
					// requests 2.
					if (beginLoadType == ADD_MORE && mPageInfo != null) {
						mCurrentPage--;
					}
					mIsLoading = false;
					mHandler.sendEmptyMessage(ADD_WHAT_ERROR);
				}
			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				if (beginLoadType == ADD_MORE && !keyword.equals(mKeyword)) {
					return;
				}
				if (beginLoadType == ADD_MORE && mPageInfo != null) {
					mCurrentPage--;
				}
				mIsLoading = false;
				// 11306 makes the handler show the network-error toast.
				mHandler.sendEmptyMessage(11306);
			}
		});

	}

	@Override
	public View initViews() {

		view = View.inflate(mActivity, R.layout.fragmnet_search_friend, null);

		// 无结果布局
		searchNoResult = (LinearLayout) view
				.findViewById(R.id.search_no_result_rl);
		// 搜索布局
		searchRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.search_rl);

		// 搜索框
		searchEditText = (EditText) view.findViewById(R.id.name);
		searchEditText.setOnEditorActionListener(mEditActionLister);
		mListView = (ListView) view.findViewById(R.id.search_list);
		mListView.setOnItemClickListener(this);
		// 避免背景闪动问题
		mListView.setCacheColorHint(0x00000000);
		mListView.setFooterDividersEnabled(false);
		mListView.setOnItemClickListener(this);
		mListView.setSelector(mActivity.getResources().getDrawable(
				R.drawable.transparent_selector));
		mListView
				.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							// getCount includes the footer, so this holds once the footer row is
							// on screen at the moment scrolling stops.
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

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		// Positions below the list size are users. Position equal to the size is the footer, since
		// no header is added.
		if (position < mUserList.size()) {
			// Tapping your own entry does nothing. Other users open their homepage with their uid
			// passed as userCode.
			if (!mUserList.get(position).getUid().equals(Common.getUid(mActivity))) {
				Intent intent = new Intent(mActivity, MyHomepageActivity.class);
				intent.putExtra("userCode", mUserList.get(position).getUid());
				mActivity.startActivity(intent);
			}
		} else if (position == mUserList.size()) {
			if ((!mNoMore && !mIsLoading) && mFootView != null) {
				Message msg = new Message();
				msg.what = ADD_WHAT_ADD_MORE;
				msg.obj = mFootView;
				mHandler.sendMessage(msg);
			}
		}
	}
}
