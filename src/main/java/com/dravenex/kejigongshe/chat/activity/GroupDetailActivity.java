/*
 * Shows one chat group, whose id arrives as the "groupid" extra, and lets the user act on it.
 * Loading runs as a chain: loadGroup fetches the group, stores it in mGroup and then calls
 * loadMembers, which fills the member grid and broadcasts the member uids. Rename and exit stay
 * inactive until the first load completes. Whether the user is the creator decides between
 * renaming and dissolving the group or simply leaving it. A receiver, registered in initView and
 * removed in onDestroy, runs the load again when the group changes elsewhere.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.activity.base.ChatManageActivity;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;
import com.dravenex.kejigongshe.chat.adapter.AddGroupGridViewAdapter;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.chat.base.Constants;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.Interface.TCGroupDetailListener;
import com.cynora.thinkchatsdk.Interface.TCMenberListListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCPageInfo;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.cynora.thinkchatsdk.entity.TCUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 群详情：extra "groupid"，"show_enter"(默认true，显示发送消息按钮)。
 * 显示成员(群主可移除成员，都可邀请好友)，群主可改群名称、解散群，成员可退出群，可清空聊天记录
 */
public class GroupDetailActivity extends IndexActivity {

	/**
	 * Broadcast action that makes an open detail screen reload. An optional "groupid" extra limits
	 * the reload to that group.
	 */
	public static final String ACTION_REFRESH_GROUP_DETAIL = "com.cynora.thinkchat.intent.action.ACTION_REFRESH_GROUP_DETAIL";

