/*
 * Drives the 我 tab screen in Robolectric against the stub server. With no login, every row checked
 * leads to the login screen. With a login, the name comes from the server, is fetched again when
 * the user-info broadcast arrives, and each row starts its own screen. Further cases check that a
 * refused reply shows the server's message as a toast. They also check that the older home's 我
 * page keeps the cached user in shared preferences when a reply carries none. The helpers build
 * the activity and click a row, then read the class of the Intent returned by next().
 */
package com.dravenex.kejigongshe.activity.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.LoginActivity;
import com.dravenex.kejigongshe.activity.MainActivity;
import com.dravenex.kejigongshe.activity.MyDownLoadActivity;
import com.dravenex.kejigongshe.activity.MyHomepageActivity;
import com.dravenex.kejigongshe.activity.MyResumeActivity;
import com.dravenex.kejigongshe.activity.PersonalInfoActivity;
import com.dravenex.kejigongshe.activity.ProfileTestBase;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.dravenex.kejigongshe.pager.MyselfPager;
import com.dravenex.kejigongshe.tools.SharedPreferencesUtils;
import com.dravenex.stubserver.Users;

/** The 我 tab: the user from sys/getPersonalInfo, reloads on the profile broadcasts; its rows open the screens. */
public class MyselfActivityTest extends ProfileTestBase {

	/**
	 * Creates, starts and resumes the activity without Intent extras, so it runs with whatever
	 * login state the test set up before.
	 */
	private MyselfActivity open() {
		return Robolectric.buildActivity(MyselfActivity.class).setup().get();
	}

	/**
	 * Clicks the row and returns the class name of the Intent that next() yields afterwards, so
	 * each call takes one started Intent.
	 */
	private String opened(MyselfActivity a, int row) {
		a.findViewById(row).performClick();
		return next().getComponent().getClassName();
	}

	@Test
	public void withoutALoginTheRowsOpenTheLogin() {
		MyselfActivity a = open();
		// Without a login the name field holds the login prompt instead of a user name.
		assertEquals("请登录", text(a, R.id.tv_name));
		assertEquals(LoginActivity.class.getName(), opened(a, R.id.mpiv_education));
		assertEquals(LoginActivity.class.getName(), opened(a, R.id.mpiv_resume));
	}

	@Test
	public void showsTheUserReloadsAndOpensTheRows() throws Exception {
		Users.User u = login("我自己");
		// the home screen's 我 tab, started with the tab's own Intent (Robolectric's TabHost does not start it)
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Reads the Intent the home screen registered for its tab tagged me, so the activity gets
		// the same extras the tab would give it.
		Intent tab = shadowOf(shadowOf(home.getTabHost()).getSpecByTag("me")).getContentAsIntent();
		MyselfActivity a = Robolectric.buildActivity(MyselfActivity.class, tab).setup().get();
		// The name arrives asynchronously from the server, so the test polls for it instead of
		// asserting at once.
		waitFor("the name", () -> "我自己".equals(text(a, R.id.tv_name)));
		u.name = "新名字";
		// The server-side user is renamed before the broadcast, so the new name can only appear if
		// the screen requests the info again.
		app().sendBroadcast(new Intent("com.dravenex.kjgs.update_user_info"));
		waitFor("the reload", () -> "新名字".equals(text(a, R.id.tv_name)));

		a.findViewById(R.id.mpiv_personal_Info).performClick();
		Intent info = next();
		assertEquals(PersonalInfoActivity.class.getName(), info.getComponent().getClassName());
		// The profile screen receives the user as a serialized extra, and its code must match the
		// logged-in user's.
		assertEquals(u.code, ((UserEntity) info.getSerializableExtra("user")).getCode());
		assertEquals(MyResumeActivity.class.getName(), opened(a, R.id.mpiv_resume));
		assertEquals(MyDownLoadActivity.class.getName(), opened(a, R.id.mpiv_download));
		assertEquals(MyHomepageActivity.class.getName(), opened(a, R.id.rl_personal));
	}

	@Test
	public void aRefusedReplyShowsTheServersMessage() throws Exception {
		Users.User u = login("过期");
		// A second sign-in of the same user on the server side is what makes the app's request
		// come back refused, and its message must be toasted.
		server.users.signIn(u);
		open();
		waitFor("the message", () -> "请先登录".equals(toast()));
	}

	/** The older home's 我 page: a reply without a user (the session ended elsewhere) keeps the cached user for the next start. */
	@Test
	public void aReplyWithoutAUserKeepsTheCachedOne() throws Exception {
		Users.User u = login("我自己");
		// Seeds the personalInfo preference with the current user as JSON, the cache the page is
		// expected to keep.
		SharedPreferencesUtils.initSharedPreferences(app()).put("personalInfo",
				app().getGson().toJson(app().getPersonalInfo(app()).getObj()));
		server.users.signIn(u);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_me).performClick();
		// mFragments is private, so reflection reads it; the element at index 3 is cast to the 我
		// page that rb_me selects.
		Field fragments = MainActivity.class.getDeclaredField("mFragments");
		fragments.setAccessible(true);
		MyselfPager me = (MyselfPager) ((List<?>) fragments.get(main)).get(3);
		assertEquals("我自己", text(me.getView(), R.id.tv_name));
		// The loading dialog is shown by hand so the wait below has a marker: it ends once the
		// reply's handling dismisses the dialog.
		me.loading.show();
		waitFor("the reply", () -> !me.loading.isShowing());
		// After the reply without a user, the cache must still decode to the same name, showing
		// the reply did not overwrite it.
		String cached = (String) SharedPreferencesUtils.initSharedPreferences(app()).get("personalInfo", "");
		assertEquals("我自己", app().getGson().fromJson(cached, UserEntity.class).getName());
	}
}
