package com.dravenex.kejigongshe.activity;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dravenex.kejigongshe.AppTestBase;
import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.ui.MySelfInfoItemNoSkipView;
import com.dravenex.kejigongshe.ui.MySelfInfoItemView;
import com.dravenex.stubserver.ProfileApi;
import com.dravenex.stubserver.Users;

/** Helpers of the profile area's tests (the 我 tab, personal info, résumé, home page). */
public abstract class ProfileTestBase extends AppTestBase {

	private static int phones;

	/** A new user of the server, logged in through the app. */
	protected Users.User login(String name) throws Exception {
		String phone = "1390000" + String.format("%04d", ++phones);
		Users.User u = newUser(phone, "pw" + phones, name);
		signIn(phone, "pw" + phones);
		return u;
	}

	/** An entry of a résumé section: key, value, key, value ... */
	protected static java.util.Map<String, Object> entry(String... kv) {
		java.util.Map<String, Object> m = new java.util.LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	protected ProfileApi profile() {
		return ProfileApi.of(server);
	}

	protected Intent next() {
		return shadowOf(app()).getNextStartedActivity();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Types into a MySelfInfoItemNoSkipView. */
	protected void fill(Activity a, int id, String text) {
		((MySelfInfoItemNoSkipView) a.findViewById(id)).etHint.setText(text);
	}

	/** The value shown by a MySelfInfoItemView. */
	protected String shown(Activity a, int id) {
		return ((MySelfInfoItemView) a.findViewById(id)).tvHint.getText().toString();
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks a view of the dialog shown last (a picker's 确定 or MyAlertDialog's buttons). */
	protected void clickInDialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
	}

	/** Clicks the item with that text in the dialog shown last (an ActionSheetDialog's rows). */
	protected void clickInDialog(String text) {
		android.view.ViewGroup content = (android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (text.equals(((TextView) content.getChildAt(i)).getText().toString())) {
				content.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no item " + text);
	}

	/** Picks a picker dialog's current value (its 确定). */
	protected void pick(Activity a, int rowId) {
		a.findViewById(rowId).performClick();
		clickInDialog(R.id.btn_myinfo_sure);
	}
}
