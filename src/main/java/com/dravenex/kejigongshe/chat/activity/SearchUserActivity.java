/*
 * Searches either users or groups by keyword and lists the results, with two tabs to switch
 * between the modes and a footer row for loading further pages. A request starts from the
 * keyboard's search action, a tab tap, an idle scroll that reaches the footer, or a tap on the
 * footer. Users come over HTTP in pages of 20, and groups come through the chat SDK's group
 * search. Responses fill two lists, and every change to the view then goes through updateListView,
 * which picks the panels and the adapter for the current mode. The shared flags mIsLoading and
 * mNoMore stop the scroll and footer triggers while a request is running or after the last user
 * page.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.MyHomepageActivity;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;
import com.dravenex.kejigongshe.chat.adapter.GroupAdapter;
import com.dravenex.kejigongshe.chat.adapter.UserAdapter;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.chat.http.CallBack;
import com.dravenex.kejigongshe.chat.http.MyResponseInfo;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.dravenex.kejigongshe.entity.base.PageInfo;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cynora.thinkchatsdk.Interface.TCGroupListListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCPageInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchUserActivity extends IndexActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Handler codes. SEARCH_GROUP carries the SDK's group list to mHandler, and SEARCH_FRIEND only
	 * resets the footer after a user page load.
	 */
	protected static final int SEARCH_GROUP = 1;
	protected static final int SEARCH_FRIEND = 2;
	private LinearLayout mFootView;
	private EditText mNameContent;
	private ListView mListView;
	private String mKeyword = "";
	private boolean mIsLoading = false;// 是否传输数据
	private PageInfo mPageInfo;
	private UserAdapter mAdapter;
	/**
	 * Becomes true once a user response reports its page is at least the page count; group
	 * searches never change it.
	 */
	private boolean mNoMore;
	private RelativeLayout searchRelativeLayout;
	private LinearLayout searchNoResult;
	private RelativeLayout addFriend;
	private RelativeLayout addGroup;
	private TextView addFriendTextView;
	private TextView addGroupTextView;
	private View addGroupLineView;
	private View addFriendLine;
	private GroupAdapter groupAdapter;
	/**
	 * Current mode, true for groups and false for users; it decides which list, adapter, hint and
	 * request each method uses.
	 */
	private Boolean isGroup = false;
	/**
	 * Backing lists given to the adapters when they are created; search responses clear or extend
	 * them and then call updateListView.
	 */
	private List<TCGroup> mGroupList = new ArrayList<TCGroup>();
	private List<UserEntity> mUserList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_user);
		// Picks the starting tab; without the extra, user search is shown.
		isGroup = getIntent().getBooleanExtra("isGroup", false);
		initComponent();
		// setSearchName also runs updateListView, so the adapter and footer exist from the start
		// and the empty list shows the no-result panel.
		setSearchName();
	}

	private void initComponent() {
		setTitleContent(R.drawable.back_icon, 0, mActivity.getString(R.string.add_friend));
		searchNoResult = (LinearLayout) findViewById(R.id.search_no_result_rl);
		searchRelativeLayout = (RelativeLayout) findViewById(R.id.search_rl);
		addFriend = (RelativeLayout) findViewById(R.id.add_friend_rl);
		addFriendTextView = (TextView) findViewById(R.id.add_friend_tv);
		addFriendLine = (View) findViewById(R.id.add_friend_line);
		addGroup = (RelativeLayout) findViewById(R.id.add_group_rl);
		addGroupTextView = (TextView) findViewById(R.id.add_group_tv);
		addGroupLineView = (View) findViewById(R.id.add_group_line);
		addFriend.setOnClickListener(this);
		addGroup.setOnClickListener(this);
		mNameContent = (EditText) findViewById(R.id.name);
		mNameContent.setHint(R.string.input_user_name);
		mNameContent.setOnEditorActionListener(mEditActionLister);
		mListView = (ListView) findViewById(R.id.search_list);
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);
		mListView.setSelector(mActivity.getResources().getDrawable(R.drawable.transparent_selector));
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:

					// getCount includes the footer, so with 20 users the count is 21 and this
					// passes when position 20, the footer, is the last one visible; isFullScreen
					// keeps a list that fits on screen from paging by scroll.
					if (isFullScreen && view.getLastVisiblePosition() == (view.getCount() - 1) && !mNoMore && !mIsLoading) {
						Message message = new Message();
						message.what = 11105;
						message.obj = mFootView;
						mHandler.sendMessage(message);

					}
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Counts include the footer: 3 users plus the footer make 4 items, and if 5 rows
				// are visible isFullScreen becomes false.
				if (totalItemCount > visibleItemCount) {
					isFullScreen = true;
				} else {
					isFullScreen = false;
				}
			}

		});
	}

	/**
	 * Refreshes the list for the mode first, then marks the active tab with blue text and its
	 * underline and sets the matching input hint.
	 */
	private void setSearchName() {
		updateListView();
		if (isGroup) {
			addFriendTextView.setTextColor(getResources().getColor(R.color.black_text));
			addFriendLine.setVisibility(View.GONE);
			addGroupTextView.setTextColor(getResources().getColor(R.color.blue_text));
			addGroupLineView.setVisibility(View.VISIBLE);
			mNameContent.setHint(R.string.input_group_name);
		} else {
			addGroupTextView.setTextColor(getResources().getColor(R.color.black_text));
			addGroupLineView.setVisibility(View.GONE);
			addFriendTextView.setTextColor(getResources().getColor(R.color.blue_text));
			addFriendLine.setVisibility(View.VISIBLE);
			mNameContent.setHint(R.string.input_user_name);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_friend_rl:
			isGroup = false;
			setSearchName();
			// Switching to users reruns page 1 with the last stored keyword, even if that keyword
			// is empty.
			findUser(mKeyword, true);
			break;
		case R.id.add_group_rl:
			isGroup = true;
			setSearchName();
			// Switching to groups goes through the load-more message, which shows the footer
			// spinner before calling findGroup.
			mHandler.sendEmptyMessage(11105);
			break;
		case R.id.leftlayout:
			hideSoftKeyboard();
			finish();
			break;
		default:
			break;
		}
	}

	private TextView.OnEditorActionListener mEditActionLister = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the search action is handled; any other action returns false so default
			// handling runs.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				if (mNameContent.getVisibility() == View.VISIBLE) {
					hideSoftKeyboard();

					// Stored so later tab switches and page loads reuse the same keyword.
					mKeyword = mNameContent.getText().toString().trim();

					// With an empty field and no list shown, the search panel replaces the
					// no-result panel.
					if (mNameContent.length() == 0 && mListView.getVisibility() != View.VISIBLE) {
						searchRelativeLayout.setVisibility(View.VISIBLE);
						searchNoResult.setVisibility(View.GONE);
					}
					// An empty keyword only shows a toast and falls through to return false,
					// leaving the event unconsumed.
					if (TextUtils.isEmpty(mKeyword)) {
						String prompt = mActivity.getString(R.string.input_user_name);

						showToast(prompt);
					} else {
						showProgressDialog(mActivity.getString(R.string.refreshloading));
						if (isGroup) {
							findGroup(mKeyword);
						} else {
							findUser(mKeyword, true);
						}
						return true;
					}
				}
			}
			return false;
		}

	};

	@Override
	public void hideSoftKeyboard() {
		hideSoftKeyboard(getCurrentFocus());
	}

	@Override
	public void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus can return null when nothing has focus, and then the keyboard is left as
		// it is.
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Shows the list or the no-result panel depending on whether the current mode's list is empty,
	 * then makes sure that mode's adapter is the one installed.
	 */
	private void updateListView() {
		if (isGroup) {
			if (mGroupList.size() <= 0) {
				mListView.setVisibility(View.GONE);
				searchNoResult.setVisibility(View.VISIBLE);
				searchRelativeLayout.setVisibility(View.GONE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				searchNoResult.setVisibility(View.GONE);
				searchRelativeLayout.setVisibility(View.GONE);
			}
			if (groupAdapter == null) {
				groupAdapter = new GroupAdapter(mActivity, mGroupList);
				// The footer is added once, before setAdapter, so the ListView wraps the adapter
				// in a HeaderViewListAdapter; both modes share this one footer.
				if (mListView.getFooterViewsCount() == 0) {
					mFootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
					mListView.addFooterView(mFootView);
				}
				mListView.setAdapter(groupAdapter);
			} else if (!(mListView.getAdapter() instanceof HeaderViewListAdapter) || ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter() != groupAdapter) {
				mListView.setAdapter(groupAdapter);
			} else {
				groupAdapter.notifyDataSetChanged();
			}

		} else {
			if (mUserList.size() <= 0) {
				mListView.setVisibility(View.GONE);
				searchNoResult.setVisibility(View.VISIBLE);
				searchRelativeLayout.setVisibility(View.GONE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				searchNoResult.setVisibility(View.GONE);
				searchRelativeLayout.setVisibility(View.GONE);
			}
			if (mAdapter == null) {
				mAdapter = new UserAdapter(mActivity, mUserList);

				if (mListView.getFooterViewsCount() == 0) {
					mFootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
					mListView.addFooterView(mFootView);
				}

				mListView.setAdapter(mAdapter);
			} else if (!(mListView.getAdapter() instanceof HeaderViewListAdapter) || ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter() != mAdapter) {
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}

		}
	}

	private void findUser(String name, final boolean isRefresh) {
		int currentPage = 1;
		// A refresh always asks for page 1; otherwise the page after the one stored from the last
		// response is sent.
		if (!isRefresh && mPageInfo != null) {
			// Example: the last response was page 2 of 5, so this sends page=3; with no stored
			// page info a load-more also asks for page 1.
			currentPage = mPageInfo.page + 1;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("search", name);
		params.addQueryStringParameter("page", String.valueOf(currentPage));
		params.addQueryStringParameter("pageSize", String.valueOf(20));

		// Set before the request so the scroll and footer triggers wait until the success or
		// failure callback clears it.
		mIsLoading = true;
		loadData(HttpRequest.HttpMethod.GET, "user/api/search", params, 1, new CallBack() {

			@Override
			public void onSuccess(MyResponseInfo responseInfo) {
				hideProgressDialog();
				mIsLoading = false;
				// Code 0 means success; any other code only shows the server's message and leaves
				// the lists and paging as they were.
				if (responseInfo.state.getCode() == 0) {
					List<UserEntity> userList = appContext.getGson().fromJson(responseInfo.data, new TypeToken<List<UserEntity>>() {
					}.getType());
					if (userList != null) {
						if (isRefresh) {
							mUserList.clear();
						}
						mPageInfo = responseInfo.pageInfo;
						if (mPageInfo != null) {
							// Page 3 of 5 keeps paging on, and page 5 of 5 sets mNoMore; a
							// response without page info keeps the previous value.
							if (mPageInfo.page < mPageInfo.pageCount) {
								mNoMore = false;
							} else {
								mNoMore = true;
							}
						}

						mUserList.addAll(userList);
						// Only a page load has the footer spinner showing, so only it sends
						// SEARCH_FRIEND to reset the footer.
						if (!isRefresh) {
							mHandler.sendEmptyMessage(SEARCH_FRIEND);
						}
						updateListView();
					}
				} else {
					Toast.makeText(mActivity, responseInfo.state.getMsg(), Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure only clears the loading flag and the dialog; the lists stay unchanged.
				mIsLoading = false;
				hideProgressDialog();

			}
		});
	}

	/**
	 * Created on the activity's thread, so the loads started here and the view updates run on that
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Load-more request: shows the footer spinner and loading text, then searches in the
			// current mode, users by the next page and groups always from page 1.
			case 11105:
				if (mFootView != null) {
					mFootView.findViewById(R.id.root).setVisibility(View.VISIBLE);
					ProgressBar pb = (ProgressBar) mFootView.findViewById(R.id.addmore_progressbar);
					pb.setVisibility(View.VISIBLE);
					TextView more = (TextView) mFootView.findViewById(R.id.footer_text);
					more.setText(mActivity.getString(R.string.add_more_loading));
				}
				if (isGroup) {
					findGroup(mKeyword);
				} else {
					findUser(mKeyword, false);
				}
				break;
			case SEARCH_FRIEND:
				if (mFootView != null) {

					ProgressBar pbar = (ProgressBar) mFootView.findViewById(R.id.addmore_progressbar);
					pbar.setVisibility(View.GONE);
					// With no more pages the footer stays visible with the no-more text; otherwise
					// it is hidden until the next load.
					if (mNoMore) {
						((TextView) mFootView.findViewById(R.id.footer_text)).setText(mActivity.getString(R.string.no_more_data));
					} else {
						mFootView.findViewById(R.id.root).setVisibility(View.GONE);
					}

				}
				break;

			// Reads the shared mNoMore, which only user responses set.
			case SEARCH_GROUP:
				if (mFootView != null) {

					ProgressBar pbar = (ProgressBar) mFootView.findViewById(R.id.addmore_progressbar);
					pbar.setVisibility(View.GONE);
					if (mNoMore) {
						((TextView) mFootView.findViewById(R.id.footer_text)).setText(mActivity.getString(R.string.no_more_data));
					} else {
						mFootView.findViewById(R.id.root).setVisibility(View.GONE);
					}
				}
				baseHideProgressDialog();

				List<TCGroup> groupList = (List<TCGroup>) msg.obj;
				// Group results replace the old list rather than append; a null list keeps the old
				// results but still refreshes the view.
				if (groupList != null) {
					if (mGroupList != null) {
						mGroupList.clear();
					}
					mGroupList.addAll(groupList);
				}
				updateListView();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Set by onScroll to whether the items, footer included, exceed the visible rows; starts true
	 * until the first onScroll call.
	 */
	boolean isFullScreen = true;

	/**
	 * Searches groups through the chat SDK, always for page 1; results and errors are passed to
	 * handlers rather than changing views in the callbacks.
	 */
	private void findGroup(String name) {
		mIsLoading = true;
		int currentPage = 1;
		TCChatManager.getInstance().searchGroup(name, currentPage, new TCGroupListListener() {

			@Override
			public void onError(TCError tcError) {
				// Clears the loading flag and hands the SDK's error message to mBaseHandler with
				// code 3.
				mIsLoading = false;
				Message message = new Message();
				message.what = 3;
				message.obj = tcError.errorMessage;
				mBaseHandler.sendMessage(message);
			}

			@Override
			public void onProgress(int progress) {

			}

			@Override
			public void doComplete() {

			}

			@Override
			public void doComplete(List groupList, TCPageInfo tcPageInfo) {
				// Posts the list to mHandler as SEARCH_GROUP; the page info is not used.
				mIsLoading = false;
				Message message = new Message();
				message.obj = groupList;
				message.what = SEARCH_GROUP;
				mHandler.sendMessage(message);
			}

			@Override
			public void doComplete(List tcOfficialListenerList) {

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// number of rows shown for the current mode; the footer follows them
		int count = isGroup ? mGroupList.size() : mUserList.size();
		// Positions below count are data rows, and position count is the footer.
		if (position < count) {
			if (isGroup) {
				Intent intent = new Intent(mActivity, GroupDetailActivity.class);
				intent.putExtra("groupid", (mGroupList.get(position)).getGroupID());
				mActivity.startActivity(intent);
			} else {
				// A row whose uid equals Common.getUid opens nothing; other users open their
				// homepage by uid.
				if (!(mUserList.get(position)).getUid().equals(Common.getUid(mActivity))) {
					Intent intent = new Intent(mActivity, MyHomepageActivity.class);
					intent.putExtra("userCode", mUserList.get(position).getUid());
					mActivity.startActivity(intent);
				}
			}
		} else if (position == count) {
			// A footer tap loads more under the same flags as the scroll trigger, without the
			// full-screen check.
			if (!mNoMore && !mIsLoading && mFootView != null) {
				Message message = new Message();
				message.what = 11105;
				mHandler.sendMessage(message);
			}
		}
	}
}
