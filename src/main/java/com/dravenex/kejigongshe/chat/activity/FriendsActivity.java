/*
 * Shows the user's friend list or a group's member list, lets the user tick rows, and either
 * invites the ticked friends into the group or removes the ticked members from it, depending on
 * the "isDelete" extra. Loading starts from the pull-to-refresh container: onChangeState fetches
 * either the friend list over HTTP or the group members through TCChatManager, and the results
 * flow into mUserList or mGroupUserList. Already-joined users and the group creator are filtered
 * out before updateListView hands the data to a FriendAdapter. A search header filters rows by
 * name or pinyin, and a vertical letter strip jumps the list to a section through mSortKeyMap. SDK
 * callbacks report back through mHandler or the base handler so that UI changes run on the main
 * looper. Broadcasts can reload the list, recount ticked rows, or replace the joined-user ids.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.MyHomepageActivity;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;
import com.dravenex.kejigongshe.chat.adapter.FriendAdapter;
import com.dravenex.kejigongshe.chat.base.FeatureFunction;
import com.dravenex.kejigongshe.chat.http.CallBack;
import com.dravenex.kejigongshe.chat.http.MyResponseInfo;
import com.dravenex.kejigongshe.chat.utils.CharacterParser;
import com.dravenex.kejigongshe.chat.utils.FriendComparator;
import com.dravenex.kejigongshe.chat.widget.ClearEditText;
import com.dravenex.kejigongshe.chat.widget.MyPullToRefreshListView;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.Interface.TCMenberListListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCPageInfo;
import com.cynora.thinkchatsdk.entity.TCUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 通讯录
 */
