package com.dravenex.kejigongshe;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravenex.kejigongshe.activity.LoginActivity;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.app.AppManager;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.ui.MySelfInfoItemNoSkipView;
import com.dravenex.kejigongshe.ui.MySelfInfoItemView;
import com.dravenex.stubserver.StubServer;
import com.dravenex.stubserver.Users;
import com.cynora.thinkchatsdk.TCChatManager;

/**
 * Runs the app under Robolectric against the stub server: every http:// request of the app goes to it
 * through the JVM's proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StubServer server;
	private static int phones;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetAppState() {
		AppManager.getAppManager().finishAllActivity();
		Common.setUid("");
		Common.setToken("");
	}

	protected AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (and its clock) until the condition holds; fails after 10 s. */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for: " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** True once the chat login's reply has reached the app (its listeners are set on the main thread). */
	protected boolean chatListening() {
		try {
			Field listener = TCChatManager.class.getDeclaredField("messageListener");
			listener.setAccessible(true);
			return listener.get(TCChatManager.getInstance()) != null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the block with the app's proxy pointing at a closed port, as when the server can't be reached. */
	protected void offline(Runnable block) {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			block.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** A new user of the server only, with a phone number of its own. */
	protected Users.User user(String name) {
		String phone = "1370000" + String.format("%04d", ++phones);
		return newUser(phone, "pw" + phones, name);
	}

	/** A new user of the server, logged in through the app. */
	protected Users.User login(String name) throws Exception {
		Users.User u = user(name);
		signIn(u.loginName, u.password);
		return u;
	}

	/** The activity the app asked to start last. */
	protected Intent next() {
		return shadowOf(app()).getNextStartedActivity();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Types into a MySelfInfoItemNoSkipView. */
	protected void fill(Activity a, int id, String text) {
		((MySelfInfoItemNoSkipView) a.findViewById(id)).etHint.setText(text);
	}

	/** The value shown by a MySelfInfoItemView. */
	protected String shown(Activity a, int id) {
		return ((MySelfInfoItemView) a.findViewById(id)).tvHint.getText().toString();
	}

	/** Opens a row's picker and takes its current value (its 确定). */
	protected void pick(Activity a, int rowId) {
		a.findViewById(rowId).performClick();
		clickInDialog(R.id.btn_myinfo_sure);
	}

	/** Clicks a view of the dialog shown last (a picker's 确定, MyAlertDialog's btn_pos / btn_neg ...). */
	protected void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** A user of the server, made through its own Java API. */
	protected Users.User newUser(String phone, String password, String name) {
		return server.users.create(phone, password, name);
	}

	/** Logs in on the app's login screen, as the user does; returns the session the app keeps. */
	protected String signIn(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_login_name)).setText(phone);
		((EditText) login.findViewById(R.id.edit_login_pw)).setText(password);
		login.findViewById(R.id.bt_sns_login).performClick();
		waitFor("the login", login::isFinishing);
		return app().getProperty("user.sessionId");
	}
}
