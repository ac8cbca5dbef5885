/*
 * Tests two WebView screens. WebActivity loads the url from its "iUrl" extra, takes the page title
 * into its header once loading reaches 100, handles back within the page's history and closes from
 * the header. ProjectMapActivity loads a route ending with its project code and, at 100, runs a
 * javascript call that carries the user's session id. Page events are driven by hand through the
 * shadow's WebViewClient and WebChromeClient.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.dravenex.kejigongshe.AppTestBase;
import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.ui.HeadView;

/** An external page in WebActivity (a banner's link). */
public class WebActivityTest extends AppTestBase {

	@Test
	public void showsThePageWithItsTitleWalksBackAndCloses() {
		String url = "http://www.portal.example/news/1";
		WebActivity screen = Robolectric.buildActivity(WebActivity.class,
				new Intent(app(), WebActivity.class).putExtra("iUrl", url)).setup().get();
		WebView web = (WebView) screen.findViewById(R.id.web_show);
		HeadView head = (HeadView) screen.findViewById(R.id.hv_header);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// a link followed and loaded to 100 %: the header takes the page's title. Robolectric's WebView
		// keeps no history of its own and titles a page with its url.
		String link = "http://www.portal.example/news/2";
		// History entries are pushed by hand so that a back press has a page to return to.
		shadowOf(web).pushEntryToHistory(url);
		// A followed link is loaded in the same WebView, so it becomes the last loaded url.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		shadowOf(web).pushEntryToHistory(link);
		// Reaching 100 hides the progress bar and copies the page title into the header, and in
		// Robolectric that title is the url.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		assertEquals(link, head.text_Head_Middle.getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.pb).getVisibility());

		// Back is consumed by a single goBack instead of closing the screen.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(url, web.getTitle());
		assertFalse(screen.isFinishing());

		head.iv_Head_Left.performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void projectMapStartsTheTopologyOnceItsPageHasLoaded() throws Exception {
		newUser("13866660001", "pw1", "作者");
		// A signed-in user is needed so that a session id exists for the javascript call.
		signIn("13866660001", "pw1");
		ProjectMapActivity screen = Robolectric.buildActivity(ProjectMapActivity.class,
				new Intent(app(), ProjectMapActivity.class).putExtra("projectCode", "P7")).setup().get();
		WebView web = (WebView) screen.findViewById(R.id.web_show);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page.endsWith("#/projectTopoForAndroid/P7"));
		// At 100 the screen loads a javascript: url that calls startProjectTopo; only its last two
		// arguments, the session id and P7, are checked.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		String call = shadowOf(web).getLastLoadedUrl();
		assertTrue(call, call.startsWith("javascript:startProjectTopo('"));
		assertTrue(call, call.endsWith("','" + app().getProperty("user.sessionId") + "','P7')"));
	}
}
