/*
 * Opens the notification screen for one kind of notice and answers what it lists. It covers a
 * friend request agreed from the list, another refused from the requester's homepage, a join
 * application and a group invitation agreed together, and comment notices. Requests are raised on
 * the stub server and received first. Then the rows, the server state and the other user's pending
 * notification codes are checked.
 */
package com.dravenex.kejigongshe.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.MyHomepageActivity;
import com.dravenex.kejigongshe.chat.ChatTestBase;
import com.dravenex.kejigongshe.global.NotifyType;
import com.dravenex.stubserver.Users;
import com.cynora.thinkchatsdk.TCChatManager;

/** Notifications by kind: answering friend requests, join applications and group invitations. */
public class NotifyActivityTest extends ChatTestBase {

	/**
	 * The type extra picks the kind listed. The tests use 1 for friend notices (title 好友通知), 0 for
	 * group notices (群通知) and the NOTIFY_COMMENT ordinal for comments.
	 */
	private NotifyActivity open(int type) {
		return Robolectric.buildActivity(NotifyActivity.class, new Intent(app(), NotifyActivity.class).putExtra("type", type))
				.setup().get();
	}

	@Test
	public void aFriendRequestIsAgreedFromTheList() throws Exception {
		Users.User me = imLogin("张三");
		Users.User li = user("李四");
		call("user/api/applyAddFriend", "uid", li.code, "fuid", me.code);
		receive(1);
		// One unread notice arrives, and opening the screen below must bring the unread count to
		// 0.
		assertEquals(1, TCChatManager.getInstance().queryNotifyUnreadCount());

		NotifyActivity notify = open(1);
		assertEquals("好友通知", text(notify, R.id.title_tv));
		assertEquals(0, TCChatManager.getInstance().queryNotifyUnreadCount());
		ListView list = (ListView) notify.findViewById(R.id.notify_list);
		View row = row(list, 0);
		assertEquals("李四", text(row, R.id.name));
		assertEquals("申请加你为好友", text(row, R.id.content));
		assertEquals("同意", text(row, R.id.agree));
		// Agree is pressed on the row view already in hand. The test then waits for the server
		// friendship and for a freshly fetched row 0 to read 已同意.
		row.findViewById(R.id.agree).performClick();
		waitFor("the friendship", () -> sdk().userApi.areFriends(me.code, li.code));
		waitFor("the row agreed", () -> "已同意".equals(text(row(list, 0), R.id.agree)));
		// After the agree, 李四 holds exactly one pending notification, of code 10002.
		assertEquals(Arrays.asList(10002), pendingNotifies(li));
	}

	@Test
	public void aJoinApplicationAndAnInvitationAreAgreed() throws Exception {
		Users.User me = imLogin("张三");
		Users.User li = user("李四");
		Users.User wang = user("王五");
		String mine = sdk().createGroup(me.code, "科研群");
		String his = sdk().createGroup(wang.code, "读书会");
		// 李四 applies to my group and 王五 invites me to his, giving one group notice of each kind;
		// receive(2) follows the two requests.
		sdkCall(li, "group/apply", "groupId", mine);
		sdkCall(wang, "group/invite", "groupId", his, "uids", me.code);
		receive(2);

		NotifyActivity notify = open(0);
		assertEquals("群通知", text(notify, R.id.title_tv));
		ListView list = (ListView) notify.findViewById(R.id.notify_list);
		assertEquals(2, list.getCount());
		// Both rows are agreed in turn whatever order the list shows them in, so the waits below
		// check each effect separately.
		for (int i = 0; i < 2; i++) {
			row(list, i).findViewById(R.id.agree).performClick();
		}
		waitFor("li in my group", () -> sdk().group(mine).members.contains(li.code));
		waitFor("me in wang's group", () -> sdk().group(his).members.contains(me.code));
		waitFor("both rows agreed", () -> "已同意".equals(text(row(list, 0), R.id.agree)) && "已同意".equals(text(row(list, 1), R.id.agree)));
		// The applicant and the inviter each end with one pending code, 203 for 李四 and 206 for 王五.
		assertEquals(Arrays.asList(203), pendingNotifies(li));
		assertEquals(Arrays.asList(206), pendingNotifies(wang));
		// Accepting the invitation also puts 王五's group into the SDK's local group list.
		assertTrue(TCChatManager.getInstance().queryGroupList(200).stream().anyMatch(g -> g.getGroupID().equals(his)));
	}

	@Test
	public void aFriendRequestIsRefusedOnTheUsersPage() throws Exception {
		Users.User me = imLogin("张三");
		Users.User li = user("李四");
		call("user/api/applyAddFriend", "uid", li.code, "fuid", me.code);
		receive(1);
		NotifyActivity notify = open(1);
		ListView list = (ListView) notify.findViewById(R.id.notify_list);
		// Tapping the row's header opens the requester's homepage; the test waits for its refuse
		// button to become visible before clicking.
		row(list, 0).findViewById(R.id.header).performClick();
		MyHomepageActivity page = Robolectric.buildActivity(MyHomepageActivity.class, next()).setup().get();
		waitFor("the answer buttons", () -> page.findViewById(R.id.refuse_tv).getVisibility() == View.VISIBLE);
		page.findViewById(R.id.refuse_tv).performClick();
		// The refusal made on the homepage must show up as 已拒绝 in row 0 of the notify list that is
		// still open. The server must then hold no request to me.
		waitFor("the row refused", () -> "已拒绝".equals(text(row(list, 0), R.id.agree)));
		assertEquals(Arrays.asList(10003), pendingNotifies(li));
		assertTrue(sdk().userApi.requestsTo(me.code).isEmpty());
	}

	/** Comment notices: a row recycled for a commenter without an avatar shows the default one. */
	@Test
	public void aCommentRowWithoutAnAvatarShowsTheDefaultOne() throws Exception {
		Users.User me = imLogin("张三");
		Users.User li = user("李四");
		Users.User wang = user("王五");
		// Content JSON of a comment notice; the two format slots are the commenter's name and
		// avatar URL, and 王五's notice gets an empty avatar.
		String comment = "{\"userName\":\"%s\",\"userImg\":\"%s\",\"msgContent\":\"写得好\",\"linkName\":\"石墨烯\",\"commentType\":\"2\"}";
		sdk().notify(me.code, NotifyType.COMMENT_NOTIFY, li.code, null, String.format(comment, "李四", "http://www.api-host.example/files/li.png"));
		sdk().notify(me.code, NotifyType.COMMENT_NOTIFY, wang.code, null, String.format(comment, "王五", ""));
		receive(2);
		NotifyActivity notify = open(NotifyType.NOTIFY_TYPE.NOTIFY_COMMENT.ordinal());
		ListView list = (ListView) notify.findViewById(R.id.notify_list);
		// The test does not rely on row order, so it first finds which row belongs to 李四, the
		// commenter with an avatar.
		int withAvatar = "李四".equals(text(row(list, 0), R.id.name)) ? 0 : 1;
		// Passing the avatar row as convertView makes the adapter redraw it for 王五. For example,
		// if 李四 is row 0, row 1 is drawn into row 0's view, and its header must then be
		// default_header rather than the leftover avatar.
		View recycled = list.getAdapter().getView(1 - withAvatar, row(list, withAvatar), list);
		assertEquals("王五", text(recycled, R.id.name));
		assertEquals(R.drawable.default_header,
				shadowOf(((ImageView) recycled.findViewById(R.id.header)).getDrawable()).getCreatedFromResId());
	}
}
