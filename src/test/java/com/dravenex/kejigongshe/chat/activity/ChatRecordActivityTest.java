/*
 * Drives the chat-record search from start to finish under Robolectric. Three texts from 李四
 * arrive, the record list opens with the keyword 开会, and the test follows a session row to the
 * detail list and then a matched message into the conversation. Each screen is built from the
 * Intent that the previous click started, read back with next(), so the steps must run in this
 * order.
 */
package com.dravenex.kejigongshe.chat.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.ChatTestBase;
import com.dravenex.stubserver.Users;

/** Chat records: a keyword finds the sessions and messages, and a message opens the conversation there. */
public class ChatRecordActivityTest extends ChatTestBase {

	@Test
	public void findsTheMessagesOfAKeywordAndOpensTheChatAtOne() throws Exception {
		Users.User me = imLogin("张三");
		Users.User li = user("李四");
		sdk().sendText(li.code, me.code, "明天开会");
		sdk().sendText(li.code, me.code, "好的");
		sdk().sendText(li.code, me.code, "开会地点在二楼");
		// Two of the three texts contain 开会 (明天开会 and 开会地点在二楼). That is why the session row later
		// reads 2条相关记录 and the detail title counts 2.
		receive(3);

		Intent search = new Intent(app(), ChatRecordActivity.class).putExtra("search", "开会");
		ChatRecordActivity records = Robolectric.buildActivity(ChatRecordActivity.class, search).setup().get();
		ListView sessions = (ListView) records.findViewById(R.id.group_list);
		assertEquals(1, sessions.getCount());
		View session = row(sessions, 0);
		assertEquals("李四", text(session, R.id.name));
		assertEquals("2条相关记录", text(session, R.id.chat_record));

		sessions.performItemClick(session, 0, 0);
		Intent detail = next();
		assertEquals(ChatRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
		ChatRecordDetailActivity found = Robolectric.buildActivity(ChatRecordDetailActivity.class, detail).setup().get();
		assertEquals("共2条与\"开会\"相关的聊天记录", text(found, R.id.title_tv));
		ListView messages = (ListView) found.findViewById(R.id.chat_record_list);
		// Row 1 is the second match, so expecting 开会地点在二楼 there relies on the list keeping send
		// order.
		assertEquals("开会地点在二楼", text(row(messages, 1), R.id.chat_record));

		// Clicking a match starts ChatMainActivity, read back with next() like the earlier step.
		messages.performItemClick(row(messages, 1), 1, 1);
		Intent open = next();
		assertEquals(ChatMainActivity.class.getName(), open.getComponent().getClassName());
		ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class, open).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.chat_main_list_msg);
		// The conversation opened from a match shows only that one message, not all three texts of
		// the session.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("开会地点在二楼", text(row(list, 0), R.id.chat_talk_msg_info_text));
	}
}
