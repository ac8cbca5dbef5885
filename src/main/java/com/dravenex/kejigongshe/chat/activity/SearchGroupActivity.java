/*
 * Searches chat groups by name inside a fragment and pages through the results. The search key
 * stores the trimmed keyword and calls findGroup for page one; findGroup asks TCChatManager for
 * one page, and its listener turns each reply into a Handler message. The Handler then replaces or
 * extends mGroupList and refreshes the list and its footer. Paging state lives in mPageInfo,
 * mNoMore and mIsLoading, which gate both the scroll trigger and the footer-click trigger for the
 * next page. Tapping a group opens a join screen or a detail screen depending on membership.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.adapter.GroupAdapter;
import com.dravenex.kejigongshe.chat.widget.ClearEditText;
import com.dravenex.kejigongshe.pager.base.BaseFragment;
import com.cynora.thinkchatsdk.Interface.TCGroupListListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCPageInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupActivity extends BaseFragment implements
        AdapterView.OnItemClickListener {
    private View view;

    /**
     * Footer row holding a progress bar and a status text. It is created in updateListView, so it
     * stays null until the first search result has been shown.
     */
    private LinearLayout mFootView;
    private LinearLayout searchNoResult;
    private RelativeLayout searchRelativeLayout;
    private String mKeyword = "";
    private ClearEditText searchEditText;
    private ListView mListView;
    /**
     * Backing list handed to GroupAdapter. A new search clears and refills it, and a next-page
     * reply appends to it.
     */
    private List<TCGroup> mGroupList = new ArrayList<TCGroup>();
    private GroupAdapter mAdapter;
    /**
     * Page info from the last accepted reply; findGroup reads currentPage from it to work out the
     * next page number.
     */
    private TCPageInfo mPageInfo;
    /**
     * When true, neither scrolling to the end nor tapping the footer starts another page request.
     */
    private boolean mNoMore;
    /**
     * Set when a request starts and cleared by either callback, so the scroll and footer triggers
     * start at most one request at a time.
     */
    private boolean mIsLoading = false;
    /**
     * Counts submitted searches, so replies to requests made for an earlier search are ignored.
     */
    private volatile int mSearchSeq = 0;
    protected static final int SEARCH_GROUP = 10001;

    @Override
    public View initViews() {
        view = View.inflate(mActivity, R.layout.fragmnet_search_group, null);
        searchNoResult = (LinearLayout) view.findViewById(R.id.search_no_result_rl);
        searchRelativeLayout = (RelativeLayout) view.findViewById(R.id.search_rl);
        searchEditText = (ClearEditText) view.findViewById(R.id.name);
        searchEditText.setOnEditorActionListener(mEditActionLister);
        mListView = (ListView) view.findViewById(R.id.search_list);
        mListView.setCacheColorHint(0);
        mListView.setOnItemClickListener(this);

        mListView.setFooterDividersEnabled(false);
        mListView.setHeaderDividersEnabled(false);
        mListView.setSelector(mActivity.getResources().getDrawable(R.drawable.transparent_selector));

        // Loads the next page once scrolling stops with the last position visible. getCount
        // includes the footer, so the check passes when the footer row comes into view.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (view.getLastVisiblePosition() == view.getCount() - 1
                                && !mNoMore && !mIsLoading) {
                            Message message = new Message();
                            message.what = 11105; // load next page
                            message.obj = mFootView;
                            // The footer goes along as msg.obj so the handler can switch its text
                            // to the loading prompt.
                            mHandler.sendMessage(message);
                        }
                        break;
                    default:
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

        });
        return view;
    }

    private TextView.OnEditorActionListener mEditActionLister = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = false;
            // Reacts only to the IME search action while the field is visible; a false return
            // leaves the event to default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    && searchEditText.getVisibility() == View.VISIBLE) {
                hideSoftKeyboard(v);
                mKeyword = searchEditText.getText().toString().trim();
                // A blank or whitespace-only keyword shows a prompt built from two strings, and no
                // request is sent.
                if (TextUtils.isEmpty(mKeyword)) {
                    String prompt = mActivity.getString(
                            R.string.please_input)
                            + mActivity
                            .getString(R.string.input_group_name);
                    Toast.makeText(mActivity, prompt,
                            Toast.LENGTH_LONG).show();
                } else {
                    Message message = new Message();
                    message.obj = mActivity.getString(R.string.add_more_loading);
                    message.what = 11112;
                    mHandler.sendMessage(message);
                    // Bumped before findGroup so that the sequence captured there belongs to this
                    // search and success replies from earlier searches are dropped.
                    mSearchSeq++;
                    findGroup(501, mKeyword);
                    result = true;
                }
            }
            return result;
        }
    };

    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    // loadType: 501 = first search, 502 = refresh, 503 = next page
    private void findGroup(final int loadType, final String name) {
        // Set before the request; doComplete with page info and onError both clear it.
        mIsLoading = true;
        int currentPage = 1;
        switch (loadType) {
            case 502:
            case 501:
                currentPage = 1;
                break;
            // The next page is currentPage + 1 from the last reply. With no page info yet, the
            // request stays on page 1.
            case 503:
                if (mPageInfo != null) {
                    currentPage = mPageInfo.currentPage + 1;
                    if (currentPage < mPageInfo.totalPage) {
                        mNoMore = false;
                    } else {
                        mNoMore = true;
                        break;
                    }
                }
                break;
        }
        // Captured as finals so the anonymous listener can compare them when the reply arrives.
        final int page = currentPage;
        final int seq = mSearchSeq;
        TCChatManager.getInstance().searchGroup(name, currentPage, new TCGroupListListener() {
            @Override
            public void doComplete(List groupList, TCPageInfo pageInfo) {
                // A reply whose captured sequence no longer matches belongs to an older search, so
                // state and list are left untouched.
                if (seq != mSearchSeq) {
                    return;
                }
                mIsLoading = false;
                mPageInfo = pageInfo;
                // Example: page 2 with totalPage 5 gives 2 < 5, so mNoMore is false; page 5 of 5,
                // or missing page info, sets it true.
                if(mPageInfo != null && page < mPageInfo.totalPage){
                    mNoMore = false;
                }
                else{
                    mNoMore = true;
                }
                Message message = new Message();
                message.obj = groupList;
                // The load type picks the handler message: 501 replaces the list (11113), 503
                // appends to it (11106), 502 uses 11118.
                switch (loadType) {
                    case 501:
                        message.what = 11113;
                        break;
                    case 503:
                        message.what = 11106;
                        break;
                    case 502:
                        message.what = 11118;
                        break;
                    default:
                        break;
                }
                mHandler.sendMessage(message);
            }

            @Override
            public void doComplete() {

            }

            @Override
            public void doComplete(List groupList) {

            }

            // Sends the load type's message without a list, so the handler keeps its current items
            // while refreshing the footer, then sends message 3 carrying the error text for a
            // toast. No sequence check is made here.
            @Override
            public void onError(TCError error) {
                mIsLoading = false;
                switch (loadType) {
                    case 501:
                        mHandler.sendEmptyMessage(11113);
                        break;
                    case 503:
                        mHandler.sendEmptyMessage(11106);
                    case 502:
                        mHandler.sendEmptyMessage(11118);
                        break;
                    default:
                        break;
                }
                Message message = new Message();
                message.what = 3;
                message.obj = error.errorMessage;
                mHandler.sendMessage(message);
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * Created during field initialisation, so it runs on the looper of the thread that builds the
     * fragment; every list and footer change happens in handleMessage.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: // 获取网络数据失败
                    String error_Detail = (String) msg.obj;
                    Toast.makeText(mActivity, error_Detail, Toast.LENGTH_LONG)
                            .show();
                    break;
                case 11105: // 请求更多数据
                    // Shows the loading text in the footer, then requests the next page for the
                    // stored keyword.
                    LinearLayout footView = (LinearLayout) msg.obj;
                    TextView more = (TextView) footView
                            .findViewById(R.id.hometab_footer_text);
                    more.setText(mActivity.getString(R.string.add_more_loading));
                    findGroup(503, mKeyword);
                    break;
                case 11106: // 显示加载更多
                    // Hides the footer's progress bar and resets its text.
                    if (mFootView != null) {
                        ProgressBar addMorePB = (ProgressBar) mFootView
                                .findViewById(R.id.hometab_addmore_progressbar);
                        addMorePB.setVisibility(View.GONE);
                        TextView moreView = (TextView) mFootView
                                .findViewById(R.id.hometab_footer_text);
                        moreView.setText(R.string.add_more);
                    }
                    // The final footer text follows mNoMore as set by the reply.
                    if (mNoMore) {
                        ((TextView) mFootView
                                .findViewById(R.id.hometab_footer_text))
                                .setText(mActivity.getString(R.string.no_more_data));
                    } else {
                        ((TextView) mFootView
                                .findViewById(R.id.hometab_footer_text))
                                .setText(mActivity.getString(R.string.add_more));
                    }
                    // A null list, as sent by the error path, leaves the items unchanged; the
                    // adapter is still notified.
                    List<TCGroup> moreList = (List<TCGroup>) msg.obj;
                    if (moreList != null) {
                        mGroupList.addAll(moreList);
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                // Replaces the contents only when a list came back, then rebuilds the list view
                // around mGroupList.
                case 11113: {
                    List<TCGroup> groupList = (List<TCGroup>) msg.obj;
                    if (groupList != null) {
                        if (mGroupList != null) {
                            mGroupList.clear();
                        }
                        mGroupList.addAll(groupList);
                    }
                    updateListView();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Shows either the list or the no-result panel and hides the search panel in both cases. It
     * then sets mNoMore and the footer text and attaches a fresh adapter.
     */
    private void updateListView() {
        if (mGroupList.size() <= 0) {
            mListView.setVisibility(View.GONE);
            searchNoResult.setVisibility(View.VISIBLE);
            searchRelativeLayout.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            searchNoResult.setVisibility(View.GONE);
            searchRelativeLayout.setVisibility(View.GONE);
        }

        // Example: currentPage 1 and totalPage 1 give 2 <= 1, false, so mNoMore becomes true; with
        // totalPage 3 it becomes false. This overrides the value set in doComplete.
        if (mPageInfo != null) {
            int currentPage = mPageInfo.currentPage + 1;
            if (currentPage <= mPageInfo.totalPage) {
                mNoMore = false;
            } else {
                mNoMore = true;
            }
        }
        // Each call builds a new adapter over the same list object, so later appends show through
        // notifyDataSetChanged.
        mAdapter = new GroupAdapter(mActivity, mGroupList);
        // The footer is inflated and added only on the first call; later calls only update its
        // text.
        if (mListView.getFooterViewsCount() == 0) {
            mFootView = (LinearLayout) LayoutInflater.from(mActivity).inflate(
                    R.layout.hometab_listview_footer, null);
            ProgressBar pb = (ProgressBar) mFootView
                    .findViewById(R.id.hometab_addmore_progressbar);
            pb.setVisibility(View.GONE);
            mListView.addFooterView(mFootView);
            if (mNoMore) {
                ((TextView) mFootView.findViewById(R.id.hometab_footer_text))
                        .setText(mActivity.getString(R.string.no_more_data));
            } else {
                ((TextView) mFootView.findViewById(R.id.hometab_footer_text))
                        .setText(mActivity.getString(R.string.add_more));
            }
        } else {
            if (mNoMore) {
                ((TextView) mFootView.findViewById(R.id.hometab_footer_text))
                        .setText(mActivity.getString(R.string.no_more_data));
            } else {
                ((TextView) mFootView.findViewById(R.id.hometab_footer_text))
                        .setText(mActivity.getString(R.string.add_more));
            }
        }
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions below the list size are groups. No header is added, so the footer's position
        // equals the list size.
        if (position < mGroupList.size()) {
            Intent intent = new Intent();
            // A join flag of 0 opens the join screen; any other value opens the group details.
            // Both receive the group ID under "groupid".
            if (mGroupList.get(position).getGroupIsJoin() == 0) {
                intent.putExtra("groupid", mGroupList.get(position).getGroupID());
                intent.setClass(mActivity, JoinGroupActivity.class);
            } else {
                intent.putExtra("groupid", mGroupList.get(position).getGroupID());
                intent.setClass(mActivity, GroupDetailActivity.class);
            }
            mActivity.startActivity(intent);

        } else if (position == mGroupList.size() && !mNoMore && !mIsLoading) {
            if (mFootView != null) {
                Message message = new Message();
                message.what = 11105;
                message.obj = mFootView;
                mHandler.sendMessage(message);
            }
        }
    }
}
