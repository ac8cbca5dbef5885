/*
 * Lists the signed-in user's friends who are not yet in a group, so each can be invited. The group
 * id and the comma-separated member uids come from the Intent. A receiver, registered in onCreate
 * and unregistered in onDestroy, replaces those uids when a refresh for the same group arrives.
 * getFriendList fetches friends over HTTP, drops the members and builds the adapter. Each row's
 * invite button calls the chat SDK, and on success mHandler removes that user's row.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.MyHomepageActivity;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;
import com.dravenex.kejigongshe.chat.adapter.InviteUserListAdapter;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.chat.http.CallBack;
import com.dravenex.kejigongshe.chat.http.MyResponseInfo;
import com.dravenex.kejigongshe.chat.listener.ItemButtonClickListener;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InviteUserListActivity extends IndexActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener
{
	
	/**
	 * Action the receiver listens for; a sender must also supply "groupid" and "uids" extras.
	 */
	public static final String ACTION_REFRESH_JOIN_UIDS = "com.cynora.thinkchat.intent.action.ACTION_REFRESH_JOIN_UIDS";
	public static final int INVITE_USER_SUCCESS = 69905;

	private InviteUserListAdapter mAdapter;

	/**
	 * Uids already in the group: "a,b" splits into ["a","b"]. Friends whose uid appears here are
	 * left out of mUserList.
	 */
	private List<String> mJoinUids;
	private ListView mListView;
	/**
	 * Rows behind the adapter: filled by getFriendList and shrunk as invites succeed.
	 */
	private List<UserEntity> mUserList = new ArrayList<UserEntity>();

	private String mGroupID = "";

	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)
					&& action.equals(ACTION_REFRESH_JOIN_UIDS))
			{
				String groupid = intent.getStringExtra("groupid");
				// Broadcasts for other groups are ignored. A match only replaces mJoinUids, so
				// rows already listed are not filtered again.
				if (!TextUtils.isEmpty(groupid)
						&& groupid.equals(mGroupID))
				{
					String uids = intent.getStringExtra("uids");
					if (!TextUtils.isEmpty(uids))
					{
						mJoinUids = Arrays.asList(uids
								.split(","));
					}
					else
					{
						// A missing or empty uids extra means no member is excluded.
						mJoinUids = new ArrayList<String>();
					}
				}
			}
		}
	};
	
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case INVITE_USER_SUCCESS:
					baseHideProgressDialog();
					Toast.makeText(mActivity, R.string.invite_success, Toast.LENGTH_LONG).show();
					// obj is the user captured when the invite was sent, so that user's row is
					// removed.
					mUserList.remove( msg.obj );
					mAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_chat_layout);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_JOIN_UIDS);
		// Registered before the friend request starts, so membership updates that arrive while it
		// loads are still applied.
		registerReceiver(mReceiver, filter);

		initComponent();
	}

	/**
	 * 控件初始化
	 * 
	 */
	private void initComponent()
	{
		setTitleContent(R.drawable.back_icon, 0,
				mActivity.getString(R.string.invite_new_menber));
		mLeftBtn.setOnClickListener(this);
		
		mGroupID = getIntent().getStringExtra("groupid");
		String uids = getIntent().getStringExtra("uids");
		if (!TextUtils.isEmpty(uids))
		{
			mJoinUids = Arrays.asList(uids
					.split(","));
		}
		// Ensures getFriendList can call contains on mJoinUids even when no uids extra was given.
		if (mJoinUids == null)
		{
			mJoinUids = new ArrayList<String>();
		}
		mListView = (ListView) findViewById(R.id.session_list);
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener( this );

		Message message = new Message();
		message.obj = mActivity.getString(R.string.add_more_loading);
		// Posts the loading text to the base handler under code 6 before the request; the success
		// and error paths end with a hide call.
		message.what = 6;
		mBaseHandler.sendMessage(message);

		getFriendList();
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.left_btn:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 刷新FriendList
	 * 
	 * @return void
	 */
	private void updateListView()
	{
		baseHideProgressDialog();
		mListView.setVisibility(View.VISIBLE);

		// The adapter wraps mUserList itself, so the success handler's removal shows after
		// notifyDataSetChanged without rebuilding it.
		mAdapter = new InviteUserListAdapter(mActivity,
				mUserList);
		mAdapter.setItemBtnClickListener( new ItemButtonClickListener()
		{
			@Override
			public void onItemBtnClick(View v, final int position)
			{
				switch (v.getId())
				{
					case R.id.kickBtn:
						Message message = new Message();
						message.obj = mActivity
								.getString(R.string.send_loading);
						message.what = 6;
						mBaseHandler.sendMessage(message);

						// position comes from that adapter, so it indexes mUserList and picks the
						// user to invite.
						inviteUser( position );
						break;
					default:
						break;
				}
			}
		} );
		mListView.setAdapter(mAdapter);
	}
	
	private void inviteUser(final int pos)
	{
		// Failures go to the base handler as code 3 with the SDK's message. Success posts
		// INVITE_USER_SUCCESS with the user in obj and its position in arg1; the handler reads
		// only obj.
		final UserEntity user = mUserList.get(pos);
		TCChatManager.getInstance().inviteAddGroup(mGroupID,
				user.getUid(),
				new TCBaseListener()
				{	
					@Override
					public void onProgress(int progress)
					{}
					
					@Override
					public void onError(TCError error)
					{
						Message message = new Message();
						message.what = 3;
						message.obj = error.errorMessage;
						mBaseHandler.sendMessage(message);
					}
					
					@Override
					public void doComplete()
					{
						Message message = new Message();
						message.what = INVITE_USER_SUCCESS;
						message.arg1 = pos;
						message.obj = user;
						mHandler.sendMessage( message );
					}
				});
	}

	/**
	 * 好友列表获取
	 * 
	 * @return void
	 */
	private void getFriendList()
	{
		RequestParams params = new RequestParams();
		loadData(HttpRequest.HttpMethod.GET, "user/api/friendList", params,
				1, new CallBack()
				{

					@Override
					public void onSuccess(MyResponseInfo responseInfo)
					{

						// Code 0 is success: data is parsed into users and any uid in mJoinUids is
						// skipped. For example, friends u1, u2 and u3 with member "u2" give rows
						// u1 and u3. Any other code shows the server's message.
						if (responseInfo.state.getCode() == 0)
						{
							List<UserEntity> userList = appContext
									.getGson()
									.fromJson(
											responseInfo.data,
											new TypeToken<List<UserEntity>>()
											{
											}.getType());
							if (null != userList)
							{
								for (UserEntity user : userList)
								{
									if (!mJoinUids.contains(user.getUid()))
									{
										mUserList.add(user);
									}
								}
								updateListView();
							}

						}
						else
						{
							baseHideProgressDialog();
							Toast.makeText(mActivity,
									responseInfo.state.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						hideProgressDialog();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Positions at or past the row count are ignored, and so is a tap on the signed-in user's
		// own row, whose uid matches Common.getUid.
		if (position < mUserList.size())
		{
			if (!mUserList.get(position).getUid()
					.equals(Common.getUid(mActivity)))
			{
				Intent otherIntent = new Intent(mActivity,
						MyHomepageActivity.class);
				otherIntent.putExtra("userCode", mUserList.get(position)
						.getUid());
				mActivity.startActivity(otherIntent);
			}
		}
	}
}
