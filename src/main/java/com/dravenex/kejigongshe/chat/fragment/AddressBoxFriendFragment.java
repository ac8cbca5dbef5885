/*
 * Shows the user's friends as a pinyin-sorted, searchable list with a letter side bar. On creation
 * it first posts the friend table cached in the local database and then asks the server for the
 * list. Both results reach the same handler message, which rewrites the cache and rebuilds the
 * adapter, so the server list replaces the cached one when it arrives. While the view lives,
 * broadcasts delete entries, trigger a re-fetch or update a friend's name and head image. When a
 * share entity is set, tapping a friend opens a chat that carries it instead of the friend's
 * homepage.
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

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.MyHomepageActivity;
import com.dravenex.kejigongshe.chat.activity.ChatMainActivity;
import com.dravenex.kejigongshe.chat.adapter.AddessBoxFriendAdapter;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.chat.http.MyResponseInfo;
import com.dravenex.kejigongshe.chat.http.VolleyCallBack;
import com.dravenex.kejigongshe.chat.utils.CharacterParser;
import com.dravenex.kejigongshe.chat.utils.FriendComparator;
import com.dravenex.kejigongshe.chat.widget.ClearEditText;
import com.dravenex.kejigongshe.chat.widget.SideBar;
import com.dravenex.kejigongshe.entity.ShareEntity;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.dravenex.kejigongshe.pager.base.BaseFragment;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @Description: 通讯录->我的好友
 */
