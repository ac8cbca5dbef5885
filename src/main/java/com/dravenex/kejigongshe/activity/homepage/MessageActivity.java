/*
 * Shows the message list by merging chat sessions from the chat SDK with synthetic sessions built
 * from stored notifications, grouped by notification type, then sorting them newest first and
 * showing them in a list. initSession builds the combined list, and sort orders it on a worker
 * thread and posts it to mHandler. mHandler replaces the contents of mSessionList and calls
 * updateListView. A broadcast receiver, registered in initData and unregistered in onDestroy,
 * keeps mSessionList in step when friends or groups are deleted or renamed. Item buttons delete or
 * open a session, and the title and search controls open other screens or a popup menu.
 */
package com.dravenex.kejigongshe.activity.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.chat.activity.AddressBoxActivity;
import com.dravenex.kejigongshe.chat.activity.ChatMainActivity;
import com.dravenex.kejigongshe.chat.activity.CreateGroupActivity;
import com.dravenex.kejigongshe.chat.activity.NotifyActivity;
import com.dravenex.kejigongshe.chat.activity.SearchActivity;
import com.dravenex.kejigongshe.chat.activity.SearchInLocalActivity;
import com.dravenex.kejigongshe.chat.adapter.SessionAdapter;
import com.dravenex.kejigongshe.chat.listener.ItemButtonClickListener;
import com.dravenex.kejigongshe.entity.SysNotifyContent;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.dravenex.kejigongshe.global.NotifyType;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.cynora.thinkchatsdk.entity.TextMessageBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageActivity extends MessageIndexActivity {
	
	/**
	 * Filled by ViewUtils.inject in initView, so initView must run before updateListView first
	 * touches it.
	 */
	@ViewInject(R.id.session_list)
	private ListView mListView;
	/**
	 * Created on the first updateListView call and reused after that, so it always shows
	 * mSessionList.
	 */
	private SessionAdapter mAdapter;
	/**
	 * The list the adapter draws; the positions passed to mListener index into it.
	 */
	public List<TCSession> mSessionList = new ArrayList<TCSession>();
	/**
	 * Rebuilt on every initSession call, with one entry per NotifyType; each entry's chat type
	 * holds that type's ordinal instead of a real chat type.
	 */
	List<TCSession> mNotifySessionList = new ArrayList<TCSession>();
	/**
	 * Raw notifications from the latest initSession; the delete button uses them to find every
	 * notification behind a synthetic session.
	 */
	private List<TCNotifyVo> mNotifyList;
	
	
	private static final int REFRESH_ADAPTER = 1;
	private RelativeLayout search;
	
	
	private PopupWindow popupWindow;
	private LinearLayout addFriendLayout, addGroupLayout, scanLayout, createLayout;
	private View popView;
	/** 删除好友广播 */
	public static final String DELETE_FRIEND = "com.dravenex.kejigongshe.action.ACTION_DELETE_FRIEND";
	/**
	 * Runs on the main thread, like mHandler and mListener, so all three can change mSessionList
	 * without locking.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			// A full reload: it queries sessions and notifications again, re-sorts them and
			// redraws.
			if (action.equals("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION")) {
				initSession();
			} else if (action.equals(DELETE_FRIEND)) {
				/***
				 * 删除好友之后，将该好友session从数据库中删除
				 */
				String uid = intent.getStringExtra("id");
				if (uid == null || mSessionList == null) {
					return;
				}
				// After a removal, i-- makes the loop re-check the index that the next element
				// shifted into, so every session matching the id is deleted. Each removal redraws
				// the list and announces a new unread count.
				for (int i = 0; i < mSessionList.size(); i++) {
					if (uid.equals(mSessionList.get(i).getFromId())) {
						TCChatManager.getInstance().deleteSession(mSessionList.get(i).getFromId(), mSessionList.get(i).getChatType());
						mSessionList.remove(i);
						i--;
						updateListView();
						mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT"));
					}
				}
			} else if (action.equals("com.dravenex.kejigongshe.action.ACTION_DELETE_GROUP") || action.equals("com.dravenex.kejigongshe.action.ACTION_KICK_GROUP")
					|| action.equals("com.dravenex.kejigongshe.action.ACTION_DELETE_MY_GROUP")) {
				/***
				 * 群主解散群以及群成员被踢的时候，将该群session从数据库中删除
				 */
				String groupId = intent.getStringExtra("id");
				if (TextUtils.isEmpty(groupId)) {
					return;
				}
				for (int i = 0; i < mSessionList.size(); i++) {
					if (groupId.equals(mSessionList.get(i).getFromId())) {
						TCChatManager.getInstance().deleteSession(mSessionList.get(i).getFromId(), mSessionList.get(i).getChatType());
						mSessionList.remove(i);
						i--;
						updateListView();
						mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT"));
					}
				}
			} else if (action.equals("com.dravenex.kejigongshe.action.ACTION_REFRESH_USER_INFO")) {
				// Only the first matching session is renamed in the SDK, with type code 100, and
				// initSession then reloads the whole list so the change appears.
				UserEntity user = (UserEntity) intent.getSerializableExtra("user_info");
				for (int i = 0; i < mSessionList.size(); i++) {
					if (user.getUid().equals(mSessionList.get(i).getFromId())) {
						TCChatManager.getInstance().updateSessionByID(user.getUid(), 100, user.getNickname(),
								user.getHeadsmall());
						initSession();
						break;
					}
				}

			} else if (action.equals("com.dravenex.kejigongshe.action.ACTION_REFRESH_GROUP_INFO")) {
				// For a group the code passes 200. Instead of reloading directly, it broadcasts
				// UPDATE_SESSION_COUNT_ACTION, which this same receiver handles by calling
				// initSession.
				TCGroup group = (TCGroup) intent.getSerializableExtra("group_info");
				if (group != null) {
					for (int i = 0; i < mSessionList.size(); i++) {
						if (group.getGroupID().equals(mSessionList.get(i).getFromId())) {
							TCChatManager.getInstance().updateSessionByID(group.getGroupID(), 200, group.getGroupName(),
									group.getGroupLogoSmall());
							break;
						}
					}
					mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
				}
			}
		}
	};

	/**
	 * With no looper argument, this Handler binds to the looper of the thread that builds the
	 * activity, so handleMessage runs there and not on sort's worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case REFRESH_ADAPTER:
					// Only sort posts REFRESH_ADAPTER, and its obj is always the sorted
					// List<TCSession>.
					List<TCSession> temp = (List<TCSession>) msg.obj;
					if (temp != null) {
						if (mSessionList != null) {
							mSessionList.clear();
						}
						// The sorted entries are copied into the existing list object, so the
						// adapter's reference stays valid; a null obj keeps the old contents but
						// still redraws.
						mSessionList.addAll(temp);
					}
					updateListView();
					break;

				default:
					break;
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.message_pager);
		// Binds the @ViewInject fields such as mListView from the layout set just above.
		ViewUtils.inject(mActivity);
	}

	@Override
	public void initData() {
		setTitleContent(R.drawable.title_contact_icon, R.drawable.title_more_icon, mActivity.getString(R.string.message));
		search = (RelativeLayout) findViewById(R.id.search_rl);
		search.setOnClickListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION");
		filter.addAction(DELETE_FRIEND);
		filter.addAction("com.dravenex.kejigongshe.action.ACTION_DELETE_GROUP");
		filter.addAction("com.dravenex.kejigongshe.action.ACTION_KICK_GROUP");
		filter.addAction("com.dravenex.kejigongshe.action.ACTION_DELETE_MY_GROUP");
		filter.addAction("com.dravenex.kejigongshe.action.ACTION_REFRESH_USER_INFO");
		filter.addAction("com.dravenex.kejigongshe.action.ACTION_REFRESH_GROUP_INFO");
		// Paired with unregisterReceiver in onDestroy.
		mActivity.registerReceiver(mReceiver, filter);

		initSession();
	}

	/**
	 * A null session or notification list from the SDK is treated as empty, so the code below can
	 * loop and addAll without null checks.
	 */
	private void initSession() {
		List<TCSession> temp = TCChatManager.getInstance().getSessionList();
		if (temp == null) {
			temp = new ArrayList<TCSession>();
		}
		mNotifyList = TCChatManager.getInstance().queryNotifyList();
		mNotifySessionList.clear();
		if (mNotifyList == null) {
			mNotifyList = new ArrayList<TCNotifyVo>();
		}
		// Notifications are grouped by NotifyType ordinal. If two unread notifications map to the
		// same type, the first creates a session with unread count 1 and the second finds it and
		// raises the count to 2. A read notification only creates a session, or adds nothing. The
		// preview text and time come from the first notification of each type in query order.
		for (int i = 0; i < mNotifyList.size(); i++) {
			boolean isExist = false;
			TCNotifyVo l_notify = mNotifyList.get(i);
			for (int j = 0; j < mNotifySessionList.size(); j++) {
				TCSession tempSession = mNotifySessionList.get(j);
				if (NotifyType.getNotifyType(l_notify.getType()).ordinal() == tempSession.getChatType()) {
					isExist = true;
					if (l_notify.getNotifyReadState() == 0) {
						tempSession.setUnreadCount(tempSession.getUnreadCount() + 1);
					}
					break;
				}
			}
			if (!isExist) {
				TCSession session = new TCSession();
				NotifyType.NOTIFY_TYPE item = NotifyType.getNotifyType(l_notify.getType());
				session.setChatType(item.ordinal());
				session.setSessionName(item.getName());
				if (l_notify.getNotifyReadState() == 0) {
					session.setUnreadCount(1);
				}
				session.setLastMessageTime(l_notify.getTime());


              // Replaces the notification's content in place with display text, which also changes
              // the entry held in mNotifyList; only the first notification of each type gets here.
              if(l_notify.getType()==10002){//同意添加好友
					l_notify.setContent(l_notify.getUser().getName() + mActivity.getString(R.string.agree_add_friend_with_you));
                }else if(l_notify.getType()==10001){//申请添加你为好友
					l_notify.setContent(l_notify.getUser().getName() + mActivity.getString(R.string.apply_add_friend_with_you));
                }else if(l_notify.getType()==10003){//拒绝添加你为好友
					l_notify.setContent(l_notify.getUser().getName() + mActivity.getString(R.string.refuse_add_friend_with_you));
                }else if(l_notify.getType()==10004){//删除好友消息
					l_notify.setContent(l_notify.getUser().getName() + mActivity.getString(R.string.unbind_friendship));
                }else if(l_notify.getType()==20001){//系统消息
					// System notification content is JSON, parsed with the app's shared Gson into
					// SysNotifyContent, and only its title is shown.
					SysNotifyContent sysContent = AppContext.getApplication().getGson().fromJson(l_notify.getContent(), SysNotifyContent.class);
					l_notify.setContent(sysContent.title);
                }else if(l_notify.getType()==20002){//系统消息-回复或评论
					SysNotifyContent sysContent = AppContext.getApplication().getGson().fromJson(l_notify.getContent(), SysNotifyContent.class);
					// commentType "1" and "2" get different preview texts; any other value leaves
					// the raw JSON content as the preview.
					if(sysContent.commentType.equals("1")) {
                        l_notify.setContent(sysContent.userName + "给你回复了。");
                    }else if (sysContent.commentType.equals("2")) {
                        l_notify.setContent(sysContent.userName + "给你评论了。");
                    }
                }
				// The session preview is a text message wrapping the rewritten notification
				// content.
				TCMessage TCMessage = new TCMessage();
				TextMessageBody body = new TextMessageBody(l_notify.getContent());
				TCMessage.setTextMessageBody(body);
				session.setTCMessage(TCMessage);

				mNotifySessionList.add(session);
			}
		}
		// Notification sessions go in front. Collections.sort is stable, so on equal timestamps
		// they stay ahead of chat sessions.
		temp.addAll(0, mNotifySessionList);
		sort(temp);
	}

	/**
	 * Sorts on a new thread by last message time, newest first. For example, times 5 and 9 come
	 * out 9 then 5. The result goes to mHandler, so mSessionList is only changed back on the
	 * handler's thread.
	 */
	private void sort(final List<TCSession> temp) {
		new Thread() {
			@Override
			public void run() {
				// An empty list is still posted, which clears the displayed sessions.
				if (temp != null && temp.size() != 0) {
					Collections.sort(temp, new Comparator<TCSession>() {

						@Override
						public int compare(TCSession lhs, TCSession rhs) {
							return Long.valueOf(rhs.getLastMessageTime()).compareTo(Long.valueOf(lhs.getLastMessageTime()));
						}
					});
				}
				Message message = new Message();
				message.what = REFRESH_ADAPTER;
				message.obj = temp;
				mHandler.sendMessage(message);
			}
		}.start();
	}

	private void updateListView() {
		// Later calls hand the adapter the same list again and ask it to redraw.
		if (mAdapter != null) {
			mAdapter.setData(mSessionList);
			mAdapter.notifyDataSetChanged();
		} else {
			// mScreenWidth and mActivity come from the parent activity class.
			mAdapter = new SessionAdapter(mActivity, mSessionList, mScreenWidth);
			mAdapter.setItemBtnClickListener(mListener);
			mListView.setAdapter(mAdapter);
		}

	}

	private ItemButtonClickListener mListener = new ItemButtonClickListener() {

		@Override
		public void onItemBtnClick(View view, int position) {
			switch (view.getId()) {
				case R.id.deletebtn:
					TCSession session = mSessionList.get(position);
					// A notification session has no stored session of its own, so every stored
					// notification whose type maps to this session's ordinal is deleted instead.
					if (NotifyType.isNotify(session.getChatType())) {
						for (int i = 0; i < mNotifyList.size(); i++) {
							NotifyType.NOTIFY_TYPE item = NotifyType.getNotifyType(mNotifyList.get(i).getType());
							if(session.getChatType()==item.ordinal()){
								TCChatManager.getInstance().deleteNotify(mNotifyList.get(i));
							}
						}
					} else {
						TCChatManager.getInstance().deleteSession(session.getFromId(), session.getChatType());
					}
					// Removed locally without a reload, then the unread count is announced so
					// other screens can update their badges.
					mSessionList.remove(position);
					updateListView();
					mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT"));
					break;
				case R.id.ll_content:
					int sessionType = mSessionList.get(position).getChatType();
					// Notification sessions open NotifyActivity with their type ordinal; real
					// sessions open ChatMainActivity with the session itself as an extra.
					if (NotifyType.isNotify(sessionType)) {
						Intent intent = new Intent(mActivity, NotifyActivity.class);
						intent.putExtra("type", mSessionList.get(position).getChatType());
						startActivity(intent);
					} else {
						Intent intent = new Intent(mActivity, ChatMainActivity.class);
						intent.putExtra("session", mSessionList.get(position));
						startActivity(intent);
					}
					break;
				default:
					break;
			}
		}
	};

	private void showMorePopwindow(View parent) {
		// The popup and its click handlers are built once and reused on later taps.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popView = layoutInflater.inflate(R.layout.meesage_fragment_more_dialog, null);

			addFriendLayout = (LinearLayout) popView.findViewById(R.id.add_friend_ll);
			addGroupLayout = (LinearLayout) popView.findViewById(R.id.add_group_ll);
			scanLayout = (LinearLayout) popView.findViewById(R.id.scan_ll);
			createLayout = (LinearLayout) popView.findViewById(R.id.create_group_ll);
			addFriendLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					Intent intent = new Intent(mActivity, SearchActivity.class);
					startActivity(intent);
				}
			});
			addGroupLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					Intent intent = new Intent(mActivity, SearchActivity.class);
					intent.putExtra("isGroup", true);
					startActivity(intent);
				}
			});

			createLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					Intent intent = new Intent(mActivity, CreateGroupActivity.class);
					startActivity(intent);
				}
			});

			popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		}
		// The background drawable, set together with outside-touchable and focusable, makes taps
		// outside the popup and the back key dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.update();
		popupWindow.showAsDropDown(parent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leftlayout:
				Intent intent = new Intent(mActivity, AddressBoxActivity.class);
				startActivity(intent);
				break;
			case R.id.search_rl:
				Intent search = new Intent(mActivity, SearchInLocalActivity.class);
				startActivity(search);
				break;
			case R.id.rightlayout:
				showMorePopwindow(v);
				break;

			default:
				break;
		}

	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before super.onDestroy, pairing with the registration in
		// initData.
		mActivity.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// The back key goes to mDoubleClickExitHelper from the parent class; all other keys get
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = mDoubleClickExitHelper.onKeyDown(keyCode, event);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
