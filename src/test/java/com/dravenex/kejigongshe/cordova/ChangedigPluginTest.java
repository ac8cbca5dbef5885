/*
 * Calls ChangedigPlugin the way page script does, through Cordova's exposed native bridge on the
 * 资讯 tab's web view, and checks the replies and the screens it starts. openAdvisoryPage builds the
 * home screen and the tab's CordovaApp. It also initialises the bridge to obtain the secret that
 * exec passes with each call, and keeps the bridge object. exec then sends one action with JSON
 * arguments and trims the reply. The tests cover the session id, the footer, toasts, unknown
 * actions, opening native screens and sharing.
 */
package com.dravenex.kejigongshe.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.apache.cordova.ExposedJsApi;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.dravenex.kejigongshe.AppTestBase;
import com.dravenex.kejigongshe.CordovaApp;
import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.AddPaperActivity;
import com.dravenex.kejigongshe.activity.AddPatentActivity;
import com.dravenex.kejigongshe.activity.AddShareProjectActivity;
import com.dravenex.kejigongshe.activity.LoginActivity;
import com.dravenex.kejigongshe.activity.MyHomepageActivity;
import com.dravenex.kejigongshe.activity.homepage.HomeActivity;
import com.dravenex.kejigongshe.chat.activity.AddressBoxActivity;
import com.dravenex.kejigongshe.entity.ShareEntity;

/**
 * The JavaScript bridge: ChangedigPlugin reached from the 资讯 page as cordova.js reaches it, through the
 * web view's _cordovaNative object and Cordova's PluginManager.
 */
public class ChangedigPluginTest extends AppTestBase {

	/**
	 * Set in openAdvisoryPage before each test; the footer actions toggle this home screen's
	 * bottom bar.
	 */
	private HomeActivity home;
	private ExposedJsApi cordovaNative;
	private int bridgeSecret;

