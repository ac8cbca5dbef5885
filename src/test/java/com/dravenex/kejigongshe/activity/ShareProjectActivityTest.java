/*
 * Tests the signed-in user's shared-project list against the stub server. Projects are shared for
 * the user and for someone else. The screen is then opened and rows are deleted through the
 * dialog, first with the keep-group box unchecked and then with it checked, plus one repeated
 * delete of a row that is already gone. Server state is read through projects() and the server
 * log. Clearing of the group chat session is read from broadcasts the app has sent.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.ui.RefreshListView;
import com.dravenex.stubserver.Users;

/** 我的项目: one's shared projects from project/shareList, swipe-delete (keeping or dropping the group), the empty hint. */
public class ShareProjectActivityTest extends ProjectTestBase {

	/**
	 * Scans every broadcast recorded so far in the test, so a matching one sent at any earlier
	 * point counts.
	 */
	private boolean cleared(String groupId) {
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if ("com.cynora.thinkchat.intent.action.ACTION_CLEAR_RECORD".equals(i.getAction())
					&& groupId.equals(i.getStringExtra("id")) && i.getIntExtra("chatType", 0) == 200) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void listsAndDeletesOnesProjects() throws Exception {
		Users.User me = login("分享者");
		String first = share(me, "项目一", "新材料");
		String second = share(me, "项目二", "新能源");
		// Another user's project, which must stay out of this list; that is why the list is
		// expected to settle at 2 rows.
		share(user("别人"), "别人的项目", "新能源");

		ShareProjectActivity screen = open(ShareProjectActivity.class, null);
		RefreshListView list = (RefreshListView) screen.findViewById(R.id.prlv_share_project);
		waitFor("my projects", () -> rows(list) == 2);
		// The later share, 项目二, is shown first.
		assertEquals("项目二", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
		// The header's right icon opens the add-project form.
		screen.findViewById(R.id.iv_head_right).performClick();
		assertEquals(AddShareProjectActivity.class.getName(), next().getComponent().getClassName());

		// 删除并解散项目群
		View stale = row(list, 0);
		stale.findViewById(R.id.iv_delete).performClick();
		// With the dialog's checkbox left unchecked, confirming with btn_neg deletes the group as
		// well, as the server log shows.
		clickInDialog(R.id.btn_neg);
		waitFor("one left", () -> rows(list) == 1 && projects().projects(me.code).size() == 1);
		assertEquals(first, projects().projects(me.code).get(0).get("code"));
		assertTrue(server.log().contains("project " + second + " deleted, group deleted"));
		// The group id used here is "G" followed by the project code.
		waitFor("group session cleared", () -> cleared("G" + second));
		// the same row again, its project gone from the server: the list is only loaded again
		stale.findViewById(R.id.iv_delete).performClick();
		clickInDialog(R.id.btn_neg);
		// This second delete only reloads the list: the test waits for the loading dialog to close
		// and the count stays at 1.
		waitFor("reloaded", () -> !screen.loading.isShowing());
		assertEquals(1, rows(list));

		// 删除但保留项目群: the list empties into the hint, whose button opens the form
		row(list, 0).findViewById(R.id.iv_delete).performClick();
		((CheckBox) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.is_group_delete_button)).setChecked(true);
		// With the box checked, the delete keeps the group on the server.
		clickInDialog(R.id.btn_neg);
		// Once the last row is gone, the list is hidden and the empty hint takes its place.
		waitFor("empty hint", () -> list.getVisibility() == View.GONE);
		assertTrue(server.log().contains("project " + first + " deleted, group kept"));
		assertEquals(0, projects().projects(me.code).size());
		assertEquals("暂时没有内容，快去添加项目吧", text(screen, R.id.background_not_hint_text));
		// The hint's button opens the same add form as the header icon.
		screen.findViewById(R.id.background_not_hint_button).performClick();
		assertEquals(AddShareProjectActivity.class.getName(), next().getComponent().getClassName());
	}
}
