/*
 * Tests the followed-projects screen against the stub server. Projects shared by an author are
 * followed by the signed-in user, and the screen is opened and polled until its rows arrive. One
 * test walks through opening a row, deleting a row by swipe, and deleting through edit mode.
 * Another test shows that edit mode cannot start before any list has loaded, and a third loads a
 * second page. The projects' follow state is read back from projects() after each delete.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.ui.RefreshListView;
import com.dravenex.stubserver.Users;

/** 关注的项目: project/focusListV2, open a row, swipe-delete one, edit mode with 全选 and delete through project/delFocusList. */
public class WatchProjectActivityTest extends ProjectTestBase {

	/**
	 * Returns the screen's pull-to-refresh list of followed projects.
	 */
	private RefreshListView list(WatchProjectActivity a) {
		return (RefreshListView) a.findViewById(R.id.prlv_focus_project);
	}

	@Test
	public void listsAndUnfollowsProjects() throws Exception {
		Users.User me = login("关注者");
		Users.User author = user("作者");
		String older = share(author, "旧项目", "新材料");
		String newer = share(author, "新项目", "新能源");
		projects().follow(me.code, older);
		// Followed in the order older then newer; the list shows the newer one first.
		projects().follow(me.code, newer);

		WatchProjectActivity watch = open(WatchProjectActivity.class, null);
		RefreshListView list = list(watch);
		waitFor("follows", () -> rows(list) == 2);
		View first = row(list, 0);
		assertEquals("新项目", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
		// The category cell shows 项目 for these project follows.
		assertEquals("项目", ((TextView) first.findViewById(R.id.tv_category)).getText().toString());
		assertEquals("作者", ((TextView) first.findViewById(R.id.tv_user_name)).getText().toString());
		((com.dravenex.kejigongshe.ui.swipe.SwipeLayout) first).getFrontView().performClick();
		Intent page = next();
		assertEquals("file:///android_asset/www/project.html#/project/" + newer, page.getStringExtra("url"));

		// Row 1 is the older project; its swipe delete is confirmed with btn_pos.
		row(list, 1).findViewById(R.id.iv_delete).performClick();
		clickInDialog(R.id.btn_pos);
		waitFor("one left", () -> rows(list) == 1 && projects().follows(me.code).size() == 1);

		// The header's right button enters edit mode: its text becomes 全选 and the button bar is
		// shown.
		watch.findViewById(R.id.tv_head_right).performClick();
		assertEquals("全选", text(watch, R.id.tv_head_right));
		assertEquals(View.VISIBLE, watch.findViewById(R.id.ll_btns).getVisibility());
		// Deleting with nothing selected is refused with a toast.
		watch.findViewById(R.id.btn_del).performClick();
		assertEquals("还没有选择条目", toast());
		// Pressing 全选 checks every row and turns the text into 全不选.
		watch.findViewById(R.id.tv_head_right).performClick();
		waitFor("all checked", () -> text(watch, R.id.tv_head_right).equals("全不选"));
		watch.findViewById(R.id.btn_del).performClick();
		clickInDialog(R.id.btn_pos);
		// Deleting all the rows hides the list behind the empty hint and leaves edit mode, so the
		// header reads 编辑 again.
		waitFor("none left", () -> list.getVisibility() == View.GONE);
		assertTrue(projects().follows(me.code).isEmpty());
		assertEquals("暂时没有关注内容", text(watch, R.id.background_not_hint_text));
		assertEquals("编辑", text(watch, R.id.tv_head_right));
	}

	/** Without a network the list never loads, and 编辑 does nothing. */
	@Test
	public void editBeforeTheListHasLoadedDoesNothing() throws Exception {
		login("关注者");
		// The network is removed before the screen opens, so no list ever loads and the tap leaves
		// the header at 编辑.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WatchProjectActivity watch = open(WatchProjectActivity.class, null);
		watch.findViewById(R.id.tv_head_right).performClick();
		assertEquals("编辑", text(watch, R.id.tv_head_right));
	}

	/** Page 2 (rows 21 on) is bound with a check state: the check map grows with the list. */
	@Test
	public void loadsTheSecondPage() throws Exception {
		Users.User me = login("关注者");
		Users.User author = user("作者");
		// 21 follows are made, one more than the first page of 20 rows, so scrolling to the end
		// must load the 21st.
		for (int i = 1; i <= 21; i++) {
			projects().follow(me.code, share(author, "项目" + i, "新材料"));
		}
		WatchProjectActivity watch = open(WatchProjectActivity.class, null);
		RefreshListView list = list(watch);
		waitFor("page 1", () -> rows(list) == 20);
		scrollToEnd(list);
		waitFor("page 2", () -> rows(list) == 21);
		// 项目1, followed first, appears last at index 20.
		assertEquals("项目1", ((TextView) row(list, 20).findViewById(R.id.tv_title)).getText().toString());
	}
}
