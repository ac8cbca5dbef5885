/*
 * Shows the messages in one session that match the search text, loaded once in initView through
 * the session's fromId and chat type. The title reports how many matched. Tapping a message opens
 * the chat screen with the session and that message's row id, so it can jump to it.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;
import com.dravenex.kejigongshe.chat.adapter.ChatRecordsAdapter;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.List;

public class ChatRecordDetailActivity extends IndexActivity implements AdapterView.OnItemClickListener {
	private List<TCMessage> tcMessages;
	private ListView listView;
	private ChatRecordsAdapter adapter;
	private String content;
	private TCSession mSession;
	private boolean mIsLoading = false;
	private boolean mNoMore;
	private LinearLayout mFootView;
	private TextView titleTextView;

	private int count;// 记录有多少条搜索结果

	@Override
	protected void initView() {
		setContentView(R.layout.chat_record_details);
		// The "session" extra is required; the next lines dereference it without a null check.
		mSession = (TCSession) getIntent().getSerializableExtra("session");
		content = getIntent().getStringExtra("content");
		count = getIntent().getIntExtra("count", 0);
		setTitleContent(R.drawable.back_icon, 0, mSession.getSessionName());
		titleTextView = (TextView) findViewById(R.id.title_tv);
		listView = (ListView) findViewById(R.id.chat_record_list);
		// 给listview添加监听
		listView.setOnItemClickListener(this);
		listView.setSelector(mActivity.getResources().getDrawable(R.drawable.transparent_selector));

		// 获取当前会话中的记录
		tcMessages = TCChatManager.getInstance().getMessageList(-1, -1, mSession.getFromId(), mSession.getChatType(), 0, content);
		if (tcMessages != null) {
			// Example: 5 matches for "abc" give 共5条与"abc"相关的聊天记录. When the query returns null the
			// title is left unchanged.
			titleTextView.setText("共" + tcMessages.size() + "条与\"" + content + "\"相关的聊天记录");
		}
		updateListView();
		super.initView();
	}

	private void updateListView() {
		// A new adapter is built on each call, over the same tcMessages reference.
		adapter = new ChatRecordsAdapter(mActivity, tcMessages, content,false);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		titleTextView.setText("");
		if (tcMessages != null) {
			tcMessages.clear();
		}
		super.onDestroy();
	}

	// 点击搜索结果，跳转到聊天界面
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mActivity, ChatMainActivity.class);
		intent.putExtra("session", mSession);
		// Position indexes tcMessages directly. The auto id goes out as "location_rowid" next to
		// the session.
		intent.putExtra("location_rowid", tcMessages.get(position).getAutoId());
		startActivity(intent);
	}

}
