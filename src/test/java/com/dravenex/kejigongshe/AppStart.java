/*
 * Boots the app as a user would and saves a picture of its home screen. The launcher activity is
 * resolved and started, then each activity the current screen asks for is started in turn until a
 * HomeActivity is up. A screen that starts nothing is pushed along by tapping its shown launch
 * button or by moving its guide pager to item 2. The home screen is then laid out at 480×800 and
 * drawn into a PNG.
 */
package com.dravenex.kejigongshe;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;

import com.dravenex.kejigongshe.activity.homepage.HomeActivity;

/**
 * Starts the app: the stub server, the proxy pointing the app at it, then the manifest's launcher activity under
 * Robolectric, following each screen the app opens until the home screen, which it draws into
 * target/home.png. Run with: mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first activity matching the launcher query; with no match, get(0) throws and
		// the test fails.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Intent intent = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity screen = start(intent);
		while (!(screen instanceof HomeActivity)) {
			Activity current = screen;
			// A one-element array, because the lambda can only capture effectively final locals
			// yet must hand the found Intent out.
			final Intent[] next = new Intent[1];
			waitFor("the next screen after " + current.getClass().getSimpleName(), () -> {
				// Reading the next started activity takes it off the queue, so it must be kept
				// here.
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next[0] == null) {
					View launch = current.findViewById(R.id.launch);
					if (launch != null && launch.isShown()) {
						System.out.println("  tapping 立即体验 on the last guide page");
						launch.performClick();
					} else if (current.findViewById(R.id.viewpager) != null) {
						((android.support.v4.view.ViewPager) current.findViewById(R.id.viewpager)).setCurrentItem(2, false);
					}
				}
				return next[0] != null;
			});
			screen = start(next[0]);
		}
		// An always-true condition just runs the main looper for one 100 ms step, letting the home
		// screen finish its pending setup.
		waitFor("the home screen's tabs", () -> true);
		View root = screen.getWindow().getDecorView();
		// Laid out at exactly the bitmap's size so the drawing fills the picture.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File png = new File(System.getProperty("user.dir"), "target/home.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("home screen drawn into " + png);
	}

	private Activity start(Intent intent) {
		System.out.println("screen: " + intent.getComponent().getClassName());
		return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// A class that cannot be loaded fails the test as an AssertionError.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