public class AddressBoxFriendFragment extends BaseFragment {
	private ListView sortListView;
	private ClearEditText mClearEditText;
	private CharacterParser characterParser;// 汉字转化成拼音的类
	private AddessBoxFriendAdapter adapter;
	private FriendComparator pinyinComparator;// 根据拼音来排列ListView里面的数据类
	private SideBar sideBar;
	private TextView dialog;
	private RelativeLayout addFriendRelativeLayout;// 添加好友布局
	/**
	 * Raw friend list as last handled; saveUserList writes exactly this list to the database.
	 */
	private List<UserEntity> mUserList = new ArrayList<UserEntity>();
	private View view;
	/**
	 * Display copies of the friends with sort letters filled in, kept sorted; it stays null until
	 * the first list reaches the handler, which filterData checks for.
	 */
	private List<UserEntity> SourceDateList;
	private ShareEntity mShareEntity = null;
	/**
	 * The server result is filtered against this entity when it arrives, while item clicks check
	 * it at click time.
	 */
	public void setShareEntity(ShareEntity shareEntity){
		mShareEntity = shareEntity;
	}
	@Override
	public View initViews() {
		view = View.inflate(mActivity, R.layout.address_box_friend, null);
		// Widgets must exist before either load runs, because the handler sets the adapter on
		// sortListView and sorts with pinyinComparator.
		initWidget();
		// Cache first, network second: the handler treats both the same way, so the later server
		// result overwrites the cached display.
		readUserList();
		getFriendList();
		registerMessageReceiver();
		return view;
	}
	private void initWidget() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new FriendComparator();
		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		dialog = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sortListView = (ListView) view.findViewById(R.id.my_friend_lv);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter == null) {
					return;
				}
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no friend's sort letter matches the touched letter, so the list stays
				// where it is.
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText = (ClearEditText) view.findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}
	BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Removes the first entry whose uid matches the extra from both the database and the
			// displayed list.
			if (action.equals("com.dravenex.kejigongshe.action.ACTION_DELETE_FRIEND")) {
				String id = intent.getStringExtra("id");
				for (int i = 0; i < SourceDateList.size(); i++) {
					if (id.equals(SourceDateList.get(i).getUid())) {
						try {
							appContext.getDbUtils().delete(UserEntity.class, WhereBuilder.b("uid", "=", SourceDateList.get(i).getUid()));
						} catch (DbException e) {
							e.printStackTrace();
						}
						SourceDateList.remove(i);
						if (adapter != null)
							adapter.notifyDataSetChanged();
						break;
					}
				}
			} else if (action.equals("com.cynora.thinkchat.intent.action.ACTION_AGREE_FRIEND")) {
				// A newly accepted friend is picked up by fetching the whole list again.
				getFriendList();
			} else if (action.equals("com.dravenex.kejigongshe.action.ACTION_REFRESH_USER_INFO")) {
				UserEntity user = (UserEntity) intent.getSerializableExtra("user_info");
				String id = user.getUid();
				for (int i = 0; i < SourceDateList.size(); i++) {
					if (id.equals(SourceDateList.get(i).getUid())) {
						UserEntity changedUser = SourceDateList.get(i);
						changedUser.setNickname(user.getNickname());
						changedUser.setHeadsmall(user.getHeadsmall());
						// The copies are rebuilt so the sort letter is recomputed, since a changed
						// nickname can move the friend under another letter.
						SourceDateList = filledData(SourceDateList);
						Collections.sort(SourceDateList, pinyinComparator);
						adapter.updateListView(SourceDateList);
						try {
							// 排序后下标可能已变，使用修改前取出的对象
							appContext.getDbUtils().update(changedUser, WhereBuilder.b("uid", "=", changedUser.getUid()));
						} catch (DbException e) {
							e.printStackTrace();
						}
						break;
					}
				}
			}
		}
	};

	protected void registerMessageReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dravenex.kejigongshe.action.ACTION_DELETE_FRIEND");
		filter.addAction("com.cynora.thinkchat.intent.action.ACTION_AGREE_FRIEND");
		filter.addAction("com.dravenex.kejigongshe.action.ACTION_REFRESH_USER_INFO");
		// From API 33 a runtime-registered receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= 33) {
			mActivity.registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mMessageReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration made in initViews, so the receiver does not outlive the
		// fragment.
		mActivity.unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * 获取好友列表
	 */
	private void getFriendList() {
		loadData(Request.Method.GET, "user/api/friendList", mActivity,
				1, new VolleyCallBack() {
					@Override
					public void onSuccess(MyResponseInfo responseInfo) {
						if (responseInfo.state.getCode() == 0) {
							List<UserEntity> userList = appContext.getGson().fromJson(responseInfo.data, new TypeToken<List<UserEntity>>() {
							}.getType());
							if (userList != null) {
								String uid = Common.getLoginResult(mActivity).getUid();
								// Drops the signed-in user and, when sharing, the share target;
								// i-- makes the loop recheck the index the next item shifted into.
								// Example: [A, me, B] removes me at i=1, i goes back to 0, and the
								// loop's increment then reads B at 1.
								for (int i = 0; i < userList.size(); i++) {
									if (userList.get(i).getUid().equals(uid)) {
										userList.remove(i);
										i--;
									}else if(mShareEntity != null && userList.get(i).getUid().equals(mShareEntity.shareId)){
										userList.remove(i);
										i--;
									}
								}
								// Hands the list to mHandler instead of touching views here, so
								// the list is updated on the handler's thread.
								Message msg = new Message();
								msg.what = 1;
								msg.obj = userList;
								mHandler.sendMessage(msg);
							}
						}
					}
					@Override
					public void onFailure(VolleyError error) {
						LogUtils.e("ErrorListener:" + error.getMessage());
					}
				});
	}
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				List<UserEntity> userList = (List<UserEntity>) msg.obj;
				if (userList != null) {
					// Refills mUserList in place and rewrites the database cache with it; for the
					// cached list this rewrites the same rows.
					mUserList.clear();
					mUserList.addAll(userList);
					saveUserList();
					SourceDateList = filledData(mUserList);
					Collections.sort(SourceDateList, pinyinComparator);
					// A new adapter is built on every list, and the click listener below reads the
					// adapter field, so clicks always use the current one.
					adapter = new AddessBoxFriendAdapter(mActivity, SourceDateList);
					sortListView.setAdapter(adapter);
					sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								UserEntity friend = (UserEntity) adapter.getItem(position);
								if (mShareEntity == null) {
									Intent intent = new Intent(mActivity, MyHomepageActivity.class);
									intent.putExtra("userCode", friend.getUid());
									mActivity.startActivity(intent);
								} else {
									Intent intent = new Intent(mActivity, ChatMainActivity.class);
									// Reuses an existing chat session of type 100 for this friend;
									// otherwise it builds one from the friend's nickname, head
									// image and uid.
									TCSession session = TCChatManager.getInstance().getSessionByID(friend.getUid(), 100);
									if (session == null) {
										session = new TCSession();
										session.setChatType(100);
										session.setSessionName(friend.getNickname());
										session.setSessionHead(friend.getHeadsmall());
										session.setFromId(friend.getUid());
									}
									intent.putExtra("session", session);
									intent.putExtra("share_data", mShareEntity);
									AddressBoxFriendFragment.this.startActivity(intent);
									// Closes the host activity after sharing, so going back from
									// the chat does not return to this list.
									if (mShareEntity != null) {
										getActivity().finish();
									}
								}
						}
					});
				}
				break;
			}
		};
	};

	/**
	 * 为ListView填充数据
	 * 
	 * @param date
	 * @return
	 */
	private List<UserEntity> filledData(List<UserEntity> date) {
		List<UserEntity> mSortList = new ArrayList<UserEntity>();
		for (int i = 0; i < date.size(); i++) {
			UserEntity userEntity = new UserEntity();
			userEntity.setUid(date.get(i).getUid());
			userEntity.setHeadsmall(date.get(i).getHeadsmall());
			userEntity.setNickname(date.get(i).getNickname());
			// 汉字转换成拼音
			String sortString = characterParser.getSelling(date.get(i).getNickname()).substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				userEntity.setSort(sortString.toUpperCase());
			} else {
				userEntity.setSort("#");
			}
			mSortList.add(userEntity);
		}
		return mSortList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		if (SourceDateList == null) {
			return;
		}
		List<UserEntity> filterDateList = new ArrayList<UserEntity>();
		// An empty filter reuses SourceDateList itself, so the sort below reorders the full list
		// in place.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (UserEntity userEntity : SourceDateList) {
				String name = userEntity.getNickname();
				// Matches when the typed text occurs anywhere in the nickname or starts its
				// pinyin; for example, zh matches a nickname whose pinyin is zhangsan.
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(userEntity);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
	
	private void saveUserList() {
		DbUtils db = appContext.getDbUtils();
		try {
			db.createTableIfNotExist(UserEntity.class);
			// Clearing before saving makes the table hold exactly the latest list, so friends
			// missing from the server result also drop out of the cache.
			db.deleteAll(UserEntity.class);
			db.saveAll(mUserList);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void readUserList() {
		DbUtils db = appContext.getDbUtils();
		try {
				// The cached rows go through the same handler message as the server result, so
				// both fill the list the same way.
				List<UserEntity> userList = db.findAll(UserEntity.class);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = userList;
				mHandler.sendMessage(msg);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
