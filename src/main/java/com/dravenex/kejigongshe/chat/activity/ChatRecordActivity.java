/*
 * Searches local chat sessions for the text in the search box and lists the matches. Text passed
 * in the "search" extra fills the box on start. Every text change runs the query again through
 * getSessionList, which swaps in the new result. A tapped row opens ChatRecordDetailActivity with
 * the box text at click time, the chosen session and the number of matching sessions.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;
import com.dravenex.kejigongshe.chat.adapter.ChatRecordsAdapter;
import com.dravenex.kejigongshe.chat.adapter.SearchInLocalGroupAdapter;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatRecordActivity extends IndexActivity {

	private ListView sessionListView;// 会话ListView
	private SearchInLocalGroupAdapter adapter;// 群Adapter
	private EditText searchEditText;// 搜索框
	private TextView cancle;
	private List<TCSession> sessionList = new ArrayList<TCSession>();
	private ChatRecordsAdapter recordsAdapter;
	private String search;
	/**
	 * Holds only the box text captured at the last click, passed on as the "content" extra.
	 */
	private String content = "";

	@Override
	protected void initView() {
		setContentView(R.layout.group_more_layout);
		sessionListView = (ListView) findViewById(R.id.group_list);
		((TextView) findViewById(R.id.title_tv)).setText("聊天记录");
		// 上一个界面传过来搜索的内容
		search = getIntent().getStringExtra("search");
		searchEditText = (EditText) findViewById(R.id.searh_eidt);
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				getSessionList(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 搜索框自动输入所搜索的内容
		searchEditText.setText(search);
		getSessionList(search);
		sessionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 获取搜索框中的内容
				content = searchEditText.getText().toString();
				Intent intent = new Intent(mActivity, ChatRecordDetailActivity.class);
				intent.putExtra("content", content);
				// The detail screen reads this back with getSerializableExtra, so the cast must
				// hold for TCSession at runtime.
				intent.putExtra("session", (Serializable) sessionList.get(position));
				// The number of matching sessions, not of matching messages.
				intent.putExtra("count", sessionList.size());
				startActivity(intent);
			}
		});
		cancle = (TextView) findViewById(R.id.cancle_btn);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The base initView runs last, after this screen's views and listeners are set up.
		super.initView();
	}

	// 获取数据并进行更新
	private void getSessionList(String content) {
		// Replaced on each non-null query result. The adapter receives this same list, so click positions index it
		// directly. A null result leaves the adapter showing the previous rows.
		List<TCSession> result = TCChatManager.getInstance().getSessionList(content);
		if (result != null) {
			sessionList = result;
			if (recordsAdapter != null) {
				recordsAdapter.updateListView(sessionList, content);
			} else {
				recordsAdapter = new ChatRecordsAdapter(mActivity, sessionList, true, content,true);
				sessionListView.setAdapter(recordsAdapter);
			}
		}

	}
}
