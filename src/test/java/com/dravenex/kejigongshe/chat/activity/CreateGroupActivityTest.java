/*
 * Checks group creation against the stub server. A friendship is set up so the creation screen
 * lists one friend, and confirming without a name must give a prompt toast. Confirming with a name
 * and that friend checked must create the group. The test then checks the server's group, the
 * invitee's pending notifications and the SDK's local group list.
 */
package com.dravenex.kejigongshe.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.widget.EditText;
import android.widget.ListView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.ChatTestBase;
import com.dravenex.stubserver.ChatSdkApi;
import com.dravenex.stubserver.Users;
import com.cynora.thinkchatsdk.TCChatManager;

/** Creating a group with a name and friends to invite. */
public class CreateGroupActivityTest extends ChatTestBase {

	@Test
	public void createsANamedGroupAndInvitesTheCheckedFriends() throws Exception {
		Users.User me = imLogin("张三");
		Users.User li = user("李四");
		sdk().userApi.makeFriends(me.code, li.code);
		CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
		ListView friends = (ListView) create.findViewById(R.id.list_view);
		waitFor("the friends", () -> friends.getCount() == 1);

		// This first confirm runs before any name is typed, so it must be refused with the 请输入群名称
		// toast.
		create.findViewById(R.id.rightlayout).performClick();
		assertEquals("请输入群名称", toast());
		((EditText) create.findViewById(R.id.group_name)).setText("石墨烯科研群");
		friends.performItemClick(row(friends, 0), 0, 0);
		create.findViewById(R.id.rightlayout).performClick();
		// The screen finishing marks the creation as done; only then are the toast and the server
		// state read.
		waitFor("the group", () -> create.isFinishing());
		assertEquals("群组创建成功", toast());
		// The new group is taken as the last entry of the stub's group list.
		ChatSdkApi.Group group = sdk().groups().get(sdk().groups().size() - 1);
		assertEquals("石墨烯科研群", group.name);
		assertEquals(me.code, group.creatorId);
		assertTrue(group.invites.containsKey(li.code));
		// The checked friend ends with exactly one pending notification, of code 205.
		assertEquals(Arrays.asList(205), pendingNotifies(li));
		assertTrue(TCChatManager.getInstance().queryGroupList(200).stream().anyMatch(g -> g.getGroupID().equals(group.id)));
	}
}