	@Before
	public void openAdvisoryPage() {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Home's 资讯 tab, started with the tab's own Intent (Robolectric's TabHost does not start it)
		Intent tab = shadowOf(shadowOf(home.getTabHost()).getSpecByTag("advisory")).getContentAsIntent();
		// CordovaActivity gives its web view the id 100
		WebView web = (WebView) Robolectric.buildActivity(CordovaApp.class, tab).setup().get().findViewById(100);
		// cordova.js starts the bridge with prompt('', 'gap_init:3') and keeps the secret it answers
		JsPromptResult init = new JsPromptResult(result -> { });
		web.getWebChromeClient().onJsPrompt(web, "file:///android_asset/www/index.html", "", "gap_init:3", init);
		// The prompt's answer string is the bridge secret, parsed to the int that exec hands back
		// on each call.
		bridgeSecret = Integer.parseInt(init.getStringResult());
		cordovaNative = (ExposedJsApi) shadowOf(web).getJavascriptInterface("_cordovaNative");
	}

	/**
	 * cordova.exec(ok, err, "ChangedigPlugin", action, args): the reply cordova.js gets back, without its
	 * length prefix: "S01 ChangedigPlugin1 s<message>" for ok, "F0<status> ChangedigPlugin1 s<message>" for
	 * err (9 an error, 7 an invalid action), "" for no callback.
	 */
	private String exec(String action, String args) throws Exception {
		// The callback id ChangedigPlugin1 is what each expected reply echoes after its status.
		String reply = cordovaNative.exec(bridgeSecret, "ChangedigPlugin", action, "ChangedigPlugin1", args);
		// Idling the main looper runs work the plugin posted to the UI thread, so the footer's
		// visibility and started activities can be checked right after.
		shadowOf(Looper.getMainLooper()).idle();
		// Cutting up to the first space drops the length prefix, leaving, for example, "S01
		// ChangedigPlugin1 shideFooter success!". A null reply becomes "", which the tests compare
		// against.
		return reply == null ? "" : reply.substring(reply.indexOf(' ') + 1);
	}

	@Test
	public void getSessionIdAnswersTheStoredSessionOrExpired() throws Exception {
		// Before any sign-in the plugin fails with status 9 and 身份过期. After signIn the success
		// message is JSON holding the session id that signIn returned.
		assertEquals("F09 ChangedigPlugin1 s身份过期", exec("getSessionId", "[]"));
		newUser("13800000031", "secret1", "张三");
		String sessionId = signIn("13800000031", "secret1");
		assertEquals("S01 ChangedigPlugin1 s{\"errno\":0,\"msg\":\"\",\"sessionId\":\"" + sessionId + "\"}",
				exec("getSessionId", "[]"));
	}

	@Test
	public void footerHidesAndShowsHomesBottomBarAndValidActionsAreNotInvalid() throws Exception {
		View bottomBar = home.findViewById(R.id.buttom_bar_group);
		assertEquals("S01 ChangedigPlugin1 shideFooter success!", exec("hideFooter", "[]"));
		assertEquals(View.GONE, bottomBar.getVisibility());
		// a valid action that answers no callback returns nothing
		assertEquals("", exec("showFooter", "[]"));
		assertEquals(View.VISIBLE, bottomBar.getVisibility());
		assertEquals("F07 ChangedigPlugin1 sInvalid action", exec("noSuchAction", "[]"));

		// showToast also answers nothing, but shows its first argument as a toast.
		assertEquals("", exec("showToast", "[\"已收藏\"]"));
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensTheNativeScreens() throws Exception {
		exec("login", "[]");
		assertStarted(LoginActivity.class, null);
		// updateMyPInfo picks the screen by type, 0 for sharing a project, 1 for a paper and 2 for
		// a patent, and passes the code in the code extra.
		exec("updateMyPInfo", "[{\"code\":\"P1\",\"type\":\"0\"}]");
		assertStarted(AddShareProjectActivity.class, "P1");
		exec("updateMyPInfo", "[{\"code\":\"P2\",\"type\":\"1\"}]");
		assertStarted(AddPaperActivity.class, "P2");
		exec("updateMyPInfo", "[{\"code\":\"P3\",\"type\":\"2\"}]");
		assertStarted(AddPatentActivity.class, "P3");
		// getUserHomeInfo opens the homepage with U1 in the code extra.
		exec("getUserHomeInfo", "[{\"code\":\"U1\"}]");
		assertStarted(MyHomepageActivity.class, "U1");
	}

	@Test
	public void shareToKJQOpensTheAddressBoxOrAnswersWhatIsMissing() throws Exception {
		String share = "[{\"title\":\"%s\",\"url\":\"%s\",\"description\":\"简介\",\"imageUrl\":\"http://img.example/a.png\",\"type\":1,\"code\":\"P9\"}]";
		// A complete share answers nothing and opens the address box, with a ShareEntity in the
		// data extra whose fields match the joined string below.
		assertEquals("", exec("shareToKJQ", String.format(share, "石墨烯", "http://share.example/p/P9")));
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(AddressBoxActivity.class.getName(), intent.getComponent().getClassName());
		ShareEntity entity = (ShareEntity) intent.getSerializableExtra("data");
		assertEquals("P9 石墨烯 简介 2 1 http://share.example/p/P9", entity.shareId + " " + entity.shareTitle + " "
				+ entity.shareContent + " " + entity.shareType + " " + entity.type + " " + entity.url);

		// An empty title or an empty url fails with status 9 and a message naming the field.
		assertEquals("F09 ChangedigPlugin1 sshare title is empty", exec("shareToKJQ", String.format(share, "", "http://share.example/p/P9")));
		assertEquals("F09 ChangedigPlugin1 sshare url is empty", exec("shareToKJQ", String.format(share, "石墨烯", "")));
		// an error opens no address book
		assertNull(shadowOf(app()).getNextStartedActivity());

		// a share without imageUrl takes the default logo
		exec("shareToKJQ", String.format(share, "石墨烯", "http://share.example/p/P9").replace("\"imageUrl\":\"http://img.example/a.png\",", ""));
		entity = (ShareEntity) shadowOf(app()).getNextStartedActivity().getSerializableExtra("data");
		assertEquals("http://www.share-host.example/web/images/sharelogo.png", entity.sharePic);
	}

	/**
	 * Takes the next started activity and checks its class and its code extra; a null code means
	 * the extra must be absent.
	 */
	private void assertStarted(Class<?> screen, String code) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(code, intent.getStringExtra("code"));
	}
}
