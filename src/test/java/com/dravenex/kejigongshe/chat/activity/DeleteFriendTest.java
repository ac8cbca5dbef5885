/*
 * Deletes a friend through the delete button on their homepage and its confirm dialog. Beforehand
 * the friend has a cached UserEntity row and a chat session opened by an incoming text. Afterwards
 * the stub server must no longer pair the two users, the SDK must have no session under the
 * friend's code, and the local UserEntity table must be empty.
 */
package com.dravenex.kejigongshe.chat.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.MyHomepageActivity;
import com.dravenex.kejigongshe.chat.ChatTestBase;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.dravenex.stubserver.Users;
import com.cynora.thinkchatsdk.TCChatManager;

/** Deleting a friend from the friend's page: the friendship, the session and the cached friend go. */
public class DeleteFriendTest extends ChatTestBase {

	@Test
	public void deletesAFriendFromTheirPage() throws Exception {
		Users.User me = imLogin("我");
		Users.User friend = user("好友");
		sdk().userApi.makeFriends(me.code, friend.code);
		UserEntity cached = new UserEntity();
		cached.setUid(friend.code);
		// The cached row gives the final isEmpty check something the deletion has to remove;
		// without it that check would pass on its own.
		app().getDbUtils().saveAll(Collections.singletonList(cached));
		sdk().sendText(friend.code, me.code, "你好");
		// The incoming text opens the session, and waiting for it ensures there is one for the
		// deletion to clear.
		waitFor("the session", () -> TCChatManager.getInstance().getSessionByID(friend.code, 100) != null);

		MyHomepageActivity page = Robolectric.buildActivity(MyHomepageActivity.class,
				new Intent(app(), MyHomepageActivity.class).putExtra("userCode", friend.code)).setup().get();
		View delete = page.findViewById(R.id.iv_head_right);
		// The test clicks only after the page has made the delete button visible.
		waitFor("the friend's page", () -> delete.getVisibility() == View.VISIBLE);
		delete.performClick();
		// btn_pos on the latest dialog confirms the deletion; the page finishing marks it as
		// handled.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		waitFor("the page closed", page::isFinishing);

		assertFalse(sdk().userApi.areFriends(me.code, friend.code));
		assertNull(TCChatManager.getInstance().getSessionByID(friend.code, 100));
		assertTrue(app().getDbUtils().findAll(UserEntity.class).isEmpty());
	}
}
