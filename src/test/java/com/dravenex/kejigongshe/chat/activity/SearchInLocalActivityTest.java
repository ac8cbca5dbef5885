/*
 * Types into the local search box and checks the friend, group and chat-record sections it fills
 * from data the client already holds. It also checks what lies behind them. A friend row opens
 * ChatMainActivity with that friend's session, and a keyword with no match shows the empty notice.
 * 更多 on friends opens FriendMoreActivity with the keyword.
 */
package com.dravenex.kejigongshe.chat.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.ChatTestBase;
import com.dravenex.stubserver.Users;
import com.cynora.thinkchatsdk.entity.TCSession;

/** Local search over friends, groups and chat records, and the full lists behind 更多. */
public class SearchInLocalActivityTest extends ChatTestBase {

	@Test
	public void findsFriendsGroupsAndRecordsAndOpensThem() throws Exception {
		Users.User me = imLogin("张三");
		Users.User li = user("李四");
		sdk().userApi.makeFriends(me.code, li.code);
		// The friend 李四, the group 李家村 and the message 李老师好 each contain 李, giving one hit per
		// section.
		sdk().createGroup(me.code, "李家村", li.code);
		sdk().sendText(li.code, me.code, "李老师好");
		receive(1);
		SearchInLocalActivity search = Robolectric.buildActivity(SearchInLocalActivity.class).setup().get();
		// The keyword is set again on each poll, so the search reruns until the friend and group
		// sections have both become visible.
		waitFor("friends and groups loaded", () -> {
			((EditText) search.findViewById(R.id.searh_eidt)).setText("李");
			return search.findViewById(R.id.friend_ll).getVisibility() == View.VISIBLE
					&& search.findViewById(R.id.group_ll).getVisibility() == View.VISIBLE;
		});
		assertEquals(View.VISIBLE, search.findViewById(R.id.session_ll).getVisibility());
		// search_rl stays hidden while there are results; a keyword with no match, set below,
		// makes it visible.
		assertEquals(View.GONE, search.findViewById(R.id.search_rl).getVisibility());
		ViewGroup friends = (ViewGroup) search.findViewById(R.id.friend_list);
		assertEquals("李四", text(friends.getChildAt(0), R.id.name));
		assertEquals("李家村", text(((ViewGroup) search.findViewById(R.id.group_list)).getChildAt(0), R.id.name));
		assertEquals("1条相关记录", text(((ViewGroup) search.findViewById(R.id.session_list)).getChildAt(0), R.id.chat_record));

		friends.getChildAt(0).performClick();
		Intent chat = next();
		assertEquals(ChatMainActivity.class.getName(), chat.getComponent().getClassName());
		// The chat Intent carries a TCSession in its session extra, whose from id is the friend's
		// code.
		assertEquals(li.code, ((TCSession) chat.getSerializableExtra("session")).getFromId());

		((EditText) search.findViewById(R.id.searh_eidt)).setText("没有的");
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_rl).getVisibility());
		((EditText) search.findViewById(R.id.searh_eidt)).setText("李");
		search.findViewById(R.id.friend_more).performClick();
		Intent more = next();
		assertEquals(FriendMoreActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("李", more.getStringExtra("search"));
	}
}
