/*
 * Searches the friends, groups and chat sessions available on this device as the user types. On
 * start, it requests the group list from TCChatManager, which arrives asynchronously through
 * mGroupListListener and mHandler, and fetches the friend list over HTTP; both land in mGroupList
 * and mUserList. Every text change runs filterData, which substring-matches nicknames and group
 * names into the filtered lists that back two list views, and asks the SDK for sessions matching
 * the text. Each section is hidden when it has no matches, and the prompt shows only when all
 * three are hidden. Row clicks open a chat or a record detail, and the "more" links pass the
 * current text on to fuller result screens.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;
import com.dravenex.kejigongshe.chat.adapter.ChatRecordsAdapter;
import com.dravenex.kejigongshe.chat.adapter.SearchInLocalFriendAadapter;
import com.dravenex.kejigongshe.chat.adapter.SearchInLocalGroupAdapter;
import com.dravenex.kejigongshe.chat.http.CallBack;
import com.dravenex.kejigongshe.chat.http.MyResponseInfo;
import com.dravenex.kejigongshe.chat.widget.ClearEditText;
import com.dravenex.kejigongshe.chat.widget.LinearLayoutForListView;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cynora.thinkchatsdk.Interface.TCGroupListListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCPageInfo;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchInLocalActivity extends IndexActivity {
    private ClearEditText searchEditText;
    private LinearLayoutForListView groupListView;
    private LinearLayoutForListView friendListView;
    private LinearLayoutForListView sessionListView;
    private TextView friendMore;
    private TextView groupMore;
    private TextView sessionMore;
    /**
     * Source list for friend filtering, refilled in place by a successful friend-list response;
     * empty until that response arrives.
     */
    private List<UserEntity> mUserList = new ArrayList<>();
    private List<UserEntity> filterFriendDateList = new ArrayList<>();  //Filtered list of friends
    /**
     * Source list for group filtering, filled only on the main thread by mHandler.
     */
    private List<TCGroup> mGroupList = new ArrayList<>();
    private List<TCGroup> filterGroupDateList = new ArrayList<>();  //Filtered list of group chats
    /**
     * Session matches for the latest search; session row positions index into this list.
     */
    private List<TCSession> mSessionList = new ArrayList<>();
    /**
     * Latest search text, set by the text watcher and the session click; it is null until the user
     * types and is passed to the "more" screens.
     */
    private String content;
    private ChatRecordsAdapter recordsAdapter;
    private SearchInLocalFriendAadapter friendAadapter;
    private SearchInLocalGroupAdapter groupAadapter;
    private LinearLayout groupLayout;
    private LinearLayout friendLayout;
    private LinearLayout sessionLayout;
    private RelativeLayout promptLayout;
    private TextView cancle;

    @Override
    protected void initView() {
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.search_in_local);
        // Both loads only fill the source lists when they finish and never trigger a filter, so a
        // search typed before they complete matches against whatever has arrived so far.
        getGroupList();
        getFriendList();
        promptLayout = (RelativeLayout) findViewById(R.id.search_rl);
        // The prompt stays visible until a search produces at least one visible section.
        promptLayout.setVisibility(View.VISIBLE);
        groupListView = (LinearLayoutForListView) findViewById(R.id.group_list);
        groupListView.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
            @Override
            public void onItemClicked(View v, Object data, int position) {
                Intent chatIntent = new Intent(mActivity, ChatMainActivity.class);
                // position indexes filterGroupDateList, the same list given to the group adapter;
                // an existing session is looked up by group id with type value 200, where friend
                // rows use 100.
                TCSession session = TCChatManager.getInstance().getSessionByID(
                        filterGroupDateList.get(position).getGroupID(), 200);
                // With no stored session, one is built from the group row so the chat screen still
                // gets an id, name and head image.
                if (session == null) {
                    session = new TCSession();
                    session.setChatType(200);
                    session.setFromId(filterGroupDateList.get(position).getGroupID());
                    session.setSessionName(filterGroupDateList.get(position).getGroupName());
                    session.setSessionHead(filterGroupDateList.get(position).getGroupLogoSmall());
                }
                chatIntent.putExtra("session", session);
                startActivity(chatIntent);
                // Closing the search screen after opening the chat means going back skips the
                // search.
                finish();
            }
        });
        friendListView = (LinearLayoutForListView) findViewById(R.id.friend_list);
        friendListView.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
            @Override
            public void onItemClicked(View v, Object data, int position) {
                Intent chatIntent = new Intent(mActivity, ChatMainActivity.class);
                TCSession session = TCChatManager.getInstance().getSessionByID(
                        filterFriendDateList.get(position).getUid(), 100);
                if (session == null) {
                    session = new TCSession();
                    session.setChatType(100);
                    session.setSessionName(filterFriendDateList.get(position).getNickname());
                    session.setSessionHead(filterFriendDateList.get(position).getHeadsmall());
                    session.setFromId(filterFriendDateList.get(position).getUid());
                }
                chatIntent.putExtra("session", session);
                startActivity(chatIntent);
                finish();
            }
        });
        sessionListView = (LinearLayoutForListView) findViewById(R.id.session_list);
        sessionListView.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
            @Override
            public void onItemClicked(View v, Object data, int position) {
                // The text is re-read at click time and sent with the chosen session and the total
                // match count; this screen stays open, unlike the friend and group clicks.
                content = searchEditText.getText().toString();
                Intent intent = new Intent(mActivity, ChatRecordDetailActivity.class);
                intent.putExtra("content", content);
                intent.putExtra("session", (Serializable) mSessionList.get(position));
                intent.putExtra("count", mSessionList.size());
                startActivity(intent);
            }
        });
        friendLayout = (LinearLayout) findViewById(R.id.friend_ll);
        groupLayout = (LinearLayout) findViewById(R.id.group_ll);
        sessionLayout = (LinearLayout) findViewById(R.id.session_ll);
        searchEditText = (ClearEditText) findViewById(R.id.searh_eidt);
        searchEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                content = s.toString();
                // Every keystroke reruns the whole filter against the in-memory lists.
                filterData(content);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
        friendMore = (TextView) findViewById(R.id.friend_more);
        friendMore.setOnClickListener(this);
        groupMore = (TextView) findViewById(R.id.group_more);
        groupMore.setOnClickListener(this);
        sessionMore = (TextView) findViewById(R.id.session_more);
        sessionMore.setOnClickListener(this);
        cancle = (TextView) findViewById(R.id.cancle_btn);
        cancle.setOnClickListener(this);
        super.initView();
    }

    private void filterData(String filterStr) {
        // Empty text only hides the sections; the filtered lists and adapters keep their old
        // contents until the next non-empty search.
        if (TextUtils.isEmpty(filterStr) || filterStr.equals("")) {
            friendLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
            sessionLayout.setVisibility(View.GONE);
        } else {
            // Cleared before rebuilding so the list holds only matches for the current text.
            filterFriendDateList.clear();
            if (mUserList != null && mUserList.size() > 0) {
                for (UserEntity userEntity : mUserList) {
                    String name = userEntity.getNickname();
                    // Case-sensitive substring test, e.g. "Li" matches "Lily" and "Ali" but not
                    // "lily".
                    if (name.indexOf(filterStr.toString()) != -1) {
                        filterFriendDateList.add(userEntity);
                    }
                }
            }
            filterGroupDateList.clear();
            if (mGroupList != null && mGroupList.size() > 0) {
                filterGroupDateList.clear();
                for (TCGroup tcGroup : mGroupList) {
                    String name = tcGroup.getGroupName();
                    if (name.indexOf(filterStr.toString()) != -1) {
                        filterGroupDateList.add(tcGroup);
                    }
                }
            }
            // A section becomes visible only when at least one item matches.
            if (filterFriendDateList != null && filterFriendDateList.size() >= 1) {
                friendLayout.setVisibility(View.VISIBLE);
                // A later search hands the adapter the new list and the current search text.
                if (friendAadapter == null) {
                    friendAadapter = new SearchInLocalFriendAadapter(mActivity, filterFriendDateList, false, filterStr);
                    friendListView.setAdapter(friendAadapter);
                } else {
                    friendAadapter.updateListView(filterFriendDateList, filterStr);
                    // The adapter is set again on every search as well as updated.
                    friendListView.setAdapter(friendAadapter);
                }
            } else {
                friendLayout.setVisibility(View.GONE);
            }
            if (filterGroupDateList != null && filterGroupDateList.size() >= 1) {
                groupLayout.setVisibility(View.VISIBLE);
                if (groupAadapter == null) {
                    groupAadapter = new SearchInLocalGroupAdapter(mActivity, filterGroupDateList, false, filterStr);
                    groupListView.setAdapter(groupAadapter);
                } else {
                    groupAadapter.updateListView(filterGroupDateList, filterStr);
                    groupListView.setAdapter(groupAadapter);
                }
            } else {
                groupLayout.setVisibility(View.GONE);
            }
            // Session search runs for every non-empty text and sets sessionLayout visibility
            // before the prompt check below reads it.
            getSessionList(filterStr);
        }
        // Runs after all three visibilities are settled; e.g. text "zz" with no friend, group or
        // session matches hides all three and shows the prompt, as does empty text.
        if (friendLayout.getVisibility() == View.GONE && groupLayout.getVisibility() == View.GONE && sessionLayout.getVisibility() == View.GONE) {
            promptLayout.setVisibility(View.VISIBLE);
        } else {
            promptLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Each "more" link forwards the last typed text, which may be null if nothing was typed,
        // and then closes this screen.
        switch (v.getId()) {
            case R.id.cancle_btn:
                finish();
                break;
            case R.id.friend_more:
                Intent intent = new Intent(mActivity, FriendMoreActivity.class);
                intent.putExtra("search", content);
                startActivity(intent);
                finish();
                break;
            case R.id.group_more:
                Intent groupIntent = new Intent(mActivity, GroupMoreActivity.class);
                groupIntent.putExtra("search", content);
                startActivity(groupIntent);
                finish();
                break;
            case R.id.session_more:
                Intent sessionIntent = new Intent(mActivity, ChatRecordActivity.class);
                sessionIntent.putExtra("search", content);
                startActivity(sessionIntent);
                finish();
                break;

        }
        // The base handler still runs for every click, including those that already called finish.
        super.onClick(v);
    }

    /**
     * 获取群组列表
     */
    private void getGroupList() {
        // Returns at once; the result arrives through mGroupListListener.
        TCChatManager.getInstance().getGroupList(mGroupListListener);
    }

    /**
     * 获取好友列表
     */
    private void getFriendList() {
        RequestParams params = new RequestParams();
        // GET with empty parameters; the fourth argument is 1 for this request.
        loadData(HttpRequest.HttpMethod.GET, "user/api/friendList", params
                , 1, new CallBack() {

            @Override
            public void onSuccess(MyResponseInfo responseInfo) {
                // State code 0 means success; the TypeToken keeps the generic List<UserEntity>
                // type for Gson.
                if (responseInfo.state.getCode() == 0) {
                    List<UserEntity> userList = appContext.getGson().fromJson(
                            responseInfo.data, new TypeToken<List<UserEntity>>() {}.getType());
                    // A null parse leaves the previous friend list untouched rather than clearing
                    // it.
                    if (userList != null) {
                        mUserList.clear();
                        mUserList.addAll(userList);
                    }
                } else {
                    // A non-zero state shows the server's message and leaves mUserList as it was.
                    Toast.makeText(mActivity, responseInfo.state.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure only the progress dialog is hidden; mUserList stays as before, so
                // with no earlier data the friend section never appears.
                hideProgressDialog();
            }
        });
    }

    /**
     * Both onError and the list-delivering doComplete post message code 11118 to mHandler; the
     * other callbacks do nothing.
     */
    private TCGroupListListener mGroupListListener = new TCGroupListListener() {

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(TCError error) {
            // This message carries no obj, so the handler sees a null list and takes its local
            // fallback branch.
            mHandler.sendEmptyMessage(11118);
        }

        @Override
        public void doComplete(List fromInternetGroupList) {
            // arg1 is set here but the handler does not read it.
            Message message = new Message();
            message.obj = fromInternetGroupList;
            message.arg1 = 1;
            message.what = 11118;
            mHandler.sendMessage(message);
        }

        @Override
        public void doComplete() {

        }

        @Override
        public void doComplete(List list, TCPageInfo pageInfo) {

        }

    };
    /**
     * Handler() binds to the Looper of the thread that creates it, so the group list is changed on
     * that thread instead of inside the SDK callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11118:
                    // Unchecked cast of the raw list passed to doComplete; null when the message
                    // came from onError.
                    List<TCGroup> groupList = (List<TCGroup>) msg.obj;
                    // A non-empty result replaces the whole source list.
                    if (groupList != null && groupList.size() != 0) {
                        if (mGroupList != null) {
                            mGroupList.clear();
                        }
                        mGroupList.addAll(groupList);
                    } else {
                        // Fall back to the locally stored group list
                        if (mGroupList.size() == 0) {
                            // The local query runs only when nothing is loaded yet, so an error or
                            // empty result after an earlier load keeps the groups already held.
                            groupList = TCChatManager.getInstance().queryGroupList(200);
                        }
                        if (groupList != null) {
                            mGroupList.addAll(groupList);
                        }
                    }

                    break;

                default:
                    break;
            }
        }

    };

    /**
     * 获取聊天记录
     */
    private void getSessionList(String content) {
        // The SDK does the session matching itself from the search text; this method only shows or
        // hides the section.
        List<TCSession> sList = TCChatManager.getInstance().getSessionList(content);
        if (sList != null && sList.size() > 0) {
            sessionLayout.setVisibility(View.VISIBLE);
            // Refilled in place because the adapter was built around this list and session clicks
            // index into it.
            mSessionList.clear();
            mSessionList.addAll(sList);
            if (recordsAdapter != null) {
                recordsAdapter.updateListView(mSessionList, content);
                sessionListView.setAdapter(recordsAdapter);
            } else {
                // Built around mSessionList. Later searches refill that list and hand the
                // adapter the current text.
                recordsAdapter = new ChatRecordsAdapter(mActivity, mSessionList,
                        false, content, true);
                sessionListView.setAdapter(recordsAdapter);
            }
        } else {
            // With no match the section is hidden, but mSessionList keeps the previous results;
            // its rows cannot be clicked while hidden.
            sessionLayout.setVisibility(View.GONE);
        }
    }


}
