/*
 * Tests the 消息 tab on top of the stub chat SDK. A user is logged in to chat, and messages, friend
 * notifications or a friend deletion are produced through the SDK and server before or while the
 * tab runs. The list is polled until its rows appear. Rows are checked for their order, text and
 * unread count. Clicks are followed through next(), and deletes are checked against the count and
 * against TCChatManager's sessions. A last test follows the title bar to contacts, local search
 * and the add menu's popup.
 */
package com.dravenex.kejigongshe.activity.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.ChatTestBase;
import com.dravenex.kejigongshe.chat.activity.AddressBoxActivity;
import com.dravenex.kejigongshe.chat.activity.ChatMainActivity;
import com.dravenex.kejigongshe.chat.activity.CreateGroupActivity;
import com.dravenex.kejigongshe.chat.activity.NotifyActivity;
import com.dravenex.kejigongshe.chat.activity.SearchActivity;
import com.dravenex.kejigongshe.chat.activity.SearchInLocalActivity;
import com.dravenex.stubserver.Users;
import com.cynora.thinkchatsdk.TCChatManager;

/** The 消息 tab: sessions and notify rows, open, delete, and the title bar's entries. */
public class MessageActivityTest extends ChatTestBase {

	@Test
	public void listsSessionsAndNotifiesNewestFirstAndOpensOrDeletesThem() throws Exception {
		Users.User me = imLogin("张三");
		Users.User li = user("李四");
		Users.User wang = user("王五");
		// A chat text from 李四 produces a session row for 李四.
		sdk().sendText(li.code, me.code, "在吗");
		receive(1);
		// A notification from 王五 produces the separate 好友通知 row.
		sdk().notify(me.code, 10001, wang.code, null, "");
		MessageActivity tab = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = (ListView) tab.findViewById(R.id.session_list);
		// The later notification sorts above the chat session.
		waitFor("two rows", () -> list.getCount() == 2);
		View notify = row(list, 0);
		assertEquals("好友通知", text(notify, R.id.name));
		assertEquals("王五申请加你为好友", text(notify, R.id.content));
		View chat = row(list, 1);
		assertEquals("李四", text(chat, R.id.name));
		// The single unread message shows as a count of 1.
		assertEquals("1", text(chat, R.id.message_count));

		notify.findViewById(R.id.ll_content).performClick();
		Intent open = next();
		assertEquals(NotifyActivity.class.getName(), open.getComponent().getClassName());
		// The notify row opens NotifyActivity with the "type" extra set to 1.
		assertEquals(1, open.getIntExtra("type", -1));
		chat.findViewById(R.id.ll_content).performClick();
		assertEquals(ChatMainActivity.class.getName(), next().getComponent().getClassName());

		// The delete button removes the row at once, since the count is checked without waiting,
		// and also drops the SDK session for that id with type 100.
		chat.findViewById(R.id.deletebtn).performClick();
		assertEquals(1, list.getCount());
		assertNull(TCChatManager.getInstance().getSessionByID(li.code, 100));
	}

	@Test
	public void aFriendWhoDeletesMeLeavesTheList() throws Exception {
		Users.User me = imLogin("张三");
		Users.User li = user("李四");
		// The two users must be friends for the later deleteFriend call to have a friendship to
		// end.
		sdk().userApi.makeFriends(me.code, li.code);
		sdk().sendText(li.code, me.code, "再见");
		receive(1);
		MessageActivity tab = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = (ListView) tab.findViewById(R.id.session_list);
		waitFor("the row", () -> list.getCount() == 1);
		// When 李四 removes the friendship on the server, the session row is replaced by a notify
		// row; the count stays at 1, so the wait also checks the row's name.
		call("user/api/deleteFriend", "uid", li.code, "fuid", me.code);
		waitFor("the row gone", () -> list.getCount() == 1 && "好友通知".equals(text(row(list, 0), R.id.name)));
		assertNull(TCChatManager.getInstance().getSessionByID(li.code, 100));
		assertEquals("李四解除了和你的好友关系", text(row(list, 0), R.id.content));
	}

	@Test
	public void theTitleBarOpensContactsSearchAndTheAddMenu() throws Exception {
		imLogin("张三");
		MessageActivity tab = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// The left button opens contacts and the search bar opens local search.
		tab.findViewById(R.id.leftlayout).performClick();
		assertEquals(AddressBoxActivity.class.getName(), next().getComponent().getClassName());
		tab.findViewById(R.id.search_rl).performClick();
		assertEquals(SearchInLocalActivity.class.getName(), next().getComponent().getClassName());
		// The right button shows a popup menu, whose content view is taken from the shadow
		// application.
		tab.findViewById(R.id.rightlayout).performClick();
		View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.add_group_ll).performClick();
		Intent search = next();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// Adding a group opens the search screen with isGroup set to true.
		assertTrue(search.getBooleanExtra("isGroup", false));
		menu.findViewById(R.id.create_group_ll).performClick();
		assertEquals(CreateGroupActivity.class.getName(), next().getComponent().getClassName());
	}
}
