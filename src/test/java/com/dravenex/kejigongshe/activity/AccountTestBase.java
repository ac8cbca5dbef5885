package com.dravenex.kejigongshe.activity;

import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dravenex.kejigongshe.AppTestBase;
import com.dravenex.stubserver.AccountApi;

/** Helpers of the account area's tests (login, registration, password, phone, settings, feedback). */
public abstract class AccountTestBase extends AppTestBase {

	/** Starts the activity the app just asked for, with the app's own Intent. */
	protected <T extends Activity> T open(Class<T> type) {
		Intent intent = next();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks and waits until the toast shows the text. */
	protected void clickForToast(Activity a, int id, String expected) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor("toast " + expected, () -> expected.equals(toast()));
	}

	/** The SMS code the server sent to the phone last. */
	protected String smsCode(String phone) {
		return AccountApi.lastCode(server, phone);
	}

	protected List<Intent> broadcasts() {
		return shadowOf(app()).getBroadcastIntents();
	}

	protected Intent broadcast(String action) {
		for (Intent i : broadcasts()) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}
}
