/*
 * Checks the screens that load bundled HTML into a web view. Each test builds the activity with
 * Robolectric and reads the last URL handed to its web view. It then drives the activity with
 * app-wide broadcasts, which are delivered by idling the main looper. IonicUrlActivity is run with
 * ionicFirst cleared (with a url, and without one) and with it left set. ProjectMapIonicActivity
 * builds its topology route from two extras.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dravenex.kejigongshe.AppTestBase;

/** H5 detail pages: IonicUrlActivity after the first launch, ProjectMapIonicActivity. */
public class IonicUrlActivityTest extends AppTestBase {

	/**
	 * The page listens on this action, and the delPrCode extra picks which page closes.
	 */
	private static final Intent DELETE = new Intent("com.dravenex.kjgs.delete_my_project");

	@Test
	public void opensTheUrlUntilLoadedAndClosesWhenItsProjectIsDeleted() {
		// Cleared so the page takes its url extra instead of the first-launch path to index.html
		// tested further down.
		app().ionicFirst = false;
		String url = "file:///android_asset/www/project.html#/project/P1";
		ActivityController<IonicUrlActivity> controller = Robolectric.buildActivity(IonicUrlActivity.class,
				new Intent(app(), IonicUrlActivity.class).putExtra("url", url).putExtra("delPrCode", "P1")).setup();
		IonicUrlActivity page = controller.get();
		assertEquals(url, loadedUrl(page));
		assertTrue(page.loading.isShowing());

		broadcast(new Intent("com.dravenex.kjgs.dismiss_loading"));
		assertFalse(page.loading.isShowing());

		// A deletion of another project must leave the page open; only the matching code P1
		// finishes it.
		broadcast(new Intent(DELETE).putExtra("delPrCode", "P2"));
		assertFalse(page.isFinishing());
		broadcast(new Intent(DELETE).putExtra("delPrCode", "P1"));
		assertTrue(page.isFinishing());

		// Registration is checked before and after destroy, so a receiver left registered after
		// the page is gone shows up as a failure.
		assertTrue(shadowOf(app()).getReceiversForIntent(DELETE).contains(page.deleteMyProjectBroadcastReceiver));
		controller.pause().stop().destroy();
		assertFalse(shadowOf(app()).getReceiversForIntent(DELETE).contains(page.deleteMyProjectBroadcastReceiver));
	}

	@Test
	public void withoutUrlShows404AndCloses() {
		app().ionicFirst = false;
		IonicUrlActivity page = Robolectric.buildActivity(IonicUrlActivity.class,
				new Intent(app(), IonicUrlActivity.class)).setup().get();
		assertEquals("file:///android_asset/www/404.html", loadedUrl(page));
		// Without a url, the page loads 404.html and finishes itself during the same setup.
		assertTrue(page.isFinishing());
	}

	@Test
	public void firstLaunchLoadsIndexOpensSelectLaunchAndDestroysCleanly() {
		// ionicFirst is left as the app has it, so this runs the first-launch branch: index.html
		// loads and SelectLaunchActivity is started.
		ActivityController<IonicUrlActivity> controller = Robolectric.buildActivity(IonicUrlActivity.class).setup();
		assertEquals("file:///android_asset/www/index.html", loadedUrl(controller.get()));
		assertEquals(SelectLaunchActivity.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		// it registered no receiver, so it must not unregister one
		controller.pause().stop().destroy();
	}

	@Test
	public void projectMapLoadsTheTopologyRouteUntilLoaded() {
		ProjectMapIonicActivity map = Robolectric.buildActivity(ProjectMapIonicActivity.class,
				new Intent(app(), ProjectMapIonicActivity.class).putExtra("userCode", "U1").putExtra("projectCode", "P1"))
				.setup().get();
		// Worked example: projectCode P1 and userCode U1 give #/topo/P1/U1, with the project
		// before the user.
		assertEquals("file:///android_asset/www/project.html#/topo/P1/U1", loadedUrl(map));
		assertTrue(map.loading.isShowing());
		broadcast(new Intent("com.dravenex.kjgs.dismiss_loading"));
		assertFalse(map.loading.isShowing());
	}

	private void broadcast(Intent intent) {
		app().sendBroadcast(intent);
		// sendBroadcast only queues delivery, and idling the main looper runs the receivers before
		// the assertions that follow.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** CordovaActivity gives its web view the id 100. */
	private static String loadedUrl(Activity page) {
		return shadowOf((WebView) page.findViewById(100)).getLastLoadedUrl();
	}
}
