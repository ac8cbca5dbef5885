/*
 * Logs in through LoginActivity's two fields and button against stub users. The success path
 * checks each place the session lands: the app's properties, the saved password and the chat uid.
 * It also checks the login and ACTION_INIT_SERVER broadcasts and, last, the chat server's login.
 * The failure path checks the two refusal toasts.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.homepage.HomeActivity;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.tools.SharedPreferencesUtils;
import com.dravenex.stubserver.ChatSdkApi;
import com.dravenex.stubserver.Users;

/** J1: logging in. */
public class LoginActivityTest extends AccountTestBase {

	@Test
	public void loginStoresTheSessionTellsTheAppAndCloses() {
		Users.User u = newUser("13811110001", "secret1", "张三");
		u.graphicUrl = "http://www.api-host.example/files/zs.png";
		// A HomeActivity is built first so that ACTION_INIT_SERVER has a receiver; without it, the
		// chat login awaited at the end would not happen.
		Robolectric.buildActivity(HomeActivity.class).setup();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edit_login_name, "13811110001");
		type(login, R.id.edit_login_pw, "secret1");
		login.findViewById(R.id.bt_sns_login).performClick();
		waitFor("login closes", login::isFinishing);

		assertTrue(app().isLogin());
		assertEquals(u.sessionId, app().getProperty("user.sessionId"));
		assertEquals(u.code, app().getProperty("user.code"));
		assertEquals(u.graphicUrl, app().getProperty("user.graphicUrl"));
		// The typed password is expected in shared preferences as entered, under the key
		// "password".
		assertEquals("secret1", SharedPreferencesUtils.initSharedPreferences(app()).get("password", ""));
		assertEquals(u.code, Common.getUid(app()));
		String user = broadcast("com.dravenex.kjgs.login").getStringExtra("user");
		// The user JSON is matched by substrings, so key order and extra fields don't matter; the
		// whole string is the failure message.
		assertTrue(user, user.contains("\"userCode\":\"" + u.code + "\"") && user.contains(u.sessionId));
		assertNotNull(broadcast("com.dravenex.kejigongshe.action.ACTION_INIT_SERVER"));
		waitFor("the chat login (home's ACTION_INIT_SERVER)", () -> ChatSdkApi.of(server).isLoggedIn(u.code));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() {
		newUser("13811110002", "secret2", "李四");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edit_login_name, "13811110002");
		// Only the name is filled here, so the empty-field refusal comes before any password
		// check.
		clickForToast(login, R.id.bt_sns_login, "用户名或密码不能为空！");
		type(login, R.id.edit_login_pw, "wrong");
		// A wrong password gets its own toast and must leave the screen open and the app logged
		// out.
		clickForToast(login, R.id.bt_sns_login, "用户名或密码错误");
		assertFalse(login.isFinishing());
		assertFalse(app().isLogin());
	}
}
