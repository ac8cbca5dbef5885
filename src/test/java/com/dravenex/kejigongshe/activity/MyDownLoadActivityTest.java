/*
 * Stores two downloads of content type 2 for a signed-in user and opens MyDownLoadActivity. Its
 * ListView must show both file names in the order they were added.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.widget.ListView;

import com.dravenex.kejigongshe.R;
import com.dravenex.stubserver.Users;

/** 我的下载: the download list (BaseDownPager) shows the user's downloads of type 2. */
public class MyDownLoadActivityTest extends ProfileTestBase {

	@Test
	public void showsTheUsersDownloads() throws Exception {
		Users.User u = login("下载");
		for (int i = 1; i <= 2; i++) {
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("contentType", 2);
			d.put("name", "file" + i + ".pdf");
			profile().addDownload(u.code, d);
		}
		MyDownLoadActivity a = Robolectric.buildActivity(MyDownLoadActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv);
		// The adapter is absent until the downloads arrive, so waiting for it marks the load as
		// done.
		waitFor("the downloads", () -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("file1.pdf", text(lv.getAdapter().getView(0, null, lv), R.id.tv_fujian_title));
		assertEquals("file2.pdf", text(lv.getAdapter().getView(1, null, lv), R.id.tv_fujian_title));
	}
}
