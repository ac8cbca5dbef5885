/*
 * Shows the user's chat groups as a list sorted by the first letter of each name's pinyin, with a
 * letter side bar for jumping and a search box for filtering. On start it posts the groups cached
 * in the local database to mHandler, then asks the chat SDK for the current list, whose callback
 * posts to the same handler under code 11118. The handler fills mGroupList, and when the list is
 * non-empty it rewrites the database cache. updateListView then turns mGroupList into the sorted
 * SourceDateList behind a new adapter. A broadcast receiver keeps the list current when a group is
 * deleted, the user is kicked, group info changes or a join is approved. Tapping a group opens its
 * chat session and passes along any pending share entity.
 */
package com.dravenex.kejigongshe.chat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.activity.ChatMainActivity;
import com.dravenex.kejigongshe.chat.adapter.AddessBoxGroupAdapter;
import com.dravenex.kejigongshe.chat.utils.CharacterParser;
import com.dravenex.kejigongshe.chat.utils.GroupComparator;
import com.dravenex.kejigongshe.chat.widget.ClearEditText;
import com.dravenex.kejigongshe.chat.widget.SideBar;
import com.dravenex.kejigongshe.entity.ShareEntity;
import com.dravenex.kejigongshe.pager.base.BaseFragment;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.cynora.thinkchatsdk.Interface.TCGroupListListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCPageInfo;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddressBoxGroupFragment extends BaseFragment {
    private AddessBoxGroupAdapter adapter;
    private CharacterParser characterParser;
    /**
     * Display list: new sort-tagged copies built by filledData, sorted by comparator and shown by
     * the adapter. filterData always searches this list, so a filter can be narrowed or widened
     * without losing entries.
     */
    private List<TCGroup> SourceDateList;
    private GroupComparator comparator;

    private SideBar sideBar;
    private TextView dialog;
    private ClearEditText mClearEditText;
    private ListView sortListView;

    /**
     * Raw groups from the cache, the SDK or the fallback query. This is the list written to the
     * database and the one deletions act on; it is separate from the copies in SourceDateList.
     */
    private List<TCGroup> mGroupList = new ArrayList<TCGroup>();
    private RelativeLayout addFriendRelativeLayout;
    private View view;

    /**
     * 要转发的消息实体
     */
    private ShareEntity mShareEntity = null;

    /**
     * Call this before the user taps a group. When it is set, the tap forwards the entity to the
     * chat screen and then closes the host activity.
     */
    public void setShareEntity(ShareEntity entity) {
        mShareEntity = entity;
    }

    @Override
    public View initViews() {
        // The widgets must be bound before any data arrives, because updateListView uses
        // sortListView. The cached list is posted before the SDK fetch starts, and the receiver is
        // registered last.
        view = View.inflate(mActivity, R.layout.address_box_group, null);
        initWidget();
        readGroupList();
        getGroupList();
        registerMessageReceiver();
        return view;
    }

    private void initWidget() {
        sortListView = (ListView) view.findViewById(R.id.my_friend_lv);
        characterParser = CharacterParser.getInstance();

        comparator = new GroupComparator();

        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        mClearEditText = (ClearEditText) view.findViewById(R.id.filter_edit);

        //根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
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

    }

    /**
     * 为listview填充数据
     */
    private List<TCGroup> filledData(List<TCGroup> date) {
        List<TCGroup> mSortList = new ArrayList<TCGroup>();

        for (int i = 0; i < date.size(); i++) {
            TCGroup sortModel = new TCGroup();
            sortModel.setGroupID(date.get(i).getGroupID());
            sortModel.setGroupLogoSmall(date.get(i).getGroupLogoSmall());
            sortModel.setGroupName(date.get(i).getGroupName());
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(date.get(i).getGroupName());
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSort(sortString.toUpperCase());
            } else {
                sortModel.setSort("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List<TCGroup> filterDateList = new ArrayList<TCGroup>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (TCGroup sortModel : SourceDateList) {
                String name = sortModel.getGroupName();
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, comparator);
        adapter.updateListView(filterDateList);
    }

    /**
     * Listens for the five group actions. On API 33 and above, RECEIVER_NOT_EXPORTED limits
     * delivery to broadcasts from within this app. The receiver stays registered until onDestroy.
     */
    protected void registerMessageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dravenex.kejigongshe.action.ACTION_DELETE_GROUP");
        filter.addAction("com.dravenex.kejigongshe.action.ACTION_DELETE_MY_GROUP");
        filter.addAction("com.dravenex.kejigongshe.action.ACTION_KICK_GROUP");
        filter.addAction("com.dravenex.kejigongshe.action.ACTION_AGREE_ADD_GROUP");
        filter.addAction("com.dravenex.kejigongshe.action.ACTION_REFRESH_GROUP_INFO");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(mMessageReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration done in initViews.
        mActivity.unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Delete, kick and delete-my-group all remove the group from the local database and
            // from mGroupList, then rebuild the list. The loop returns after the first ID match,
            // so only one entry is removed.
            if (action.equals("com.dravenex.kejigongshe.action.ACTION_DELETE_GROUP") || action.equals("com.dravenex.kejigongshe.action.ACTION_KICK_GROUP") || action.equals("com.dravenex.kejigongshe.action.ACTION_DELETE_MY_GROUP")) {//删除或被踢出群，需要本地手动删除群
                String id = intent.getStringExtra("id");
                if (!TextUtils.isEmpty(id)) {
                    if (mGroupList != null) {
                        for (int i = 0; i < mGroupList.size(); i++) {
                            if (id.equals(mGroupList.get(i).getGroupID())) {
                                //删除数据
                                try {
                                    appContext.getDbUtils().delete(TCGroup.class, WhereBuilder.b("mGroupID", "=", mGroupList.get(i).getGroupID()));
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                mGroupList.remove(i);
                                updateListView();
                                return;
                            }
                        }
                    }
                }
            } else if (action.equals("com.dravenex.kejigongshe.action.ACTION_REFRESH_GROUP_INFO")) {
                // A refresh updates the name and logo in both lists, since the display copies and
                // the raw groups are separate objects. The raw group is captured before
                // re-sorting, because sorting moves the display entry to another index.
                TCGroup tcg = (TCGroup) intent.getSerializableExtra("group_info");
                if (tcg != null) {
                    String id = tcg.getGroupID();
                    for (int i = 0; i < SourceDateList.size(); i++) {
                        if (id.equals(SourceDateList.get(i).getGroupID())) {
                            SourceDateList.get(i).setGroupName(tcg.getGroupName());
                            SourceDateList.get(i).setGroupLogoSmall(tcg.getGroupLogoSmall());
                            // keep the changed group, its index moves after sorting
                            TCGroup changed = null;
                            for (TCGroup g : mGroupList) {
                                if (id.equals(g.getGroupID())) {
                                    g.setGroupName(tcg.getGroupName());
                                    g.setGroupLogoSmall(tcg.getGroupLogoSmall());
                                    changed = g;
                                    break;
                                }
                            }
                            // Re-tagging is needed because a renamed group may start with a
                            // different letter. Re-sorting then moves it to its new section.
                            SourceDateList = filledData(SourceDateList);
                            //根据a-z进行排序源数据
                            Collections.sort(SourceDateList, comparator);
                            adapter.updateListView(SourceDateList);
                            if (changed != null) {
                                try {
                                    // Writes the raw group rather than the display copy, because
                                    // the copy holds only the ID, name, logo and sort key.
                                    appContext.getDbUtils().update(changed,
                                            WhereBuilder.b("mGroupID", "=", changed.getGroupID()));
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            return;
                        }
                    }
                }
            } else if (action.equals("com.dravenex.kejigongshe.action.ACTION_AGREE_ADD_GROUP")) {//同意加入群聊，需要重新拉取群列表
                // Fetches the whole list again. The result arrives through mHandler like any other
                // fetch.
                getGroupList();
            }
        }
    };

    /**
     * Only the one-argument doComplete forwards data. Progress, errors and the other completions
     * are ignored, so a failed fetch leaves the current list unchanged.
     */
    private TCGroupListListener mGroupListListener = new TCGroupListListener() {
        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(TCError tcError) {

        }

        @Override
        public void doComplete(List list, TCPageInfo tcPageInfo) {
        }

        public void doComplete(List list) {
            // Hands the list to mHandler, so the list and adapter are changed on the handler's
            // thread instead of inside the SDK callback.
            Message msg = new Message();
            msg.obj = list;
            msg.arg1 = 1;
            msg.what = 11118;
            mHandler.sendMessage(msg);
        }

        @Override
        public void doComplete() {

        }
    };

    private void getGroupList() {
        TCChatManager.getInstance().getGroupList(mGroupListListener);
    }


    /**
     * Both the cached read and the SDK fetch arrive here as code 11118. A non-empty list replaces
     * mGroupList and is saved back to the cache, which means a cached list is rewritten as it is.
     * A null or empty list falls back to queryGroupList only when nothing is shown yet; otherwise
     * the current groups are kept.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11118:
                    List<TCGroup> grouplist = (List<TCGroup>) msg.obj;

                    if (grouplist != null && grouplist.size() != 0) {
                        if (mGroupList != null) {
                            mGroupList.clear();
                        }
                        mGroupList.addAll(grouplist);
                        saveGroupList();
                    } else {
                        if (mGroupList.size() == 0) {
                            grouplist = TCChatManager.getInstance().queryGroupList(200);
                        }
                        if (grouplist != null) {
                            mGroupList.addAll(grouplist);
                        }
                    }
                    updateListView();
                    break;
            }

        }
    };


    /**
     * Each rebuild makes a new adapter and a new click listener. Any search text still in the box
     * is no longer applied until it is edited again.
     */
    private void updateListView() {
        SourceDateList = filledData(mGroupList);
        Collections.sort(SourceDateList, comparator);
        adapter = new AddessBoxGroupAdapter(mActivity, SourceDateList);
        sortListView.setAdapter(adapter);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition, long id) {
                Intent intent = new Intent(mActivity, ChatMainActivity.class);
                // The item is read from the current adapter, which may be showing a filtered list,
                // so the position matches what the user sees.
                TCGroup group = (TCGroup) adapter.getItem(itemPosition);
                // An existing session is reused. Otherwise a new one is built from the group's ID,
                // name and small logo.
                TCSession session = TCChatManager.getInstance().getSessionByID(group.getGroupID(), 200);
                if (session == null) {
                    session = new TCSession();
                    session.setChatType(200);
                    session.setFromId(group.getGroupID());

                    session.setSessionName(group.getGroupName());
                    session.setSessionHead(group.getGroupLogoSmall());
                }
                intent.putExtra("session", session);
                if (mShareEntity != null) {
                    intent.putExtra("share_data", mShareEntity);
                }
                startActivity(intent);
                // After a share, the host activity is finished once the chat screen has been
                // started.
                if (mShareEntity != null) {
                    getActivity().finish();
                }
            }
        });
    }


    /**
     * 缓存群列表数据
     */
    private void saveGroupList() {
        DbUtils dbu = appContext.getDbUtils();
        try {
            dbu.createTableIfNotExist(TCGroup.class);
            dbu.deleteAll(TCGroup.class);
            dbu.saveAll(mGroupList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取缓存群列表数据
     */
    private void readGroupList() {
        DbUtils dbu = appContext.getDbUtils();
        try {
            List<TCGroup> ary = dbu.findAll(TCGroup.class);
            Message msg = new Message();
            msg.obj = ary;
            msg.arg1 = 1;
            msg.what = 11118;
            mHandler.sendMessage(msg);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


}
