/*
 * Covers the server search screen. A user search on page 0 leads to a friend request from the
 * found user's homepage. A group search on page 1 leads to JoinGroupActivity and a join
 * application. The helpers reach a page of search_viewpager as a child view, type a keyword and
 * fire the keyboard's search action. Results arrive later, so each test waits for the adapter to
 * fill.
 */
package com.dravenex.kejigongshe.chat.activity;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.MyHomepageActivity;
import com.dravenex.kejigongshe.chat.ChatTestBase;
import com.dravenex.stubserver.Users;

/** Finding users and groups on the server; a found group is joined by application. */
public class SearchActivityTest extends ChatTestBase {

	/**
	 * Returns the pager's child at index, which is null until the pager has added that page.
	 */
	private View page(SearchActivity search, int index) {
		return ((ViewGroup) search.findViewById(R.id.search_viewpager)).getChildAt(index);
	}

	private ListView search(SearchActivity search, int index, String keyword) {
		// Right after setup the pages may not exist yet, hence the wait before looking up the
		// field.
		waitFor("the search page", () -> page(search, index) != null);
		EditText name = (EditText) page(search, index).findViewById(R.id.name);
		name.setText(keyword);
		// The search runs on the keyboard's search action, not on typing alone.
		name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return (ListView) page(search, index).findViewById(R.id.search_list);
	}

	@Test
	public void findsAUserAndAsksToBeFriendsOnTheirPage() throws Exception {
		Users.User me = imLogin("张三");
		Users.User li = user("李四");
		// 王五 exists so the keyword 李 has a user to leave out; row 0 must be 李四.
		user("王五");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView list = search(search, 0, "李");
		waitFor("the result", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals("李四", text(row(list, 0), R.id.username));
		list.performItemClick(row(list, 0), 0, 0);
		Intent home = next();
		assertEquals(MyHomepageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(li.code, home.getStringExtra("userCode"));

		MyHomepageActivity page = Robolectric.buildActivity(MyHomepageActivity.class, home).setup().get();
		// The test waits for the footer to read 加为好友 before clicking it. It then waits for 李四 to
		// hold notification 10001, after which the server's requests to 李四 must list only me.
		waitFor("the add button", () -> "加为好友".equals(text(page, R.id.footer)));
		page.findViewById(R.id.footer).performClick();
		waitFor("the request", () -> pendingNotifies(li).contains(10001));
		assertEquals(Arrays.asList(me.code), sdk().userApi.requestsTo(li.code));
	}

	@Test
	public void findsAGroupAndAppliesToJoinIt() throws Exception {
		imLogin("张三");
		Users.User wang = user("王五");
		String group = sdk().createGroup(wang.code, "石墨烯科研群");
		// isGroup starts the screen on group search, whose results are on page 1.
		Intent intent = new Intent(app(), SearchActivity.class).putExtra("isGroup", true);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		ListView list = search(search, 1, "石墨烯");
		waitFor("the result", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals("石墨烯科研群", text(row(list, 0), R.id.name));
		list.performItemClick(row(list, 0), 0, 0);
		Intent join = next();
		assertEquals(JoinGroupActivity.class.getName(), join.getComponent().getClassName());

		// the group's latest shared project, from a member without an avatar (no userImg)
		server.route("user/api/getLatestNews", r -> "{\"data\":{\"title\":\"石墨烯项目\",\"content\":\"简介\","
				+ "\"creatTime\":1700000000000,\"projectCode\":\"P1\"},\"state\":{\"code\":0,\"msg\":\"\"}}");
		// The route is set before the join screen is built, so that screen's latest-project
		// request gets the reply above. Clicking the layout once it shows must start a screen with
		// code P1.
		JoinGroupActivity joining = Robolectric.buildActivity(JoinGroupActivity.class, join).setup().get();
		waitFor("the group shown", () -> "石墨烯科研群".equals(text(joining, R.id.group_name)));
		waitFor("the latest project", () -> joining.findViewById(R.id.dynamic_layout).getVisibility() == View.VISIBLE);
		joining.findViewById(R.id.dynamic_layout).performClick();
		assertEquals("P1", next().getStringExtra("code"));
		assertEquals("王五", text(joining, R.id.group__master_name));
		joining.findViewById(R.id.join).performClick();
		// Joining records one applicant on the server, shows the 入群申请已发送 toast and leaves 王五
		// exactly one pending code, 202.
		waitFor("the application", () -> sdk().group(group).applicants.size() == 1);
		waitFor("the toast", () -> "入群申请已发送".equals(toast()));
		assertEquals(Arrays.asList(202), pendingNotifies(wang));
	}
}
