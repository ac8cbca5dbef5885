/*
 * Lets the user search their groups by name and open a chat with a chosen one. initView asks the
 * chat SDK for the group list, and the listener passes the result through mHandler. The handler
 * merges it into mGroupList, puts the "search" extra back into the box and filters. filterData
 * keeps the groups whose names contain the typed text and hides the list when nothing matches. A
 * tapped row opens ChatMainActivity with that group's session.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;
import com.dravenex.kejigongshe.chat.adapter.SearchInLocalGroupAdapter;
import com.cynora.thinkchatsdk.Interface.TCGroupListListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCPageInfo;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索群组界面
 */
public class GroupMoreActivity extends IndexActivity
{
	/**
	 * Message code for the group-list result: 1<<16 is 65536, and OR-ing in 1 gives 65537.
	 */
	protected static final int GET_GROUP_LIST = 1 << 16 | 0x1;

	// 联系人列表内容
	private List<TCGroup> mGroupList = new ArrayList<TCGroup>();

	private ListView listView;
	private SearchInLocalGroupAdapter adapter;
	/**
	 * 保存过滤后的数据
	 */
	private List<TCGroup> filterGroupDateList = new ArrayList<TCGroup>();
	/**
	 * Query taken from the launching Intent's "search" extra and written back into the box once
	 * the groups arrive.
	 */
	private String search;
	private EditText searchEditText;
	private TextView cancle;

	/**
	 * 获取群组 监听
	 */
	private TCGroupListListener mGroupListListener = new TCGroupListListener()
	{

		@Override
		public void onProgress(int progress)
		{
		}

		@Override
		public void onError(TCError error)
		{
			// Sends no list, so the handler treats an error like an empty result and may fall back
			// to the local group store.
			mHandler.sendEmptyMessage(GET_GROUP_LIST);
		}

		@Override
		public void doComplete(List data)
		{
			Message message = new Message();
			message.obj = data;
			message.arg1 = 1;
			message.what = GET_GROUP_LIST;
			mHandler.sendMessage(message);
		}

		@Override
		public void doComplete(List data, TCPageInfo pageInfo)
		{

		}

		@Override
		public void doComplete()
		{

		}
	};

	private Handler mHandler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case GET_GROUP_LIST:
				List<TCGroup> groupList = (List<TCGroup>) msg.obj;
				// Cases: the network returns 3 groups, so the cache is cleared and refilled with
				// them; it returns none while 5 are cached, so the 5 stay; it returns none and
				// nothing is cached, so the local query result is added.
				if (null == groupList || 0 == groupList.size())
				{
					// 网络结果为空时从本地读取群组
					if (mGroupList.size() == 0)
					{
						groupList = TCChatManager.getInstance()
								.queryGroupList(200);
					}
				}
				else
				{
					if (null != mGroupList)
					{
						mGroupList.clear();
					}
				}
				if (null != groupList)
				{
					mGroupList.addAll(groupList);
				}
				// setText fires the watcher's onTextChanged, which filters already; the next call
				// filters again with the same string, and a null search just hides the list.
				searchEditText.setText(search);
				filterData(search);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initView()
	{
		setContentView(R.layout.group_more_layout);
		// Requested before the views below are looked up; the handler uses listView and
		// searchEditText, so both must be set by the time its message is handled.
		getGroupList();
		listView = (ListView) findViewById(R.id.group_list);
		Intent intent = getIntent();
		search = intent.getStringExtra("search");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				Intent intent = new Intent(mActivity, ChatMainActivity.class);
				// position indexes filterGroupDateList, the list the adapter shows. A stored
				// session for that group is reused; otherwise one is built from the group's id,
				// name and small logo.
				TCSession session = TCChatManager.getInstance().getSessionByID(
						filterGroupDateList.get(position).getGroupID(),
						200);
				if (null == session)
				{
					session = new TCSession();
					session.setChatType(200);
					session.setFromId(filterGroupDateList.get(position).getGroupID());
					session.setSessionName(filterGroupDateList.get(position)
							.getGroupName());
					session.setSessionHead(filterGroupDateList.get(position)
							.getGroupLogoSmall());
				}
				intent.putExtra("session", session);
				startActivity(intent);
			}
		});
		searchEditText = (EditText) findViewById(R.id.searh_eidt);
		searchEditText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		cancle = (TextView) findViewById(R.id.cancle_btn);
		cancle.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		super.initView();
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr)
	{
		// A null or empty filter only hides the list; the earlier matches and the adapter stay as
		// they were.
		if (TextUtils.isEmpty(filterStr) || filterStr.equals(""))
		{
			listView.setVisibility(View.GONE);

		}
		else
		{
			filterGroupDateList.clear();
			if (null != mGroupList && mGroupList.size() > 0)
			{
				for (TCGroup tcGroup : mGroupList)
				{
					String groupName = tcGroup.getGroupName();
					// The match is a case-sensitive substring test: with "Alpha" and "Beta", the
					// filter "ta" keeps only "Beta", and "beta" keeps neither.
					if (groupName.indexOf(filterStr.toString()) != -1)
					{
						filterGroupDateList.add(tcGroup);
					}
				}
			}
			if (filterGroupDateList == null || filterGroupDateList.size() < 1)
			{
				listView.setVisibility(View.GONE);
			}
			else
			{
				listView.setVisibility(View.VISIBLE);
				// The adapter is created once around filterGroupDateList; later filters pass that
				// same list and the new text to updateListView.
				if (adapter == null)
				{
					adapter = new SearchInLocalGroupAdapter(mActivity,
							filterGroupDateList, true, filterStr);
					listView.setAdapter(adapter);
				}
				else
				{
					adapter.updateListView(filterGroupDateList, filterStr);
				}
			}
		}
	}

	/**
	 * 获取群组列表
	 * 
	 */
	private void getGroupList()
	{
		TCChatManager.getInstance().getGroupList(mGroupListListener);
	}

}
