/*
 * A fragment that searches users by keyword, with paged results. Pressing search on the keyboard
 * runs findUser(501) for page 1. Scrolling to the bottom or tapping the footer posts message
 * 11105, and the handler then runs findUser(503) for the next page. The network callback replaces
 * or appends mUserList, stores mPageInfo, recomputes mNoMore, calls updateListView and posts
 * handler codes that update the footer or show error toasts. mIsLoading and mNoMore together
 * decide whether another page may be requested.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.dravenex.kejigongshe.chat.widget.ClearEditText;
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
 * 搜索用户
 * 
 */
public class SearchFriendActivity extends BaseFragment implements
		OnItemClickListener {

	/**
	 * The last keyword submitted. Load-more reuses it, and a load-more response whose keyword no
	 * longer matches it is dropped.
	 */
	private String mKeyword = "";
	/**
	 * Paging data from the latest successful response. While it is null, a load-more request asks
	 * for page 1.
	 */
	private PageInfo mPageInfo;
	private List<UserEntity> mUserList = new ArrayList<UserEntity>();
	/**
	 * Blocks a second page request while one is running. It is set when findUser starts and
	 * cleared when the response or failure arrives.
	 */
	private boolean mIsLoading = false;
	/**
	 * True once the server reports the last page. It blocks load-more triggers and switches the
	 * footer text to no_more_data.
	 */
	private boolean mNoMore;

	private UserAdapter mAdapter;

	private View view;
	private LinearLayout searchNoResult;

	private ClearEditText searchEditText;

	private ListView mListView;
	/**
	 * Created on the first updateListView call, so it is null until results have been shown once.
	 */
	private LinearLayout mFootView;

	private RelativeLayout searchRelativeLayout;

	@Override
	public View initViews() {
		view = View.inflate(mActivity, R.layout.fragmnet_search_friend, null);
		searchNoResult = (LinearLayout) view
				.findViewById(R.id.search_no_result_rl);
		searchRelativeLayout = (RelativeLayout) view.findViewById(R.id.search_rl);

		searchEditText = (ClearEditText) view.findViewById(R.id.name);
		searchEditText.setOnEditorActionListener(mEditActionLister);

		mListView = (ListView) view.findViewById(R.id.search_list);
		mListView.setOnItemClickListener(this);

		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);
		mListView.setSelector(mActivity.getResources().getDrawable(
				R.drawable.transparent_selector));
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// getCount includes the footer, so this matches when the bottom row (the
					// footer, once added) is visible and scrolling has stopped.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// 如果没有更多了，就不执行
						if (!mNoMore && !mIsLoading) {
							android.os.Message msg = new android.os.Message();
							msg.what = 11105;
							msg.obj = mFootView;
							mHandler.sendMessage(msg);
						}
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible,
					int total) {
			}
		});

		return view;
	}

	private TextView.OnEditorActionListener mEditActionLister = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				// The search action is handled only while the input is visible; otherwise it falls
				// through to return false.
				if (searchEditText.getVisibility() == View.VISIBLE) {
					hideSoftKeyboard(v);

					// The text is trimmed, so input of only spaces becomes empty and shows the
					// input_user_name prompt.
					mKeyword = searchEditText.getText().toString().trim();
					if (TextUtils.isEmpty(mKeyword)) {
						String prompt = mActivity
								.getString(R.string.input_user_name);
						Toast.makeText(mActivity, prompt, Toast.LENGTH_SHORT)
								.show();
					} else {
						android.os.Message msg = new android.os.Message();
						msg.obj = mActivity.getString(R.string.add_more_loading);
						msg.what = 11112;
						mHandler.sendMessage(msg);
						// Type 501 requests page 1, and a successful response clears the old list.
						findUser(501, mKeyword);
						// Returning true consumes the editor action; every other path returns
						// false so the default handling still runs.
						return true;
					}
				}
			}

			return false;
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11113:
				updateListView();
				break;
			// Load-more entry point: it sets the footer to the loading text, then requests the
			// next page for the current mKeyword.
			case 11105:
				LinearLayout loadLayout = (LinearLayout) msg.obj;
				TextView loadText = (TextView) loadLayout
						.findViewById(R.id.hometab_footer_text);
				loadText.setText(mActivity.getString(R.string.add_more_loading));
				findUser(503, mKeyword);
				break;
			case 11106:
				if (mFootView != null) {
					ProgressBar pb = (ProgressBar) mFootView
							.findViewById(R.id.hometab_addmore_progressbar);
					pb.setVisibility(View.GONE);
					TextView more = (TextView) mFootView
							.findViewById(R.id.hometab_footer_text);
					more.setText(R.string.add_more);
				}

				// Sets the final footer text from mNoMore after the loading state has been reset
				// above.
				if (mNoMore) {
					((TextView) mFootView.findViewById(R.id.hometab_footer_text))
							.setText(mActivity
									.getString(R.string.no_more_data));
				} else {
					((TextView) mFootView.findViewById(R.id.hometab_footer_text))
							.setText(mActivity.getString(R.string.add_more));
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 11306:
				Toast.makeText(mActivity, R.string.network_error,
						Toast.LENGTH_LONG).show();
				break;
			case 11307:
				String detail = (String) msg.obj;
				// A null or empty detail falls back to the timeout string.
				if (detail == null || detail.equals("")) {
					detail = mActivity.getString(R.string.timeout);
				}
				Toast.makeText(mActivity, detail, Toast.LENGTH_LONG).show();
				break;
			case 3:
				String errorDetail = (String) msg.obj;
				// A non-empty detail is shown as-is; otherwise the generic load_error text is
				// shown.
				if (errorDetail != null && !errorDetail.equals("")) {
					Toast.makeText(mActivity, errorDetail, Toast.LENGTH_LONG)
							.show();
					break;
				}
				Toast.makeText(mActivity, mActivity.getString(R.string.load_error),
						Toast.LENGTH_LONG).show();
				break;
			case 11112:
				String dataError = (String) msg.obj;
				break;
			}
		}
	};

	/**
	 * 隐藏软键盘
	 * 
	 */
	public void hideSoftKeyboard(View view) {
		InputMethodManager manager = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null)
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private void updateListView() {
		// Both branches hide the search_rl layout. An empty result shows the no-result layout in
		// place of the list.
		if (mUserList.size() <= 0) {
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
			// The adapter is built over mUserList itself, which is only cleared and refilled and
			// never reassigned, so later changes show up through notifyDataSetChanged.
			boolean newAdapter = mAdapter == null;
			if (newAdapter) {
				mAdapter = new UserAdapter(mActivity, mUserList);
			}
			// The footer is added once, on the first pass and before setAdapter, which older
			// Android versions require for footer views.
			if (mListView.getFooterViewsCount() == 0) {
				mFootView = (LinearLayout) LayoutInflater.from(mActivity)
						.inflate(R.layout.hometab_listview_footer, null);
				ProgressBar pb = (ProgressBar) mFootView
						.findViewById(R.id.hometab_addmore_progressbar);
				pb.setVisibility(View.GONE);
				mListView.addFooterView(mFootView);

				if (mNoMore) {
					((TextView) mFootView.findViewById(R.id.hometab_footer_text))
							.setText(mActivity
									.getString(R.string.no_more_data));
				} else {
					((TextView) mFootView.findViewById(R.id.hometab_footer_text))
							.setText(mActivity.getString(R.string.add_more));
				}
			} else {
				if (mNoMore) {
					((TextView) mFootView.findViewById(R.id.hometab_footer_text))
							.setText(mActivity
									.getString(R.string.no_more_data));
				} else {
					((TextView) mFootView.findViewById(R.id.hometab_footer_text))
							.setText(mActivity.getString(R.string.add_more));
				}
			}
			// The adapter over mUserList is set once and refreshed on later calls.
			if (newAdapter) {
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void findUser(final int loadType, final String keyword) {
		// Set before the request is sent, so scroll and footer triggers stay ignored until a
		// callback clears it.
		mIsLoading = true;
		// Unknown load types, and 503 with no mPageInfo yet, fall back to page 1.
		int loadPage = 1;
		switch (loadType) {
		case 501:
		case 502:
			loadPage = 1;
			break;
		case 503:
			// 加载更多
			// 如果还有下一页，那么loadpage+1
			if (mPageInfo != null) {
				// Example: page 2 with total 3 gives loadPage 3, and since 3 >= 3 mNoMore becomes
				// true before the request is sent.
				loadPage = mPageInfo.page + 1;
				// 如果现在的页码已经超过目前最大页码，标记没有更多
				if (loadPage >= mPageInfo.total) {
					mNoMore = true;
				} else {
					mNoMore = false;
				}
			}
			break;
		default:
			break;
		}

		RequestParams param = new RequestParams();
		param.addQueryStringParameter("search", keyword);
		param.addQueryStringParameter("page", String.valueOf(loadPage));
		// The page size is fixed at 20 per request.
		param.addQueryStringParameter("pageSize", String.valueOf(20));

		loadData(HttpRequest.HttpMethod.GET, "user/api/search", param,
				1, new CallBack() {

					@Override
					public void onSuccess(MyResponseInfo responseInfo) {
						// A load-more response that started under an older keyword is discarded so
						// it is not appended to the new results.
						if (loadType == 503 && !keyword.equals(mKeyword)) {
							return;
						}
						// A state code of 0 means success; any other code clears mIsLoading and
						// shows the error toast (code 3).
						if (responseInfo.state.getCode() == 0) {
							List<UserEntity> friendListTmp = appContext
									.getGson().fromJson(
											responseInfo.data,
											new TypeToken<List<UserEntity>>() {
											}.getType());
							if (friendListTmp != null) {
								// Fresh searches (501/502) replace the list; load-more (503)
								// appends to it.
								if (loadType != 503) {
									mUserList.clear();
								}

								mPageInfo = responseInfo.pageInfo;
								if (mPageInfo != null) {
									// Example: page 1 of pageCount 3 leaves more to load, while
									// page 3 of 3 sets mNoMore.
									if (mPageInfo.page < mPageInfo.pageCount) {
										mNoMore = false;
									} else {
										mNoMore = true;
									}
								}

								mUserList.addAll(friendListTmp);
								updateListView();
							} else {
								mHandler.sendEmptyMessage(3);
							}

							// Case 503 has no break, so it posts both 11106 and 11118.
							switch (loadType) {
							case 501:
								mHandler.sendEmptyMessage(11113);
								break;
							case 503:
								mHandler.sendEmptyMessage(11106);
								// 继续执行下一分支
							case 502:
								mHandler.sendEmptyMessage(11118);
								break;
							default:
								break;
							}

							mIsLoading = false;
						} else {
							mIsLoading = false;
							mHandler.sendEmptyMessage(3);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Applies the same stale-keyword check as onSuccess before clearing the
						// loading flag.
						if (loadType == 503 && !keyword.equals(mKeyword)) {
							return;
						}
						mIsLoading = false;
						mHandler.sendEmptyMessage(11306);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// No header views are added, so positions below the list size are users, and position
		// equal to the size is the footer row.
		if (position < mUserList.size()) {
			// Tapping the signed-in user's own entry does nothing.
			if (!mUserList.get(position).getUid().equals(Common.getUid(mActivity))) {
				Intent intent = new Intent(mActivity, MyHomepageActivity.class);
				intent.putExtra("userCode", mUserList.get(position).getUid());
				mActivity.startActivity(intent);
			}
		} else if (position == mUserList.size()) {
			// A footer tap follows the same load-more path as scrolling, gated by the same flags.
			if (!mNoMore && !mIsLoading) {
				if (mFootView != null) {
					android.os.Message msg = new android.os.Message();
					msg.what = 11105;
					msg.obj = mFootView;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

}
