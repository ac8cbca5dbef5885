/*
 * Exercises the group detail screen as the group's creator and as a plain member, with each group
 * set up directly on the stub server. detail opens the screen for a group id. friends taps a
 * member-grid cell to open FriendsActivity for inviting or removing, and checkAndConfirm ticks the
 * first listed person and confirms. Each test waits for the member count before acting, then
 * checks the result on the server and, where it matters, the toast or the SDK session.
 */
package com.dravenex.kejigongshe.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.ChatTestBase;
import com.dravenex.kejigongshe.chat.widget.MyPullToRefreshListView;
import com.dravenex.stubserver.Users;
import com.cynora.thinkchatsdk.TCChatManager;

/** Group detail: members, invite and kick (FriendsActivity), rename, dissolve, leave and clear the chat. */
public class GroupDetailActivityTest extends ChatTestBase {

	/**
	 * The group id goes in the groupid extra, and the screen is taken through setup before it is
	 * returned.
	 */
	private GroupDetailActivity detail(String group) {
		Intent intent = new Intent(app(), GroupDetailActivity.class).putExtra("groupid", group);
		return Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
	}

	/** Clicks the grid cell's picture and returns the FriendsActivity it opens, loaded. */
	private FriendsActivity friends(GridView grid, int cell, int rows) {
		// A fresh view for the cell is built from the adapter rather than taken from the grid, and
		// its picture is clicked. The Intent it starts is read with next().
		grid.getAdapter().getView(cell, null, grid).findViewById(R.id.home_gird_item_iv).performClick();
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, next()).setup().get();
		ListView list = ((MyPullToRefreshListView) friends.findViewById(R.id.container)).getList();
		// The wait expects rows + 1 entries, and the first person is taken from row 1, not row 0.
		// For example, three friends mean waiting for a count of 4.
		waitFor("the list", () -> list.getCount() == rows + 1);
		return friends;
	}

	private void checkAndConfirm(FriendsActivity friends) {
		ListView list = ((MyPullToRefreshListView) friends.findViewById(R.id.container)).getList();
		// Ticks row 1, the first person, then idles the main looper so the tick is handled before
		// the confirm button is pressed.
		row(list, 1).findViewById(R.id.checkperson).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		friends.findViewById(R.id.right_text_btn).performClick();
		waitFor("done", () -> friends.isFinishing());
	}

	/** On a filtered invite list the tapped and the checked row are the friend it shows. */
	@Test
	public void aFilteredInviteListInvitesTheFriendShown() throws Exception {
		Users.User me = imLogin("张三");
		Users.User wang = user("王五");
		Users.User zhao = user("赵六");
		Users.User zhaoQi = user("赵七");
		sdk().userApi.makeFriends(me.code, wang.code);
		sdk().userApi.makeFriends(me.code, zhao.code);
		sdk().userApi.makeFriends(me.code, zhaoQi.code);
		String group = sdk().createGroup(me.code, "科研群", user("李四").code);
		GroupDetailActivity detail = detail(group);
		// The group holds me and 李四, so the count reads 2 once the members have loaded.
		waitFor("the members", () -> "2".equals(text(detail, R.id.menber_count)));
		// Cell 2 opens the invite list, which must show all three friends.
		FriendsActivity invite = friends((GridView) detail.findViewById(R.id.gridView), 2, 3);
		((EditText) invite.findViewById(R.id.filter_edit)).setText("zhao");
		ListView list = ((MyPullToRefreshListView) invite.findViewById(R.id.container)).getList();
		// After filtering with zhao, row 1 must be 赵六. Tapping it opens his page, and checking it
		// invites him alone, not 王五 or 赵七.
		list.performItemClick(row(list, 1), 1, 0);
		assertEquals(zhao.code, next().getStringExtra("userCode"));
		checkAndConfirm(invite);
		assertTrue(sdk().group(group).invites.containsKey(zhao.code));
		assertFalse(sdk().group(group).invites.containsKey(wang.code));
		assertFalse(sdk().group(group).invites.containsKey(zhaoQi.code));
	}

	@Test
	public void theCreatorInvitesKicksRenamesAndDissolves() throws Exception {
		Users.User me = imLogin("张三");
		Users.User li = user("李四");
		Users.User wang = user("王五");
		sdk().userApi.makeFriends(me.code, wang.code);
		String group = sdk().createGroup(me.code, "科研群", li.code);
		GroupDetailActivity detail = detail(group);
		waitFor("the members", () -> "2".equals(text(detail, R.id.menber_count)));
		assertEquals("科研群", text(detail, R.id.title_tv));
		GridView grid = (GridView) detail.findViewById(R.id.gridView);
		// With two members the creator's grid has 4 cells; cell 2 leads to inviting and cell 3 to
		// removing, as the steps below show.
		assertEquals(4, grid.getAdapter().getCount());

		// 王五 is the only friend who is not a member, so the invite list has one person.
		checkAndConfirm(friends(grid, 2, 1));
		assertEquals("邀请已发送", toast());
		assertTrue(sdk().group(group).invites.containsKey(wang.code));
		// The removal list also has one person, and removing them takes 李四 out of the members.
		checkAndConfirm(friends(grid, 3, 1));
		assertEquals("移除成功", toast());
		assertFalse(sdk().group(group).members.contains(li.code));

		detail.findViewById(R.id.groupnamelayout).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("石墨烯群");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the new name", () -> "石墨烯群".equals(text(detail, R.id.title_tv)));
		assertEquals("石墨烯群", sdk().group(group).name);

		// For the creator, the exit button followed by its confirm dissolves the group, so the
		// server no longer has it.
		detail.findViewById(R.id.exit_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("dissolved", () -> detail.isFinishing());
		assertNull(sdk().group(group));
	}

	@Test
	public void aMemberClearsTheChatAndLeaves() throws Exception {
		Users.User me = imLogin("张三");
		Users.User wang = user("王五");
		// Here 王五 creates the group, so this user is only a member.
		String group = sdk().createGroup(wang.code, "读书会", me.code);
		sdk().sendGroupText(wang.code, group, "周五见");
		receive(1);
		GroupDetailActivity detail = detail(group);
		waitFor("the members", () -> "2".equals(text(detail, R.id.menber_count)));
		// A member's grid has 3 cells against the creator's 4, and the applyBtn is visible to
		// them.
		assertEquals(3, ((GridView) detail.findViewById(R.id.gridView)).getAdapter().getCount());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.applyBtn).getVisibility());

		detail.findViewById(R.id.clearlayout).performClick();
		// The clear is checked right after the click, with no wait, and must leave no SDK session
		// for the group.
		assertNull(TCChatManager.getInstance().getSessionByID(group, 200));
		// For a member the same exit button leaves the group instead of dissolving it; the group
		// remains on the server without this user.
		detail.findViewById(R.id.exit_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("left", () -> detail.isFinishing());
		assertFalse(sdk().group(group).members.contains(me.code));
		assertEquals("已退出群组", toast());
	}
}