public class FriendsActivity extends IndexActivity implements
        MyPullToRefreshListView.OnChangeStateListener, View.OnTouchListener,
        AdapterView.OnItemClickListener {
    /**
     * Action this activity listens for; its "groupid" and "uids" extras replace mJoinUids when the
     * group matches.
     */
    public static final String ACTION_REFRESH_JOIN_UIDS = "com.cynora.thinkchat.intent.action.ACTION_REFRESH_JOIN_UIDS";
    /**
     * The "what" codes below are private message codes for mHandler, each handled by one case of
     * handleMessage.
     */
    public static final int INVITE_USER_SUCCESS = 69905;
    protected static final int KICK_MENBER_SUCCESS = 835;
    private static final int GET_MENBER_LIST = 834;
    /**
     * True while a friend or member request is in flight, so a second refresh state only closes
     * the indicator instead of sending another request.
     */
    private boolean mIsRefreshing = false;
    private MyPullToRefreshListView mContainer;
    private ListView mListView;
    private FriendAdapter mAdapter;
    private TextView mRefreshViewLastUpdated;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * Friends loaded from the server, with joined users removed; used when isDelete is false.
     */
    private List<UserEntity> mUserList = new ArrayList<UserEntity>();
    /**
     * Group members from the chat SDK, with joined users and the creator removed; used when
     * isDelete is true.
     */
    private List<TCUser> mGroupUserList = new ArrayList<TCUser>();
    /**
     * Adapter positions of ticked rows, rebuilt by setRightTitle and used by onClick to pick ids
     * from mUserList or mGroupUserList.
     */
    private List<Integer> listItemID = new ArrayList<Integer>();
    /**
     * Filled from the "groupid" extra in initView, which yields null when the extra is absent.
     */
    private String mGroupID = "";// 群ID
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private FriendComparator pinyinComparator;
    /**
     * One shared instance, so onTouch can cancel a pending hide with removeCallbacks before
     * posting it again.
     */
    private RemoveWindow mRemoveWindow = new RemoveWindow();
    private TextView mDialogText;
    private LinearLayout mLinearLayout;
    private WindowManager mWindowManager;
    // #,A,...,Z 最前面有一个#字符
    private static String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z"};

    /**
     * Always 27, the number of index letters; onTouch divides the strip height by it.
     */
    private int mLettersLength = LETTERS.length;
    /**
     * Maps an index letter to the list position where that section starts; taken from the adapter
     * after each data update.
     */
    private HashMap<String, Integer> mSortKeyMap = new HashMap<String, Integer>();

    private Boolean isShowCheck = false;// 是否显示多选框
    private Boolean isDelete = false;// 是否删除
    private ClearEditText mClearEditText;
    private String creatorId = "";// 群主id
    /**
     * Ids of users already in the group; they are removed from loaded lists so they cannot be
     * picked again.
     */
    private List<String> mJoinUids = new ArrayList<String>();

    /**
     * Registers the receiver, reads the mode extras, sets the title bar and builds the views;
     * setupViews is last because it starts the first load, which reads the fields set here.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_friends);
        IntentFilter filter = new IntentFilter();
        // 刷新好友列表
        filter.addAction("com.dravenex.kejigongshe.action.REFRESH_FRIEND_ACTION");
        // 刷新当前选中好友人数到标题栏
        filter.addAction("com.dravenex.kejigongshe.action.REFRESH_FRIEND_CHECK_TOTAL");
        filter.addAction(ACTION_REFRESH_JOIN_UIDS);
        // Set so onDestroy only unregisters a receiver that was actually registered.
        mIsRegisterReceiver = true;
        mActivity.registerReceiver(mReceiver, filter);
        // "isShowCheck" turns on checkboxes and the right-hand button; "isDelete" chooses member
        // removal over friend invitation.
        isShowCheck = getIntent().getBooleanExtra("isShowCheck", false);
        mGroupID = getIntent().getStringExtra("groupid");
        isDelete = getIntent().getBooleanExtra("isDelete", false);
        creatorId = getIntent().getStringExtra("creatorId");
        // 已经加入改群的用户
        String uids = getIntent().getStringExtra("uids");
        // The extra is a comma-separated id list, e.g. "12,34" becomes ["12", "34"]; wrapping in a
        // new ArrayList lets the list be cleared or changed later.
        if (!TextUtils.isEmpty(uids)) {
            mJoinUids = new ArrayList<String>(Arrays.asList(uids.split(",")));
        }
        if (mJoinUids == null) {
            mJoinUids = new ArrayList<String>();
        }

        setTitleContent(R.drawable.back_icon, 0, mActivity
                .getString(R.string.contact));
        // The right-hand button text only changes in checkbox mode; its click listener is set in
        // every mode, and onClick refuses to act while nothing is ticked.
        if (isShowCheck) {
            if (isDelete) {
                setRightText(0, "删除", "群成员");
            } else {
                setRightText(0, getResources().getString(R.string.ok), "选择好友");
            }
        }
        findViewById(R.id.right_text_btn).setOnClickListener(this);
        setupViews();

    }

    /**
     * Wires the pull-to-refresh list, the search header, the letter strip and the floating letter
     * overlay, then starts the first load.
     */
    void setupViews() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new FriendComparator();
        mContainer = (MyPullToRefreshListView) findViewById(R.id.container);
        mContainer.setOnChangeStateListener(this);
        mRefreshViewLastUpdated = (TextView) findViewById(R.id.pull_to_refresh_time);
        mListView = mContainer.getList();
        mListView.setCacheColorHint(0);
        mListView.setSelector(mActivity.getResources().getDrawable(
                R.drawable.transparent_selector));
        mListView.setOnItemClickListener(this);
        mListView.setFooterDividersEnabled(false);
        // The search header is only inflated here; updateListView adds it to the list once, and
        // that is why onItemClick subtracts one from the position.
        mListHeaderView = LayoutInflater.from(mActivity).inflate(
                R.layout.search_header_layout, null);
        mClearEditText = (ClearEditText) mListHeaderView
                .findViewById(R.id.filter_edit);
        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {
            // Each keystroke refilters the rows; an empty box restores the full list.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        /**
         * 显示汉字首字母及位置
         */
        mWindowManager = (WindowManager) mActivity.getSystemService(Context
                .WINDOW_SERVICE);
        mLinearLayout = (LinearLayout) findViewById(R.id.ll_indicator);
        LayoutInflater inflate = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Builds one TextView per letter; height 0 with weight 1 shares the strip's height equally
        // among the 27 letters, which matches the slot math in onTouch.
        for (int i = 0; i < LETTERS.length; i++) {
            View view = inflate.inflate(R.layout.textview_key, null);
            TextView key = (TextView) view.findViewById(R.id.key);
            key.setText(LETTERS[i]);
            key.setTextSize(10f);
            key.setTextColor(mActivity.getResources().getColor(
                    R.color.content_gray_color));
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1));
            int padding = FeatureFunction.dip2px(mActivity, 3);
            view.setPadding(padding, 0, padding, 0);
            mLinearLayout.addView(view);
        }
        // The strip handles its own touches; onTouch maps a finger position to a letter.
        mLinearLayout.setOnTouchListener(this);
        // Big letter shown in the middle of the screen while the strip is touched; it starts
        // hidden.
        mDialogText = (TextView) inflate.inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        // The overlay window is added in a posted Runnable, so it joins the window manager on a
        // later pass of the main loop instead of during setup; not focusable or touchable, so it
        // never takes input from the list.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
                mWindowManager.addView(mDialogText, lp);
            }
        });
        mListView.setHeaderDividersEnabled(false);

        // Starts the first load through the container, the same call the refresh broadcast makes.
        mContainer.clickrefresh();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the letter overlay so it does not stay visible over other screens.
        removeWindow();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and detaches the overlay window; getParent() is checked because
        // the overlay is only attached once the posted Runnable has run.
        if (mIsRegisterReceiver && mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (mDialogText != null && mDialogText.getParent() != null) {
            mWindowManager.removeView(mDialogText);
        }
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.right_text_btn:
                // With no ticked rows, a toast asks the user to pick someone and no request is
                // sent.
                if (listItemID.size() < 1) {
                    Toast.makeText(mActivity, "请选择用户", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Asks the base handler to show a progress dialog with the sending text before
                    // the request goes out.
                    Message message = new Message();
                    message.obj = mActivity.getString(R.string.send_loading);
                    // 显示进度框
                    message.what = 6;
                    mBaseHandler.sendMessage(message);
                    // Joins the ticked ids with commas, e.g. ticked positions [0, 2] holding uids
                    // "5" and "9" give "5,9"; member ids come from mGroupUserList, friend ids from
                    // mUserList.
                    String ids = "";
                    for (int i = 0; i < listItemID.size(); i++) {
                        if (isDelete) {
                            ids += mGroupUserList.get(listItemID.get(i))
                                    .getUserID();
                        } else {
                            ids += mUserList.get(listItemID.get(i)).getUid();
                        }
                        // 不是最后一位
                        if (i != listItemID.size() - 1) {
                            ids += ",";
                        }
                    }
                    // The request runs asynchronously; the selection and title count are reset
                    // right away, not when the server answers.
                    if (isDelete) {
                        kickMenber(ids);
                    } else {
                        inviteUser(ids);
                    }
                    listItemID.clear();
                    if (isDelete) {
                        setRightText(0, "删除", "");
                    } else {
                        setRightText(0, "确定", "");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Recounts ticked rows from the adapter's mChecked flags and shows the count on the right
     * button, e.g. flags [true, false, true] give listItemID [0, 2] and "确定(2)", or "删除(2)" in
     * delete mode.
     */
    private void setRightTitle() {
        listItemID.clear();
        for (int i = 0; i < mAdapter.mChecked.size(); i++) {
            if (mAdapter.mChecked.get(i)) {
                listItemID.add(i);
            }
        }
        if (isDelete) {
            if (listItemID.size() > 0) {
                setRightText(0, "删除(" + listItemID.size() + ")", "");
            } else {
                setRightText(0, "删除", "");
            }
        } else {
            if (listItemID.size() > 0) {
                setRightText(0, "确定(" + listItemID.size() + ")", "");
            } else {
                setRightText(0, "确定", "");
            }
        }
    }

    /**
     * 邀请好友
     */
    private void inviteUser(String uid) {
        // Sends the comma-separated uids to the chat SDK as invitees of mGroupID; on success
        // mHandler closes the screen, on error the message text goes to the base handler.
        TCChatManager.getInstance().inviteAddGroup(mGroupID, uid,
                new TCBaseListener() {

                    @Override
                    public void onProgress(int progress) {
                    }

                    // Completion is passed to mHandler, so the toast and finish run on the main
                    // thread.
                    @Override
                    public void doComplete() {
                        Message message = new Message();
                        message.what = INVITE_USER_SUCCESS;
                        mHandler.sendMessage(message);
                    }

                    // Code 3 on the base handler carries the SDK error text as msg.obj.
                    @Override
                    public void onError(TCError errorInfo) {
                        Message message = new Message();
                        // 请求失败
                        message.what = 3;
                        message.obj = errorInfo.errorMessage;
                        mBaseHandler.sendMessage(message);
                    }
                });
    }

    /**
     * 踢出成员
     */
    private void kickMenber(String uid) {
        // Removes the comma-separated uids from mGroupID through the chat SDK; success broadcasts
        // the group change and then lets mHandler close the screen.
        TCChatManager.getInstance().kickGroupMenber(mGroupID, uid,
                new TCBaseListener() {

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void doComplete() {
                        // 群成员变化
                        Intent intent = new Intent(
                                "com.dravenex.kejigongshe.action.ACTION_AGREE_ADD_GROUP");
                        intent.putExtra("id", mGroupID);
                        // Tells other screens that the group's members changed, tagged with the
                        // group id, before this screen closes.
                        mActivity.sendBroadcast(intent);
                        Message message = new Message();
                        message.what = KICK_MENBER_SUCCESS;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onError(TCError errorInfo) {
                        Message message = new Message();
                        // 请求失败
                        message.what = 3;
                        message.obj = errorInfo.errorMessage;
                        mBaseHandler.sendMessage(message);
                    }
                });
    }

    @Override
    public void onChangeState(MyPullToRefreshListView container, int state) {
        // Updates the "last updated" label on every state change, not only when a load starts.
        mRefreshViewLastUpdated.setText((FeatureFunction.getRefreshTime()));
        switch (state) {
            // Only state 3 triggers a load; other states only refresh the time label.
            case 3:
                // A request is already running, so the indicator is closed instead of stacking a
                // second request.
                if (mIsRefreshing) {
                    mContainer.onRefreshComplete();
                } else if (isDelete) {
                    mIsRefreshing = true;
                    getMenberList();
                } else {
                    mIsRefreshing = true;
                    getFriendList(true);
                }
                break;
        }
    }

    /**
     * Rebuilds the list from mUserList or mGroupUserList: the first call creates the adapter and
     * adds the search header, later calls swap the adapter's data and notify it; mSortKeyMap is
     * reread every time so the letter strip matches the rows shown.
     */
    @SuppressWarnings("unchecked")
    private void updateListView() {
        if (isDelete) {
            if (mAdapter != null) {
                if (mGroupUserList != null) {
                    for (int i = 0; i < mGroupUserList.size(); i++) {
                        // The group creator is not listed in delete mode, so the owner cannot be
                        // picked for removal.
                        if (creatorId.equals(mGroupUserList.get(i).getUserID())) {
                            mGroupUserList.remove(i);
                        }
                    }
                    mAdapter.setGroupData(mGroupUserList);
                    mSortKeyMap = mAdapter.getSortKey();
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                if (mGroupUserList != null) {
                    // The header is added only once; a later call with an adapter present goes
                    // through the branch above and never adds it again.
                    if (mListView.getHeaderViewsCount() == 0) {
                        mListView.addHeaderView(mListHeaderView);
                    }
                    for (int i = 0; i < mGroupUserList.size(); i++) {
                        if (creatorId.equals(mGroupUserList.get(i).getUserID())) {
                            mGroupUserList.remove(i);
                        }
                    }
                    // The true flag and creatorId tell FriendAdapter it holds group members rather
                    // than friends.
                    mAdapter = new FriendAdapter(mActivity, mGroupUserList,
                            true, creatorId);
                    mAdapter.setIsShowCheckBox(isShowCheck);
                    mSortKeyMap = mAdapter.getSortKey();
                    mListView.setVisibility(View.VISIBLE);
                    mListView.setAdapter(mAdapter);
                }
            }
        } else {
            if (mAdapter != null) {
                if (mUserList != null) {
                    // Friends already in the group are taken out here too, so ids added to
                    // mJoinUids by the broadcast after loading also drop out on the next update.
                    for (int i = 0; i < mUserList.size(); i++) {
                        if (mJoinUids.contains(mUserList.get(i).getUid())) {
                            mUserList.remove(i);
                        }
                    }
                    mAdapter.setData(mUserList);
                    mSortKeyMap = mAdapter.getSortKey();
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                if (mUserList != null) {
                    for (int i = 0; i < mUserList.size(); i++) {
                        if (mJoinUids.contains(mUserList.get(i).getUid())) {
                            mUserList.remove(i);
                        }
                    }
                    if (mListView.getHeaderViewsCount() == 0) {
                        mListView.addHeaderView(mListHeaderView);
                    }
                    mListView.setVisibility(View.VISIBLE);
                    // The false flag selects the friend-list layout of FriendAdapter.
                    mAdapter = new FriendAdapter(mActivity, mUserList, false);
                    mAdapter.setIsShowCheckBox(isShowCheck);
                    mSortKeyMap = mAdapter.getSortKey();
                    mListView.setAdapter(mAdapter);
                }
            }
        }
    }

    /**
     * Maps the finger to a letter by dividing the strip into equal slots, e.g. height 540 gives
     * slot height 540 / 27 = 20, and y = 95 gives index 95 / 20 = 4, which is "D".
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int height = v.getHeight();
        int alphaHeight = (int) (height / mLettersLength);
        int fingerY = (int) event.getY();
        int selectIndex = (int) (fingerY / alphaHeight);
        // A finger above or below the strip gives an index outside 0..26 and just hides the
        // overlay.
        if (selectIndex >= 0 && selectIndex <= mLettersLength - 1) {
            int action = event.getAction();
            switch (action) {
                // Lifting the finger clears the strip highlight and hides the overlay through the
                // shared RemoveWindow Runnable.
                case MotionEvent.ACTION_UP:
                    mLinearLayout.setBackgroundResource(android.R.color.transparent);
                    mHandler.removeCallbacks(mRemoveWindow);
                    mHandler.post(mRemoveWindow);
                    break;
                // Down and move both jump to the letter under the finger, so sliding along the
                // strip scrolls the list as it goes.
                case MotionEvent.ACTION_DOWN:
                    String key = LETTERS[selectIndex];
                    findLocation(key);
                    break;
                case MotionEvent.ACTION_MOVE:
                    key = LETTERS[selectIndex];
                    findLocation(key);
                    break;
                default:
                    break;
            }

        } else {
            mLinearLayout.setBackgroundResource(android.R.color.transparent);
            mHandler.removeCallbacks(mRemoveWindow);
            mHandler.post(mRemoveWindow);

        }
        // Returning true keeps the touch stream, so the strip gets later MOVE and UP events.
        return true;
    }

    /**
     * Highlights the strip, shows the letter in the overlay, and scrolls only when the current
     * data has a section for that letter; otherwise the list stays where it is.
     */
    private void findLocation(String key) {
        mLinearLayout.setBackgroundResource(android.R.color.darker_gray);
        mDialogText.setVisibility(View.VISIBLE);
        mDialogText.setText(key);
        if (mSortKeyMap.containsKey(key)) {
            int position = mSortKeyMap.get(key);
            mListView.setSelection(position);
        }

    }

    /**
     * Hides the overlay when posted to mHandler from onTouch.
     */
    private final class RemoveWindow implements Runnable {

        @Override
        public void run() {
            removeWindow();

        }

    }

    /**
     * Only hides the overlay; the window stays attached until onDestroy removes it.
     */
    private void removeWindow() {
        mDialogText.setVisibility(View.INVISIBLE);
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        // Filtered rows go to the adapter's update methods; mUserList and mGroupUserList stay
        // unchanged, so clearing the box brings back every row.
        List<UserEntity> filterDateList = new ArrayList<UserEntity>();
        List<TCUser> filterGroupDateList = new ArrayList<TCUser>();

        // An empty filter passes the full list back to the adapter.
        if (TextUtils.isEmpty(filterStr)) {
            if (isDelete) {
                filterGroupDateList = mGroupUserList;
                mAdapter.updateGroupListView(filterGroupDateList);
            } else {
                filterDateList = mUserList;
                mAdapter.updateListView(filterDateList);
            }
        } else {
            if (isDelete) {
                filterDateList.clear();
                for (TCUser sortModel : mGroupUserList) {
                    // A row matches when its name contains the text or its pinyin from
                    // CharacterParser starts with it, e.g. "zh" matches a name whose pinyin begins
                    // with "zh"; the match is case-sensitive.
                    String name = sortModel.getName();
                    if (name.indexOf(filterStr.toString()) != -1
                            || characterParser.getSelling(name).startsWith(
                            filterStr.toString())) {
                        filterGroupDateList.add(sortModel);
                    }
                    mAdapter.updateGroupListView(filterGroupDateList);
                }
            } else {
                filterDateList.clear();
                for (UserEntity sortModel : mUserList) {
                    String name = sortModel.getNickname();
                    if (name.indexOf(filterStr.toString()) != -1
                            || characterParser.getSelling(name).startsWith(
                            filterStr.toString())) {
                        filterDateList.add(sortModel);
                    }
                }
                // 根据a-z进行排序
                Collections.sort(filterDateList, pinyinComparator);
                // Friend matches are sorted by pinyin before display; member matches keep their
                // original order.
                mAdapter.updateListView(filterDateList);
            }
        }

    }

    /**
     * Opens MyHomepageActivity for the tapped user, passing the member's user id or the friend's
     * uid as "userCode".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Position 0 is the search header view added to the list. Every other position is shifted
        // down by one to index the rows the adapter shows.
        if (position != 0) {
            position = position - 1;
            Intent intent = new Intent(mActivity, MyHomepageActivity.class);
            if (isDelete) {
                intent.putExtra("userCode", ((TCUser) mAdapter.getItem(position))
                        .getUserID());
            } else {
                intent.putExtra("userCode", ((UserEntity) mAdapter.getItem(position)).getUid());
            }
            startActivity(intent);
        }
    }

    /**
     * 获取好友列表
     */
    private void getFriendList(boolean isRefresh) {
        // Fetches friends with a GET request through loadData; isRefresh set means the new list
        // replaces mUserList instead of being appended.
        RequestParams params = new RequestParams();
        loadData(HttpRequest.HttpMethod.GET, "user/api/friendList", params, 1,
                new CallBack() {

                    @Override
                    public void onSuccess(MyResponseInfo responseInfo) {
                        // The refresh flag and indicator are reset before the response is checked,
                        // so a server error still ends the refresh.
                        mIsRefreshing = false;
                        mContainer.onRefreshComplete();
                        // A state code of 0 counts as success; any other code shows the server's
                        // message and leaves the list unchanged.
                        if (responseInfo.state.getCode() == 0) {
                            // The data field is parsed as a JSON array of UserEntity, using a
                            // TypeToken for the generic type.
                            List<UserEntity> userList = appContext.getGson()
                                    .fromJson(
                                            responseInfo.data,
                                            new TypeToken<List<UserEntity>>() {
                                            }.getType());
                            if (userList != null) {
                                if (isRefresh) {
                                    mUserList.clear();
                                }
                                // For each joined id, the first friend with that uid is removed,
                                // e.g. joined ["7"] and friends [5, 7, 9] leave [5, 9].
                                for (int i = 0; i < mJoinUids.size(); i++) {
                                    for (int j = 0; j < userList.size(); j++) {
                                        if (mJoinUids.get(i).equals(
                                                userList.get(j).getUid())) {
                                            userList.remove(j);
                                            break;
                                        }
                                    }
                                }
                                mUserList.addAll(userList);
                                updateListView();
                            }
                        } else {
                            // The server's message is shown as a toast.
                            Toast.makeText(mActivity,
                                    responseInfo.state.getMsg(),
                                    Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On a transport failure the refresh ends, the error text is shown and any
                        // progress dialog is hidden.
                        mIsRefreshing = false;
                        mContainer.onRefreshComplete();
                        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT)
                                .show();
                        hideProgressDialog();
                    }
                });

    }

    /**
     * 获取群成员列表
     */
    private void getMenberList() {
        // Only page 1 is requested; the page info returned to the callback is not used.
        int currentPage = 1;
        TCChatManager.getInstance().getGroupMenberList(mGroupID, currentPage,
                new TCMenberListListener() {

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void doComplete() {

                    }

                    // Closing the indicator is posted to mHandler so it runs on the main thread,
                    // and the error text goes to the base handler as code 3.
                    @Override
                    public void onError(TCError errorInfo) {
                        mIsRefreshing = false;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mContainer.onRefreshComplete();
                            }
                        });
                        Message message = new Message();
                        // 请求失败
                        message.what = 3;
                        message.obj = errorInfo.errorMessage;
                        mBaseHandler.sendMessage(message);
                    }

                    @Override
                    public void doComplete(List result, TCPageInfo pageInfo) {
                        // The member list is passed to mHandler as msg.obj so the filtering and
                        // list update run on the main thread.
                        mIsRefreshing = false;
                        Message message = new Message();
                        message.obj = result;
                        message.what = GET_MENBER_LIST;
                        mHandler.sendMessage(message);
                    }
                });
    }

    /**
     * Main-thread handler for SDK results: closes the screen after an invite or removal, or
     * filters and shows a loaded member list.
     */
    @SuppressWarnings("unchecked")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INVITE_USER_SUCCESS:
                    baseHideProgressDialog();
                    Toast.makeText(mActivity, R.string.invite_success,
                            Toast.LENGTH_LONG).show();
                    finish();
                    break;
                // Joined users are removed from the loaded members, one match per id, before the
                // list replaces mGroupUserList; updateListView then also drops the creator.
                case GET_MENBER_LIST:
                    mContainer.onRefreshComplete();
                    List<TCUser> list = (List<TCUser>) msg.obj;
                    if (list != null) {
                        for (int i = 0; i < mJoinUids.size(); i++) {
                            for (int j = 0; j < list.size(); j++) {
                                if (mJoinUids.get(i).equals(
                                        list.get(j).getUserID())) {
                                    list.remove(j);
                                    break;
                                }
                            }
                        }
                        if (mGroupUserList != null) {
                            mGroupUserList.clear();
                        }
                        mGroupUserList.addAll(list);
                    }
                    // Called even when the SDK returned no list, so the current rows are shown
                    // again.
                    updateListView();
                    break;
                // After a removal the screen closes and a broadcast asks the group detail screen
                // to reload.
                case KICK_MENBER_SUCCESS:
                    baseHideProgressDialog();
                    Toast.makeText(mActivity, R.string.remove_success,
                            Toast.LENGTH_LONG).show();
                    finish();
                    // 通知群详情更新
                    sendBroadcast(new Intent(
                            "com.cynora.thinkchat.intent.action.ACTION_REFRESH_GROUP_DETAIL"));
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles the three actions registered in initView; any other action, or a missing action, is
     * ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action
                        .equals("com.dravenex.kejigongshe.action.REFRESH_FRIEND_ACTION")) {
                    // Reloads through the container, as the first load does.
                    mContainer.clickrefresh();
                } else if (action
                        .equals("com.dravenex.kejigongshe.action.REFRESH_FRIEND_CHECK_TOTAL")) {
                    // Recounts ticked rows whenever the adapter reports a checkbox change.
                    setRightTitle();
                } else if (action.equals(ACTION_REFRESH_JOIN_UIDS)) {
                    String groupid = intent.getStringExtra("groupid");
                    // Only updates for this screen's group are applied; the new ids take effect on
                    // the next list update or load.
                    if (!TextUtils.isEmpty(groupid)
                            && groupid.equals(mGroupID)) {
                        String uids = intent.getStringExtra("uids");
                        if (!TextUtils.isEmpty(uids)) {
                            mJoinUids = new ArrayList<String>(Arrays.asList(uids.split(",")));
                        } else {
                            // An empty "uids" extra means nobody counts as joined any more.
                            mJoinUids.clear();
                        }
                    }
                }

            }
        }
    };
    /**
     * Search header built in setupViews and added to the list by updateListView.
     */
    private View mListHeaderView;
    /**
     * Set by initView once the receiver is registered and read by onDestroy.
     */
    private boolean mIsRegisterReceiver = false;
}
