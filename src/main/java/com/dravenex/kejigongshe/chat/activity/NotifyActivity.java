/*
 * Shows the notifications of one category, chosen by the "type" extra, reading them from
 * TCChatManager's local store, marking them read and listing them through an adapter picked for
 * that category. A non-exported broadcast receiver, registered in onCreate and removed in
 * onDestroy, reloads the list, closes the page, or runs agree or refuse for a position and type
 * carried in the intent. Agree and refuse call either TCChatManager group methods or HTTP
 * endpoints, then set the item's processed state (1 for agree, 2 for refuse), save it and refresh
 * the adapter. mNotifyList is shared by the adapter, the click handlers and the async callbacks,
 * so every position indexes the list as last loaded.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.IonicUrlActivity;
import com.dravenex.kejigongshe.activity.MyHomepageActivity;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;
import com.dravenex.kejigongshe.chat.adapter.CommentNotifyAdapter;
import com.dravenex.kejigongshe.chat.adapter.NotifyAdapter;
import com.dravenex.kejigongshe.chat.adapter.SystemNotifyAdapter;
import com.dravenex.kejigongshe.chat.http.CallBack;
import com.dravenex.kejigongshe.chat.http.MyResponseInfo;
import com.dravenex.kejigongshe.entity.SysNotifyContent;
import com.dravenex.kejigongshe.global.NotifyType;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the list's item-click listener; onClick overrides the base activity's handler for
 * the title-bar button.
 */
public class NotifyActivity extends IndexActivity implements AdapterView.OnItemClickListener {
	
	private BaseAdapter mAdapter;
	/**
	 * Never reassigned: getNotifyList clears and refills this same instance, so an adapter built
	 * on it sees new rows after notifyDataSetChanged.
	 */
	private List<TCNotifyVo> mNotifyList = new ArrayList<>();// 系统消息列表
	private ListView mListView;

	/**
	 * Set right after registration so onDestroy only unregisters a receiver that was registered.
	 */
	private boolean mIsRegisterReceiver = false;
	private boolean mIsEdit = false;
	public static final String ACTION_NOTIFY_SYSTEM_MESSAGE = "com.cynora.thinkchat.intent.action.ACTION_NOTIFY_SYSTEM_MESSAGE";//通知新的系统通知
	public static final String NOTIFY_DESTORY_ACTION = "com.cynora.thinkchat.intent.action.NOTIFY_DESTORY_ACTION";//销毁通知页面
	public static final String NOTIFY_AGREE_ADD_FRIEND = "com.cynora.thinkchat.intent.action.NOTIFY_AGREE_ADD_FRIEND";//同意添加好友
	public static final String NOTIFY_REFRUSE_ADD_FRIEND = "com.cynora.thinkchat.intent.action.NOTIFY_REFRUSE_ADD_FRIEND";//拒绝添加好友

