package com.dravenex.kejigongshe.activity;

import org.robolectric.shadows.ShadowDialog;

import android.widget.TextView;

import com.dravenex.kejigongshe.AppTestBase;
import com.dravenex.kejigongshe.R;
import com.dravenex.stubserver.ProfileApi;

/** Helpers of the profile area's tests (the 我 tab, personal info, résumé, home page). */
public abstract class ProfileTestBase extends AppTestBase {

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
}
