/*
 * Starts HomeActivity after an app login and waits for the chat login of the same user on the stub
 * chat server. With the process reported as in the background, an incoming text must raise the
 * home badge and a system notification. Opening the chat from the notification's Intent must clear
 * the badge, the server's pending messages and the session's unread count.
 */
package com.dravenex.kejigongshe.chat.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.homepage.HomeActivity;
import com.dravenex.kejigongshe.chat.ChatTestBase;
import com.dravenex.kejigongshe.chat.activity.ChatMainActivity;
import com.dravenex.stubserver.Users;
import com.cynora.thinkchatsdk.TCChatManager;

/** The chat engine hosted by the home screen: IM login and incoming messages. */
public class ChatManageActivityTest extends ChatTestBase {

	@Test
	public void homeLogsTheChatInAndNotifiesAnIncomingMessage() throws Exception {
		// Only login is called here, not imLogin, and the test then waits for the chat login to
		// follow from HomeActivity.
		Users.User me = login("张三");
		Users.User li = user("李四");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor("the chat login", () -> sdk().isLoggedIn(me.code));

		// ActivityManager is made to report one process for this package, with background
		// importance, before the message is sent.
		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
		sdk().sendText(li.code, me.code, "你好");
		waitFor("the badge", () -> home.findViewById(R.id.count).getVisibility() == View.VISIBLE);
		assertEquals("1", text(home, R.id.count));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up under the hashCode of the sender's code as its id.
		Notification notification = shadowOf(nm).getNotification(li.code.hashCode());
		assertEquals("李四", shadowOf(notification).getContentTitle());
		assertEquals("你好", shadowOf(notification).getContentText());

		// The notification's saved content Intent is built into the chat screen directly, standing
		// in for a tap on it.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ChatMainActivity.class.getName(), open.getComponent().getClassName());
		Robolectric.buildActivity(ChatMainActivity.class, open).setup();
		waitFor("the badge cleared", () -> home.findViewById(R.id.count).getVisibility() == View.GONE);
		// After the chat opens, nothing is pending for me on the server and the friend's session
		// has an unread count of 0.
		assertTrue(sdk().pending(me.code).isEmpty());
		assertEquals(0, TCChatManager.getInstance().getSessionByID(li.code, 100).getUnreadCount());
	}
}
