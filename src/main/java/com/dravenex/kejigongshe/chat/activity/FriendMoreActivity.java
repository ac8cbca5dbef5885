/*
 * Runs a friend search screen. On start it requests the friend list from the server and stores it
 * in mUserList. It then puts the "search" intent extra into the search box and filters friends
 * whose nickname contains the text. Each edit reruns the filter over the stored list and shows or
 * hides the results. Tapping a result opens a chat with that friend and closes this screen.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;
import com.dravenex.kejigongshe.chat.adapter.SearchInLocalFriendAadapter;
import com.dravenex.kejigongshe.chat.http.CallBack;
import com.dravenex.kejigongshe.chat.http.MyResponseInfo;
import com.dravenex.kejigongshe.chat.widget.ClearEditText;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.List;

public class FriendMoreActivity extends IndexActivity {

	private ListView listView;
	private String search;
	private ClearEditText searchEditText;
	private TextView cancle;
	private List<UserEntity> mUserList = new ArrayList<UserEntity>();
	/**
	 * Holds the matches currently shown; the adapter is given this same list, so click positions
	 * index into it.
	 */
	private List<UserEntity> filterFriendDateList = new ArrayList<UserEntity>();
	private SearchInLocalFriendAadapter adapter;

	@Override
	protected void initView() {
		setContentView(R.layout.friend_more_layout);
		
		// The starting query, which may be null; filterData then hides the list.
		search = this.getIntent().getStringExtra("search");
		
		getFriendList();
		
		listView = (ListView) findViewById(R.id.friend_list);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mActivity, ChatMainActivity.class);
				// 100: single chat session type
				TCSession session = TCChatManager.getInstance().getSessionByID(filterFriendDateList.get(position).getUid(), 100);
				// With no stored session for this friend, a new single-chat session is built from
				// the friend's uid, nickname and small head image.
				if (session == null) {
					session = new TCSession();
					session.setChatType(100);
					session.setSessionName(filterFriendDateList.get(position).getNickname());
					session.setSessionHead(filterFriendDateList.get(position).getHeadsmall());
					session.setFromId(filterFriendDateList.get(position).getUid());
				}
				intent.putExtra("session", session);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so going back from the chat
				// skips the search.
				finish();
			}
		});

		searchEditText = (ClearEditText) findViewById(R.id.searh_eidt);
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change, including clearing the box, which hides the list.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		cancle = (TextView) findViewById(R.id.cancle_btn);
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		super.initView();
	}

	private void filterData(String filterStr) {
		// Returns before clearing the previous matches, so filterFriendDateList keeps its old
		// contents while the list is hidden.
		if (TextUtils.isEmpty(filterStr) || filterStr.equals("")) {
			listView.setVisibility(View.GONE);
			return;
		}

		filterFriendDateList.clear();
		if (mUserList != null && mUserList.size() > 0) {
			for (UserEntity userEntity : mUserList) {
				String name = userEntity.getNickname();
				// Case-sensitive substring match: "an" matches "Dan" but not "DAN".
				if (name.indexOf(filterStr.toString()) != -1) {
					filterFriendDateList.add(userEntity);
				}
			}
		}
		if (filterFriendDateList != null && filterFriendDateList.size() >= 1) {
			listView.setVisibility(View.VISIBLE);
			// The adapter is created on the first non-empty result; after that it is refreshed
			// with the new matches and query.
			if (adapter == null) {
				adapter = new SearchInLocalFriendAadapter(mActivity, filterFriendDateList, true, filterStr);
				listView.setAdapter(adapter);
			} else {
				adapter.updateListView(filterFriendDateList, filterStr);
			}
		} else {
			listView.setVisibility(View.GONE);
		}
	}

	private void getFriendList() {

		RequestParams params = new RequestParams();
		loadData(HttpRequest.HttpMethod.GET, "user/api/friendList", params, 1, new CallBack() {

			@Override
			public void onSuccess(MyResponseInfo responseInfo) {

				// Code 0 means success; any other code shows the server's message.
				if (responseInfo.state.getCode() == 0) {

					List<UserEntity> userList = appContext.getGson().fromJson(responseInfo.data, new TypeToken<List<UserEntity>>() {
					}.getType());
					
					if (userList != null) {
						mUserList.clear();
						mUserList.addAll(userList);
						// Setting the text fires the TextWatcher, which already filters once; the
						// next call filters the same query again.
						searchEditText.setText(search);
						filterData(search);
					}

				} else {
					Toast.makeText(mActivity, responseInfo.state.getMsg(), Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the friend list stays empty, so every search hides the list.
				hideProgressDialog();
			}
		});
	}

}
