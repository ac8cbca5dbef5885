/*
 * Drives the settings screen under Robolectric in three separate tests: the rows shown to a
 * visitor and to a signed-in user, the cache-clearing dialog, and the logout dialog. Each test
 * builds a fresh SettingActivity with setup() only after the users, sign-ins or files it needs are
 * in place. The rows are therefore checked against the state that exists when the screen is
 * created. Results are read from view visibility, row hints, toasts, sent broadcasts and the stub
 * server's chat API.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import com.dravenex.kejigongshe.activity.homepage.HomeActivity;
import com.dravenex.stubserver.ChatSdkApi;
import org.robolectric.Robolectric;

import android.view.View;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.tools.SharedPreferencesUtils;
import com.dravenex.kejigongshe.ui.MySelfInfoItemView;

/** J8 to J10: the settings screen, clearing the cache and logging out. */
public class SettingActivityTest extends AccountTestBase {

	/**
	 * Returns the hint text of a MySelfInfoItemView row, which is where the settings rows show
	 * their values, such as the version or the cache size; the cast fails if the id names a
	 * different view type.
	 */
	private String hint(SettingActivity s, int id) {
		return ((MySelfInfoItemView) s.findViewById(id)).tvHint.getHint().toString();
	}

	@Test
	public void settingsShowTheVersionAndOfferTheAccountRowsOnlyWhenLoggedIn() throws Exception {
		// Nobody is signed in yet, so this instance covers the logged-out case, in which the
		// password, security and exit entries must all be GONE.
		SettingActivity anonymous = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.GONE, anonymous.findViewById(R.id.miiv_change_password).getVisibility());
		assertEquals(View.GONE, anonymous.findViewById(R.id.miiv_account_security).getVisibility());
		assertEquals(View.GONE, anonymous.findViewById(R.id.btn_exit).getVisibility());
		// The expected text is read from the package manager, so the check follows whatever
		// versionName the build declares, prefixed with "V".
		String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
		assertEquals("V" + version, hint(anonymous, R.id.miiv_version_info));
		anonymous.findViewById(R.id.miiv_copyright).performClick();
		CopyrightActivity copyright = open(CopyrightActivity.class);
		assertTrue(text(copyright, R.id.version_id).startsWith("科技公社"));
		copyright.findViewById(R.id.iv_head_left).performClick();
		assertTrue(copyright.isFinishing());

		// The logged-out instance is not reused: a new screen built after signing in must show the
		// account rows that were hidden before.
		newUser("13877770001", "pw1", "褚四");
		signIn("13877770001", "pw1");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.VISIBLE, s.findViewById(R.id.miiv_change_password).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.btn_exit).getVisibility());
		// Account security must lead to the phone-binding screen.
		s.findViewById(R.id.miiv_account_security).performClick();
		open(BindingPhoneNumActivity.class);
	}

	@Test
	public void clearingTheCacheEmptiesTheCacheFolders() throws Exception {
		// One file goes into the cache folder under ROOT_PATH and one into the external cache dir,
		// so the clearing must reach both locations.
		File image = new File(app().ROOT_PATH, "cache/a.jpg");
		File external = new File(app().getExternalCacheDir(), "b.tmp");
		for (File f : new File[] { image, external }) {
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			// 2048 zero bytes, so that the reported size is above "0KB" before clearing.
			out.write(new byte[2048]);
			out.close();
		}
		// The screen is built only after both files exist, so its cache hint already counts them.
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertNotEquals("0KB", hint(s, R.id.miiv_cleane_cache));
		s.findViewById(R.id.miiv_cleane_cache).performClick();
		// In this dialog the test expects btn_neg to start the clearing.
		clickInDialog(R.id.btn_neg);
		// The toast is awaited rather than checked at once, so the clearing may complete after the
		// click returns.
		waitFor("清除成功！", () -> "清除成功！".equals(toast()));
		assertEquals("0KB", hint(s, R.id.miiv_cleane_cache));
		// The files themselves must be gone, not just the displayed size reset.
		assertFalse(image.exists() || external.exists());
	}

	@Test
	public void logOutClearsTheLoginAndStartsTheAppAgain() throws Exception {
		// The user's code identifies them to the chat stub, which is used to observe both the chat
		// login and the chat logout.
		String code = newUser("13877770002", "pw2", "卫五").code;
		signIn("13877770002", "pw2");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The home screen brings up the chat login; the test waits until the stub reports it and
		// the app is listening, so the logout has a live chat session to end.
		waitFor("the chat login", () -> ChatSdkApi.of(server).isLoggedIn(code) && chatListening());
		// A login screen and the settings screen are also left open, so the test can check that
		// logout finishes every open screen and not only the one clicked.
		LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.btn_exit).performClick();
		// Unlike the cache dialog, the logout is confirmed with btn_pos.
		clickInDialog(R.id.btn_pos);

		// The login must be dropped everywhere: in the app flag, the session property, the chat
		// Common state and both saved credentials, which read back as the "" default.
		assertFalse(app().isLogin());
		assertNull(app().getProperty("user.sessionId"));
		assertFalse(Common.isLogin(app()));
		assertNull(Common.getLoginResult(app()));
		assertEquals("", SharedPreferencesUtils.initSharedPreferences(app()).get("loginName", ""));
		assertEquals("", SharedPreferencesUtils.initSharedPreferences(app()).get("password", ""));
		// A broadcast with this action must have been sent during logout.
		assertNotNull(broadcast("com.dravenex.kjgs.cordova_app_finish"));
		assertTrue(other.isFinishing() && s.isFinishing() && home.isFinishing());
		// The chat logout is awaited because it only shows up on the stub server after the click.
		waitFor("the chat logout", () -> !ChatSdkApi.of(server).isLoggedIn(code));
		// Logout ends by starting SelectLaunchActivity, the routing screen at the head of the
		// launch chain.
		open(SelectLaunchActivity.class);
	}
}
