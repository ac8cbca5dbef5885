package com.dravenex.kejigongshe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dravenex.kejigongshe.activity.homepage.HomeActivity;
import com.dravenex.kejigongshe.http.ChangeDigApi;

/** 资讯: the first tab of Home, the Cordova page www/index.html. */
public class CordovaAppTest extends AppTestBase {

	@Test
	public void advisoryTabLoadsIndexAndObeysItsBroadcastsAndBack() {
		CordovaApp advisory = startAdvisoryTab();
		// CordovaActivity gives its web view the id 100
		WebView web = (WebView) advisory.findViewById(100);
		assertEquals("file:///android_asset/www/index.html", shadowOf(web).getLastLoadedUrl());
		// the page's requests to the app's server pass Cordova's whitelist (a blocked one gets an empty answer)
		assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, ChangeDigApi.DOMAIN_NAME + ChangeDigApi.GET_HOME_RECOMMENDAPP));

		advisory.loading.show();
		app().sendBroadcast(new Intent("com.dravenex.kjgs.dismiss_loading"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(advisory.loading.isShowing());

		// no web history: the first Back only warns
		assertTrue(advisory.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(advisory.isFinishing());

		// sent at logout
		app().sendBroadcast(new Intent("com.dravenex.kjgs.cordova_app_finish"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(advisory.isFinishing());
	}

	/**
	 * Home, then its 资讯 tab started with the tab's own Intent (Robolectric's TabHost keeps a tab's
	 * Intent but does not start it).
	 */
	static CordovaApp startAdvisoryTab() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent tab = shadowOf(shadowOf(home.getTabHost()).getSpecByTag("advisory")).getContentAsIntent();
		return Robolectric.buildActivity(CordovaApp.class, tab).setup().get();
	}
}
