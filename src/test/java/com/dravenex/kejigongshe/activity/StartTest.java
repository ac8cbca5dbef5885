/*
 * Follows the launch chain under Robolectric: the launcher forwards to a routing screen, which
 * chooses the guide on a first launch and the splash afterwards, and the splash reaches home after
 * a guest or saved-user login. Each step is checked through next(), the next started activity
 * intent. The test builds every following activity itself instead of letting the intents run.
 * Network trouble is simulated with the offline helper or by removing the shadow
 * ConnectivityManager's active network. The last two tests cover exiting with two back presses and
 * switching tabs on home.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.dravenex.kejigongshe.AppTestBase;
import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.homepage.HomeActivity;
import com.dravenex.kejigongshe.tools.CommonUtils;
import com.dravenex.kejigongshe.tools.SharedPreferencesUtils;

/** The start chain: launcher, route, guide, splash with its logins, and the home screen. */
public class StartTest extends AppTestBase {

	@Test
	public void firstLaunchShowsTheGuideWhoseLastPageLeavesForGood() {
		// The launcher activity only forwards to SelectLaunchActivity.
		Robolectric.buildActivity(IonicUrlActivity.class).setup();
		assertEquals(SelectLaunchActivity.class.getName(), next().getComponent().getClassName());
		Robolectric.buildActivity(SelectLaunchActivity.class).setup();
		// After routing, ionicFirst reads false, and on this first launch the route leads to the
		// guide.
		assertFalse(app().ionicFirst);
		assertEquals(GuideActivity.class.getName(), next().getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		((android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2, false);
		guide.findViewById(R.id.launch).performClick();
		// Leaving the guide opens the splash screen and finishes the guide.
		assertEquals(AppCacheActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// A second routing run goes straight to the splash, so the first-launch choice has been
		// remembered.
		Robolectric.buildActivity(SelectLaunchActivity.class).setup();
		assertEquals(AppCacheActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void splashLogsTheDeviceInAnonymouslyThenOpensHome() {
		Robolectric.buildActivity(AppCacheActivity.class).setup();
		// A one-element array lets the lambda keep the intent it polled, because a lambda can only
		// capture effectively final locals.
		Intent[] home = new Intent[1];
		waitFor("home", () -> (home[0] = next()) != null);
		assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
		String code = app().getProperty("user.code");
		// The guest login stores the code that the stub server assigns to this device's id.
		assertEquals(server.users.anonymousCode(CommonUtils.getDEVICE_ID(app())), code);
		// A guest login does not count as a user login.
		assertFalse(app().isLogin());
	}

	/** The guest login failing (the server can't be reached) still leads on to the home screen. */
	@Test
	public void splashGoesHomeWhenTheGuestLoginFails() {
		// With the server unreachable, the guest login fails but home is still opened, and no user
		// code is stored.
		offline(() -> {
			Robolectric.buildActivity(AppCacheActivity.class).setup();
			Intent[] home = new Intent[1];
			waitFor("home", () -> (home[0] = next()) != null);
			assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
		});
		assertNull(app().getProperty("user.code"));
	}

	@Test
	public void splashLogsTheSavedUserInOrSendsToLogin() throws Exception {
		// signIn leaves saved credentials behind; the splash logs in with them, and the stored
		// name, session and code must match the server's record.
		newUser("13800000001", "secret1", "张三");
		signIn("13800000001", "secret1");
		Robolectric.buildActivity(AppCacheActivity.class).setup();
		Intent[] home = new Intent[1];
		waitFor("home", () -> (home[0] = next()) != null);
		assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
		assertTrue(app().isLogin());
		assertEquals("张三", app().getProperty("user.name"));
		assertEquals(server.users.byLoginName("13800000001").sessionId, app().getProperty("user.sessionId"));
		assertEquals(server.users.byLoginName("13800000001").code, app().getProperty("user.code"));

		// A corrupted saved password makes the splash login fail. Both home and login are then
		// started in no fixed order, so the two intents are compared as a set.
		SharedPreferencesUtils.initSharedPreferences(app()).put("password", "wrong");
		Robolectric.buildActivity(AppCacheActivity.class).setup();
		Intent[] first = new Intent[1];
		waitFor("the next screen", () -> (first[0] = next()) != null);
		java.util.Set<String> opened = new java.util.HashSet<String>();
		opened.add(first[0].getComponent().getClassName());
		opened.add(next().getComponent().getClassName());
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList(HomeActivity.class.getName(),
				LoginActivity.class.getName())), opened);
	}

	@Test
	public void splashWithoutNetworkOnlySaysSo() {
		// With no active network the splash only shows a toast; even after five seconds of
		// main-looper time nothing is started and no login happens.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(AppCacheActivity.class).setup();
		assertEquals("网络不给力，请稍候再试", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(next());
		assertNull(app().getProperty("user.code"));
	}

	@Test
	public void backTwiceOnHomeFinishesTheApp() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// A second screen is kept open so the test can see that exiting finishes more than home.
		SettingActivity other = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The first back press only warns and keeps home open; the second press finishes both
		// screens and kills the process.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing() && other.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void homeShowsTheAdvisoryTabAndSwitchesTabs() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Advisory is the default tab. Its button is disabled while it is the current tab and
		// enabled again once another tab is chosen.
		assertEquals("advisory", home.getTabHost().getCurrentTabTag());
		assertFalse(home.findViewById(R.id.rb_advisory).isEnabled());
		home.findViewById(R.id.rb_me).performClick();
		assertEquals("me", home.getTabHost().getCurrentTabTag());
		assertTrue(home.findViewById(R.id.rb_advisory).isEnabled());
		home.findViewById(R.id.rb_project).performClick();
		assertEquals("project", home.getTabHost().getCurrentTabTag());
	}
}