	private String mGroupID;
	/**
	 * Null until the first group load succeeds; isCreator, rename and exit all read it.
	 */
	private TCGroup mGroup;
	private List<TCUser> mUserList = new ArrayList<TCUser>();
	private GridView mGridView;
	private TextView mCountView;
	private TextView mNameView;
	private Button mExitBtn;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast with no group id reloads every open detail screen, while one with an id
			// reloads only the matching screen.
			String id = intent.getStringExtra("groupid");
			if (id == null || id.equals(mGroupID)) {
				loadGroup();
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.group_detail_layout);
		setTitleContent(R.drawable.back_icon, 0, "");
		mGroupID = getIntent().getStringExtra("groupid");
		mGridView = (GridView) findViewById(R.id.gridView);
		mCountView = (TextView) findViewById(R.id.menber_count);
		mNameView = (TextView) findViewById(R.id.group_name);
		((TextView) findViewById(R.id.group_id)).setText(mGroupID);
		mExitBtn = (Button) findViewById(R.id.exit_btn);
		mExitBtn.setOnClickListener(this);
		findViewById(R.id.groupnamelayout).setOnClickListener(this);
		findViewById(R.id.clearlayout).setOnClickListener(this);
		Button enterBtn = (Button) findViewById(R.id.applyBtn);
		// The send-message button appears only when "show_enter" is true or absent.
		if (getIntent().getBooleanExtra("show_enter", true)) {
			enterBtn.setVisibility(View.VISIBLE);
			enterBtn.setOnClickListener(this);
		}
		registerReceiver(mReceiver, new IntentFilter(ACTION_REFRESH_GROUP_DETAIL));
	}

	@Override
	protected void initData() {
		// The dialog opened here is closed by loadMembers on success or by either error path.
		// Reloads started by the receiver do not open it.
		showProgressDialog(mActivity.getString(R.string.add_more_loading));
		loadGroup();
	}

	private boolean isCreator() {
		// Compares the logged-in uid with the group's creator id. The result is false while the
		// group is not loaded.
		return mGroup != null && Common.getUid(mActivity).equals(mGroup.getCreatorId());
	}

	private void loadGroup() {
		TCChatManager.getInstance().getTCGroupDetail(mGroupID, new TCGroupDetailListener() {
			@Override
			public void doComplete(TCGroup group) {
				mGroup = group;
				titileTextView.setText(group.getGroupName());
				mNameView.setText(group.getGroupName());
				mExitBtn.setText(mActivity.getString(isCreator() ? R.string.dissolve_group : R.string.delete_and_exit));
				// Members are loaded only after the group, so mGroup is already set when
				// loadMembers reads the creator id.
				loadMembers();
			}

			@Override
			public void doComplete() {
			}

			@Override
			public void onError(TCError error) {
				hideProgressDialog();
				showToast(error.errorMessage);
			}

			@Override
			public void onProgress(int progress) {
			}
		});
	}

	private void loadMembers() {
		TCChatManager.getInstance().getGroupMenberList(mGroupID, 1, new TCMenberListListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void doComplete(List list, TCPageInfo pageInfo) {
				hideProgressDialog();
				// The list is replaced rather than appended to, so a reload does not duplicate
				// members.
				mUserList.clear();
				mUserList.addAll(list);
				// Member uids are joined with commas, for example "3,5,8" for three members. The
				// string goes both to the grid adapter and to the invite list screen.
				StringBuilder uids = new StringBuilder();
				for (TCUser user : mUserList) {
					if (uids.length() > 0) {
						uids.append(",");
					}
					uids.append(user.getUserID());
				}
				mCountView.setText(String.valueOf(mUserList.size()));
				mGridView.setAdapter(new AddGroupGridViewAdapter(mUserList, isCreator(), mGroupID,
						mGroup.getCreatorId(), uids.toString(), mActivity));
				Intent intent = new Intent(InviteUserListActivity.ACTION_REFRESH_JOIN_UIDS);
				intent.putExtra("groupid", mGroupID);
				intent.putExtra("uids", uids.toString());
				mActivity.sendBroadcast(intent);
			}

			@Override
			public void doComplete() {
			}

			@Override
			public void onError(TCError error) {
				hideProgressDialog();
				showToast(error.errorMessage);
			}

			@Override
			public void onProgress(int progress) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.applyBtn:
			enterChat();
			break;
		case R.id.groupnamelayout:
			// Renaming is offered only to the creator; taps from other members do nothing.
			if (isCreator()) {
				showRenameDialog();
			}
			break;
		case R.id.clearlayout:
			clearRecord();
			break;
		case R.id.exit_btn:
			// Ignored until the group is loaded, because the dialog text depends on whether the
			// user is the creator.
			if (mGroup != null) {
				showExitDialog();
			}
			break;
		default:
			break;
		}
	}

	private void enterChat() {
		// Every session call on this screen uses the same chat type 200 with the group id, so they
		// all address the same session.
		TCSession session = TCChatManager.getInstance().getSessionByID(mGroupID, 200);
		// If no session is stored, a new one is built from the group's name and small logo, or
		// from empty strings if the group has not loaded.
		if (session == null) {
			session = new TCSession();
			session.setChatType(200);
			session.setFromId(mGroupID);
			session.setSessionName(mGroup == null ? "" : mGroup.getGroupName());
			session.setSessionHead(mGroup == null ? "" : mGroup.getGroupLogoSmall());
		}
		Intent intent = new Intent(mActivity, ChatMainActivity.class);
		intent.putExtra("session", session);
		startActivity(intent);
		finish();
	}

	private void clearRecord() {
		// Tells the open chat screen to clear this group's messages, deletes the stored session
		// and refreshes the session count. Success is reported without waiting for any reply.
		Intent intent = new Intent(ChatMainActivity.ACTION_CLEAR_RECORD);
		intent.putExtra("id", mGroupID);
		intent.putExtra("chatType", 200);
		mActivity.sendBroadcast(intent);
		TCChatManager.getInstance().deleteSession(mGroupID, 200);
		mActivity.sendBroadcast(new Intent(Constants.UPDATE_SESSION_COUNT_ACTION));
		showToast(mActivity.getString(R.string.operate_success));
	}

	private void showRenameDialog() {
		final EditText edit = new EditText(mActivity);
		edit.setSingleLine(true);
		edit.setText(mGroup.getGroupName());
		new AlertDialog.Builder(mActivity).setTitle(R.string.edit_group_info).setView(edit)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = edit.getText().toString().trim();
						if (TextUtils.isEmpty(name)) {
							showToast(mActivity.getString(R.string.input_group_name));
						} else if (name.length() > 20) {
							showToast(mActivity.getString(R.string.group_length_prompt));
						} else {
							rename(name);
						}
					}
				}).show();
	}

	private void rename(String name) {
		showProgressDialog(mActivity.getString(R.string.send_loading));
		// Only the name changes; the current description is sent back unchanged.
		TCChatManager.getInstance().modifyGroup(mGroupID, name, mGroup.getGroupDesc(), new TCGroupDetailListener() {
			@Override
			public void doComplete(TCGroup group) {
				hideProgressDialog();
				mGroup = group;
				titileTextView.setText(group.getGroupName());
				mNameView.setText(group.getGroupName());
				// The stored session takes the new name and logo, so the session list matches the
				// group.
				TCChatManager.getInstance().updateSessionByID(mGroupID, 200, group.getGroupName(), group.getGroupLogoSmall());
				Intent intent = new Intent(Constants.ACTION_REFRESH_GROUP_INFO);
				intent.putExtra("group_info", group);
				mActivity.sendBroadcast(intent);
				showToast(mActivity.getString(R.string.edit_group_success));
			}

			@Override
			public void doComplete() {
			}

			@Override
			public void onError(TCError error) {
				hideProgressDialog();
				showToast(error.errorMessage);
			}

			@Override
			public void onProgress(int progress) {
			}
		});
	}

	private void showExitDialog() {
		// Creator status is taken when the dialog opens and passed on, so the confirmed action
		// matches the message that was shown.
		final boolean creator = isCreator();
		new AlertDialog.Builder(mActivity)
				.setMessage(creator ? R.string.sure_to_delete_group : R.string.sure_to_exit_group)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitGroup(creator);
					}
				}).show();
	}

	private void exitGroup(final boolean creator) {
		showProgressDialog(mActivity.getString(R.string.send_loading));
		TCBaseListener listener = new TCBaseListener() {
			@Override
			public void doComplete() {
				hideProgressDialog();
				// On success the session is removed and the cached TCGroup rows for this id are
				// deleted. A cache deletion error is only logged, so the broadcasts and finish
				// still run.
				TCChatManager.getInstance().deleteSession(mGroupID, 200);
				try {
					appContext.getDbUtils().delete(TCGroup.class, WhereBuilder.b("mGroupID", "=", mGroupID));
				} catch (Exception e) {
					LogUtils.e("删除群缓存失败: " + e.getMessage());
				}
				Intent intent;
				// Creators send ACTION_DELETE_MY_GROUP, and members send ACTION_KICK_GROUP with
				// "isexit" set to true. Both carry the group id under "id".
				if (creator) {
					intent = new Intent(Constants.ACTION_DELETE_MY_GROUP);
				} else {
					intent = new Intent(Constants.ACTION_KICK_GROUP);
					intent.putExtra("isexit", true);
				}
				intent.putExtra("id", mGroupID);
				mActivity.sendBroadcast(intent);
				mActivity.sendBroadcast(new Intent(Constants.UPDATE_SESSION_COUNT_ACTION));
				mActivity.sendBroadcast(new Intent(ChatManageActivity.UPDATE_SESSION_UNREAD_COUNT));
				showToast(mActivity.getString(creator ? R.string.delete_group_success : R.string.exit_group_success));
				finish();
			}

			@Override
			public void onError(TCError error) {
				hideProgressDialog();
				showToast(error.errorMessage);
			}

			@Override
			public void onProgress(int progress) {
			}
		};
		// The creator dissolves the group and a member leaves it; both calls share the listener
		// above.
		if (creator) {
			TCChatManager.getInstance().deleteGroup(mGroupID, listener);
		} else {
			TCChatManager.getInstance().exitGroup(mGroupID, listener);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initView.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