	/**
	 * Ordinal of a NotifyType.NOTIFY_TYPE constant, read from the launching intent; 0 when the
	 * extra is absent.
	 */
	int mNotifyType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_page);
		registerFinishReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NOTIFY_SYSTEM_MESSAGE);
		filter.addAction(NOTIFY_DESTORY_ACTION);
		filter.addAction(NOTIFY_AGREE_ADD_FRIEND);
		filter.addAction(NOTIFY_REFRUSE_ADD_FRIEND);
		// The overload taking RECEIVER_NOT_EXPORTED exists from API 33, so newer devices accept
		// these actions only from this app; older ones use the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		mIsRegisterReceiver = true;

		// Must be set before initComponent, which picks the title, the filter and the adapter from
		// it.
		mNotifyType = getIntent().getIntExtra("type", 0);
		initComponent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume as well as at creation, so the status-bar entry is removed whenever
		// the page comes back to the front.
		clearNotification();
	}

	private void initComponent() {
		setRightText(0, mActivity.getString(R.string.empty), "");
		setTitleContent(R.drawable.back_icon, 0, mActivity.getString(R.string.notification));
		// This title-bar button is handled in onClick, where it deletes every listed notification
		// from the store.
		findViewById(R.id.right_text_btn).setOnClickListener(this);

		// The title becomes the name of the constant whose ordinal equals mNotifyType; an ordinal
		// outside the enum matches nothing and leaves the title as set above.
		NotifyType.NOTIFY_TYPE[] types = NotifyType.NOTIFY_TYPE.values();
		int len = types.length;
		for (int i = 0; i < len; i++) {
			NotifyType.NOTIFY_TYPE type = types[i];
			if (type.ordinal() == mNotifyType) {
				setText("","",type.getName());
			}
		}
		
		mListView = (ListView) findViewById(R.id.notify_list);
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);

		clearNotification();
		// Fills mNotifyList before the adapter is built on it, so the first layout already shows
		// the loaded rows.
		getNotifyList();
		
		// Friend and group share NotifyAdapter, comment notifications get CommentNotifyAdapter,
		// and any other ordinal falls to SystemNotifyAdapter with transparent dividers.
		if (mNotifyType == NotifyType.NOTIFY_TYPE.NOTIFY_FRIEND.ordinal() || mNotifyType == NotifyType.NOTIFY_TYPE.NOTIFY_GROUP.ordinal()) {
			mAdapter = new NotifyAdapter(mActivity, mNotifyList);
		} else if (mNotifyType == NotifyType.NOTIFY_TYPE.NOTIFY_COMMENT.ordinal()) {
			mAdapter = new CommentNotifyAdapter(mActivity, mNotifyList);
		} else {
			mAdapter = new SystemNotifyAdapter(mActivity, mNotifyList);
			mListView.setDivider(getResources().getDrawable(R.color.transparent));
		}
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 获取通知列表
	 */
	private void getNotifyList() {
		List<TCNotifyVo> list = TCChatManager.getInstance().queryNotifyList();
		// A null result is treated as an empty list, leaving mNotifyList empty.
		if (list == null)list = new ArrayList<>();
		mNotifyList.clear();

		// 过滤通知
		for (int i = 0; i < list.size(); i++) {
			// Keeps only items whose type maps to the current category; each kept item is marked
			// read (state 1) and saved, so opening the page marks everything it shows as read.
			if (NotifyType.getNotifyType(list.get(i).getType()).ordinal() == mNotifyType) {
				list.get(i).setNotifyReadState(1);
				TCChatManager.getInstance().updateNotify(list.get(i));
				mNotifyList.add(list.get(i));
			}
		}

		// Sent on every load, even when nothing changed, so the receivers of these two actions can
		// recount unread totals.
		mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
		mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT"));
	}

	/**
	 * 清除通知
	 */
	private void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			// Cancels the posted notification with this fixed id; other notification ids are left
			// alone.
			notificationManager.cancel(1000000023);
		}
	}

	/**
	 * 刷新列表
	 * */
	public void showCancelBtn(boolean isLongClick) {
		// The flag is ignored; the method only redraws the list.
		mAdapter.notifyDataSetChanged();
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// Dispatches on the action: reload and redraw, close the page, or run agree or
				// refuse for the sent position and type.
				if (action.equals(ACTION_NOTIFY_SYSTEM_MESSAGE)) {
					getNotifyList();
					mAdapter.notifyDataSetChanged();
				} else if (action.equals(NOTIFY_DESTORY_ACTION)) {
					finish();
				} else if (action.equals(NOTIFY_AGREE_ADD_FRIEND)) {
					// Both extras default to 0 when missing; pos indexes mNotifyList as currently
					// loaded.
					int pos = intent.getIntExtra("pos", 0);
					int type = intent.getIntExtra("type", 0);
					agree(pos, type);
				} else if (action.equals(NOTIFY_REFRUSE_ADD_FRIEND)) {
					int pos = intent.getIntExtra("pos", 0);
					int type = intent.getIntExtra("type", 0);
					refuse(pos, type);
				}
			}
		}
	};
	@Override
	protected void onDestroy() {
		if (mIsRegisterReceiver) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.right_text_btn:
				// Deletes each item from the store but does not clear mNotifyList here; the
				// ACTION_NOTIFY_SYSTEM_MESSAGE broadcast below reaches this activity's own
				// receiver, which reloads the list from the store.
				for (int i = 0; i < mNotifyList.size(); i++) {
					TCChatManager.getInstance().deleteNotify(mNotifyList.get(i));
				}

				mAdapter.notifyDataSetChanged();
				mActivity.sendBroadcast(new Intent(ACTION_NOTIFY_SYSTEM_MESSAGE));
				mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
				mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT"));

				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap on an unread row marks it read, saves it, redraws and announces the count change;
		// rows already read skip this.
		if (mNotifyList.get(position).getNotifyReadState() == 0) {
			mNotifyList.get(position).setNotifyReadState(1);
			TCChatManager.getInstance().updateNotify(mNotifyList.get(position));
			mAdapter.notifyDataSetChanged();
			mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
			mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT"));
		}

		// Friend and group rows stop after the read-state update.
		if (mNotifyType == NotifyType.NOTIFY_TYPE.NOTIFY_FRIEND.ordinal() ||
				mNotifyType == NotifyType.NOTIFY_TYPE.NOTIFY_GROUP.ordinal()) {
			// 好友和群通知点击后不跳转
		} else if (mNotifyType == NotifyType.NOTIFY_TYPE.NOTIFY_COMMENT.ordinal()) {
			SysNotifyContent content = AppContext.getApplication().getGson().fromJson(mNotifyList.get(position).getContent(), SysNotifyContent.class);
			if (content.isForward != null && content.isForward.equals("1")) {
				String linkType = content.linkType;
				Intent intent = new Intent(mActivity, IonicUrlActivity.class);
				String url = "file:///android_asset/www/project.html#/";
				if ("1".equals(linkType)) {
					//项目
					url = url + "project/" + content.linkCode;
				} else if ("2".equals(linkType)) {
					//文章
					url = "file:///android_asset/www/content.html#/content/" + content.linkCode;
				} else if ("3".equals(linkType)) {
					//论文
					url = url + "project-paper/" + content.linkCode;
				} else if ("4".equals(linkType)) {
					//专利
					url = url + "project-patent/" + content.linkCode;
				}
				intent.putExtra("url", url);
				startActivity(intent);
			}
		} else {
			// Same mapping as the comment branch, except an unmatched linkType opens
			// content.linkUrl instead of the bare project route.
			SysNotifyContent content = AppContext.getApplication().getGson().fromJson(mNotifyList.get(position).getContent(), SysNotifyContent.class);
			if (content.isForward != null && content.isForward.equals("1")) {
				String linkType = content.linkType;
				Intent intent = new Intent(mActivity, IonicUrlActivity.class);
				String url = "file:///android_asset/www/project.html#/";
				if ("1".equals(linkType)) {
					//项目
					url = url + "project/" + content.linkCode;
				} else if ("2".equals(linkType)) {
					//文章
					url = "file:///android_asset/www/content.html#/content/" + content.linkCode;
				} else if ("3".equals(linkType)) {
					//论文
					url = url + "project-paper/" + content.linkCode;
				} else if ("4".equals(linkType)) {
					//专利
					url = url + "project-patent/" + content.linkCode;
				} else {
					url = content.linkUrl;
				}
				intent.putExtra("url", url);
				startActivity(intent);
			}
		}
	}

	/**
	 * 同意/拒绝通知的提示框
	 * @param type 通知类型
	 */
	private void showPromptDialog(final int pos, final int type) {
		// Builds a bottom dialog from a layout whose button ids are reused here for agree, refuse,
		// cancel and detail, as the trailing notes show.
		final Dialog dlg = new Dialog(mActivity, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.chat_add_menu_dialog, null);
		// A very large minimum width makes the layout stretch across the whole dialog window.
		layout.setMinimumWidth(10000);

		Button agreeBtn = (Button) layout.findViewById(R.id.sendType);//同意
		Button refuseBtn = (Button) layout.findViewById(R.id.camera);//拒绝
		Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);//取消
		Button detailBtn = (Button) layout.findViewById(R.id.gallery);//查看相关

		agreeBtn.setText(mActivity.getString(R.string.agree));
		refuseBtn.setText(mActivity.getString(R.string.refuse));
		cancelBtn.setText(mActivity.getString(R.string.cancel));

		// Type 205 gets the group-info label and any other type the user-info label; the detail
		// button below only opens a profile when type is not 205.
		if (type == 205) {
			detailBtn.setText(mActivity.getString(R.string.view_group_info));
		} else {
			detailBtn.setText(mActivity.getString(R.string.view_user_info));
		}

		agreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each action button dismisses the dialog first; agree and refuse then show a
				// progress dialog before starting their requests.
				dlg.dismiss();
				showProgressDialog(mActivity.getString(R.string.send_loading));
				agree(pos, type);
			}
		});

		refuseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				showProgressDialog(mActivity.getString(R.string.refreshloading));
				refuse(pos, type);
			}
		});

		detailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (type != 205) {
					Intent intent = new Intent(mActivity, MyHomepageActivity.class);
					intent.putExtra("userCode", mNotifyList.get(pos).getUserId());
					startActivity(intent);
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		Window window = dlg.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = -1000;
		// Gravity BOTTOM anchors the dialog at the bottom edge of the screen; outside touches and
		// back both cancel it.
		params.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(params);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	/**
	 * Created with the activity, so it runs on the thread that built the activity; chat-manager
	 * callbacks send message 11113 with the row position in obj to reach it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 11113:
					showToast(mActivity.getString(R.string.operate_success));
					hideProgressDialog();
					// obj carries the row position boxed as an Integer; processed is set to 1
					// again and saved before the redraw.
					int pos = (Integer) msg.obj;
					mNotifyList.get(pos).setProcessed(1);
					TCChatManager.getInstance().updateNotify(mNotifyList.get(pos));
					mAdapter.notifyDataSetChanged();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Marks the row read first, then branches on type: 202 calls agreeAddGroup with room and user,
	 * 205 calls agreeGroupInvite with the room, and any other type sends an HTTP GET to
	 * agreeAddFriend with the user id as fuid. Each success sets processed to 1.
	 */
	private void agree(final int pos, int type) {
		if (mNotifyList.get(pos).getNotifyReadState() == 0) {
			mNotifyList.get(pos).setNotifyReadState(1);
			TCChatManager.getInstance().updateNotify(mNotifyList.get(pos));
			mAdapter.notifyDataSetChanged();
			mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
			mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT"));
		}

		if (type == 202) {
			TCChatManager.getInstance().agreeAddGroup(mNotifyList.get(pos).getRoomID(), mNotifyList.get(pos).getUserId(),
					new TCBaseListener() {

						@Override
						public void onError(TCError tcError) {
							Message message = new Message();
							message.what = 3;
							message.obj = tcError.errorMessage;
							// SDK errors go to the base class handler as message 3 carrying the
							// error text.
							mBaseHandler.sendMessage(message);
						}

						@Override
						public void doComplete() {
							mNotifyList.get(pos).setProcessed(1);
							TCChatManager.getInstance().updateNotify(mNotifyList.get(pos));
							Message msg = new Message();
							msg.what = 11113;
							msg.obj = pos;
							mHandler.sendMessage(msg);
						}

						@Override
						public void onProgress(int i) {
						}
					});
		} else if (type == 205) {
			TCChatManager.getInstance().agreeGroupInvite(mNotifyList.get(pos).getRoomID(), new TCBaseListener() {

				@Override
				public void onError(TCError tcError) {
					Message message = new Message();
					message.what = 3;
					message.obj = tcError.errorMessage;
					mBaseHandler.sendMessage(message);
				}

				@Override
				public void doComplete() {
					mNotifyList.get(pos).setProcessed(1);
					TCChatManager.getInstance().updateNotify(mNotifyList.get(pos));
					Message msg = new Message();
					msg.what = 11113;
					msg.obj = pos;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onProgress(int i) {
				}
			});
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("fuid", mNotifyList.get(pos).getUserId());
			loadData(HttpRequest.HttpMethod.GET, "user/api/agreeAddFriend", params, 1, new CallBack() {
				@Override
				public void onSuccess(MyResponseInfo responseInfo) {
					hideProgressDialog();
					// A state code of 0 counts as success: the row is saved as processed,
					// REFRESH_FRIEND_ACTION is broadcast and the list redraws; any other code
					// shows the server message as a toast.
					if (responseInfo.state.getCode() == 0) {
						mNotifyList.get(pos).setProcessed(1);
						TCChatManager.getInstance().updateNotify(mNotifyList.get(pos));
						mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.REFRESH_FRIEND_ACTION"));
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(mActivity, responseInfo.state.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// On failure the progress dialog is hidden and the row keeps its processed
					// state.
					hideProgressDialog();
				}
			});
		}
	}

	/**
	 * Mirrors agree but sets processed to 2. Type 205 refuses a group invite, 202 refuses a join
	 * request with room and user, and 10001 calls refuseAddFriend over HTTP; any other type only
	 * gets the read-state update.
	 */
	private void refuse(final int pos, int type) {
		if (mNotifyList.get(pos).getNotifyReadState() == 0) {
			mNotifyList.get(pos).setNotifyReadState(1);
			TCChatManager.getInstance().updateNotify(mNotifyList.get(pos));
			mAdapter.notifyDataSetChanged();

			mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
			mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT"));
		}

		if (type == 205) {
			TCChatManager.getInstance().refuseGroupInvite(mNotifyList.get(pos).getRoomID(), new TCBaseListener() {

				@Override
				public void onError(TCError tcError) {
					Message message = new Message();
					message.what = 3;
					message.obj = tcError.errorMessage;
					mBaseHandler.sendMessage(message);
				}

				@Override
				public void doComplete() {
					mNotifyList.get(pos).setProcessed(2);
					TCChatManager.getInstance().updateNotify(mNotifyList.get(pos));

					// The adapter redraw is posted to the UI thread, because the adapter must be
					// notified there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mAdapter.notifyDataSetChanged();
						}
					});
				}

				@Override
				public void onProgress(int i) {
				}
			});
		} else if (type == 202) {
			TCChatManager.getInstance().refuseAddGroup(mNotifyList.get(pos).getRoomID(), mNotifyList.get(pos).getUserId(),
					new TCBaseListener() {

						@Override
						public void onError(TCError tcError) {
							Message message = new Message();
							message.what = 3;
							message.obj = tcError.errorMessage;
							mBaseHandler.sendMessage(message);
						}

						@Override
						public void doComplete() {
							mNotifyList.get(pos).setProcessed(2);
							TCChatManager.getInstance().updateNotify(mNotifyList.get(pos));

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mAdapter.notifyDataSetChanged();
								}
							});
						}

						@Override
						public void onProgress(int i) {
						}
					});
		} else if (type == 10001) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("fuid", mNotifyList.get(pos).getUserId());
			// Same request shape as agreeAddFriend: a GET with the user id as fuid, whose code-0
			// response saves processed 2 and redraws the list.
			loadData(HttpRequest.HttpMethod.GET, "user/api/refuseAddFriend", params, 1, new CallBack() {
				@Override
				public void onSuccess(MyResponseInfo responseInfo) {
					hideProgressDialog();
					if (responseInfo.state.getCode() == 0) {
						mNotifyList.get(pos).setProcessed(2);
						TCChatManager.getInstance().updateNotify(mNotifyList.get(pos));

						// The redraw is posted to the UI thread here too, matching the group
						// branches.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mAdapter.notifyDataSetChanged();
							}
						});
					} else {
						Toast.makeText(mActivity, responseInfo.state.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					hideProgressDialog();
				}
			});
		}
	}
}
