/*
 * Lists the user's chat groups in a pull-to-refresh list. A refresh, from a pull reaching state 3,
 * a click refresh or a refresh broadcast, posts message 11117 to mHandler, which asks the chat
 * manager for the group list unless a request is still running. The listener posts 11118 back, and
 * the handler rebuilds mGroupList from the result or, when nothing came back and the list is
 * empty, from queryGroupList(200). mGroupList is shared by the adapter, the broadcast receiver and
 * the item click handler. Tapping a row opens GroupDetailActivity with that group's ID.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.homepage.MessageIndexActivity;
import com.dravenex.kejigongshe.chat.adapter.GroupAdapter;
import com.dravenex.kejigongshe.chat.base.FeatureFunction;
import com.dravenex.kejigongshe.chat.widget.MyPullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cynora.thinkchatsdk.Interface.TCGroupListListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCPageInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupActivity extends MessageIndexActivity implements MyPullToRefreshListView.OnChangeStateListener,
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.container)
	private MyPullToRefreshListView mContainer;
	@ViewInject(R.id.pull_to_refresh_time)
	private TextView mRefreshViewLastUpdated;
	private ListView mListView;

	/**
	 * Set when a request starts and cleared on 11118, so a second pull while one is pending only
	 * closes the pull header and sends no new request.
	 */
	private boolean mIsRefreshing = false;
	private GroupAdapter mAdapter;
	/**
	 * The same instance is handed to GroupAdapter and never reassigned, so every change is made in
	 * place and then notified.
	 */
	private List<TCGroup> mGroupList = new ArrayList<TCGroup>();

	@Override
	public void initView() {
		setContentView(R.layout.activity_chat_group);
		mContainer.setOnChangeStateListener(this);
		mListView = mContainer.getList();
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);
		mListView.setSelector(mActivity.getResources().getDrawable(R.drawable.transparent_selector));
		mContainer.clickrefresh();// 单击刷新
	}

	@Override
	public void initData() {
		setTitleContent(0, R.drawable.group_icon, mActivity.getString(R.string.community));

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dravenex.kejigongshe.action.ACTION_KICK_GROUP");
		intentFilter.addAction("com.dravenex.kejigongshe.action.REFRESH_CONTACT_GROUP_ACTION");
		intentFilter.addAction("com.dravenex.kejigongshe.action.ACTION_DELETE_GROUP");
		intentFilter.addAction("com.dravenex.kejigongshe.action.ACTION_DELETE_MY_GROUP");
		// Unregistered in onDestroy.
		mActivity.registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Three of the actions remove the first group whose ID equals the "id" extra. An empty id or
	 * an unknown id changes nothing. The refresh action goes through the same click-refresh path
	 * as the initial load.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action))
				return;
			if (action.equals("com.dravenex.kejigongshe.action.ACTION_KICK_GROUP")) {
				String id = intent.getStringExtra("id");
				if (TextUtils.isEmpty(id))
					return;
				for (int i = 0; i < mGroupList.size(); i++) {
					if (id.equals(mGroupList.get(i).getGroupID())) {
						mGroupList.remove(i);
						// A match means mGroupList was filled by an 11118 message, which also
						// created mAdapter in updateListView, so mAdapter is set here. The break
						// stops the loop right after the removal, so at most one group goes.
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			} else if (action.equals("com.dravenex.kejigongshe.action.REFRESH_CONTACT_GROUP_ACTION")) {
				mContainer.clickrefresh();
			} else if (action.equals("com.dravenex.kejigongshe.action.ACTION_DELETE_GROUP")) {
				String id = intent.getStringExtra("id");
				if (TextUtils.isEmpty(id))
					return;
				for (int i = 0; i < mGroupList.size(); i++) {
					if (id.equals(mGroupList.get(i).getGroupID())) {
						mGroupList.remove(i);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			} else if (action.equals("com.dravenex.kejigongshe.action.ACTION_DELETE_MY_GROUP")) {
				String id = intent.getStringExtra("id");
				if (TextUtils.isEmpty(id))
					return;
				for (int i = 0; i < mGroupList.size(); i++) {
					if (id.equals(mGroupList.get(i).getGroupID())) {
						mGroupList.remove(i);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	};

	private void getGroupList() {
		TCChatManager.getInstance().getGroupList(mGroupListListener);
	}

	/**
	 * The adapter is built once on mGroupList. Later calls only notify it, because it reads the
	 * same list by reference.
	 */
	private void updateListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new GroupAdapter(mActivity, mGroupList);
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightlayout:
			Intent addIntent = new Intent(mActivity, CreateGroupActivity.class);
			startActivity(addIntent);

			break;
		default:
			break;
		}

	}

	/**
	 * Created on the thread that builds the activity, so listener callbacks posted here change
	 * views on that thread's looper.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11117:
				// 刷新限制
				if (mIsRefreshing) {
					mContainer.onRefreshComplete();
				} else {
					mIsRefreshing = true;
					// 请求服务器获取数据
					getGroupList();
				}
				break;
			case 11118:
				// 刷新完成
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				List<TCGroup> data = (List<TCGroup>) msg.obj;
				// Example: on error, 11118 arrives with no obj, so data is null. An empty list is
				// then filled from the local query, and a list that already has rows is kept. An
				// empty server result behaves the same way.
				if (data == null || data.size() == 0) {
					if (mGroupList.size() == 0) {
						data = TCChatManager.getInstance().queryGroupList(200);
					}
					if (data != null) {
						mGroupList.addAll(data);
					}
				} else {
					if (mGroupList != null) {
						mGroupList.clear();
					}
					mGroupList.addAll(data);
				}
				updateListView();
				break;
			}
		};
	};

	private TCGroupListListener mGroupListListener = new TCGroupListListener() {
		@Override
		public void onError(TCError error) {
			// Passes the error text to the base class handler under code 3, then still posts 11118
			// with no data so the refresh flag and pull header are reset.
			Message message = new Message();
			message.what = 3;
			message.obj = error.errorMessage;
			mBaseHandler.sendMessage(message);
			mHandler.sendEmptyMessage(11118);
		}

		@Override
		public void onProgress(int uploadProgress) {

		}

		@Override
		public void doComplete(List data) {
			Message message = new Message();
			message.obj = data;
			message.arg1 = 1;
			message.what = 11118;
			mHandler.sendMessage(message);
		}

		@Override
		public void doComplete() {

		}

		@Override
		public void doComplete(List data, TCPageInfo pageTag) {

		}
	};

	@Override
	public void onChangeState(MyPullToRefreshListView mPullToRefreshListView, int state) {
		// The last-updated time is refreshed on every state change. Only state 3 starts a refresh.
		mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
		switch (state) {
		case 3:
			// 下拉刷新操作
			mHandler.sendEmptyMessage(11117);
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		Intent intent = new Intent(mActivity, GroupDetailActivity.class);
		// The clicked position indexes mGroupList directly, the list the adapter displays.
		intent.putExtra("groupid", mGroupList.get(position).getGroupID());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		mActivity.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

}
