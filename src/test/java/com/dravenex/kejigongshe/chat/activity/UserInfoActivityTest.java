package com.dravenex.kejigongshe.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.MyHomepageActivity;
import com.dravenex.kejigongshe.chat.ChatTestBase;
import com.dravenex.stubserver.Users;
import com.cynora.thinkchatsdk.TCChatManager;

/** Deleting a friend from the friend's page: the friendship, the session and the chat go. */
public class UserInfoActivityTest extends ChatTestBase {

	@Test
	public void deletesAFriendFromTheirPage() throws Exception {
		Users.User me = imLogin("我");
		Users.User friend = user("好友");
		sdk().userApi.makeFriends(me.code, friend.code);
		sdk().sendText(friend.code, me.code, "你好");
		waitFor("the session", () -> TCChatManager.getInstance().getSessionByID(friend.code, 100) != null);

		MyHomepageActivity page = Robolectric.buildActivity(MyHomepageActivity.class,
				new Intent(app(), MyHomepageActivity.class).putExtra("userCode", friend.code)).setup().get();
		View more = page.findViewById(R.id.iv_head_right);
		waitFor("the friend's page", () -> more.getVisibility() == View.VISIBLE);
		more.performClick();
		Intent open = next();
		assertEquals(UserInfoActivity.class.getName(), open.getComponent().getClassName());

		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();
		info.findViewById(R.id.rightlayout).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.delet_friend).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getWindow().findViewById(R.id.ok_dialog).performClick();
		waitFor("the page closed", info::isFinishing);

		assertFalse(sdk().userApi.areFriends(me.code, friend.code));
		assertNull(TCChatManager.getInstance().getSessionByID(friend.code, 100));
	}
}
