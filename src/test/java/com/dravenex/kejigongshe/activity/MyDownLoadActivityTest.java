package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertNotNull;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.dravenex.kejigongshe.R;
import com.dravenex.stubserver.Users;

/** 我的下载: the download list (BaseDownPager) asks the server for the user's downloads of type 2. */
public class MyDownLoadActivityTest extends ProfileTestBase {

	@Test
	public void asksForTheUsersDownloads() throws Exception {
		Users.User u = login("下载");
		for (int type = 1; type <= 2; type++) {
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("contentType", type);
			d.put("name", "file" + type + ".pdf");
			profile().addDownload(u.code, d);
		}
		MyDownLoadActivity a = Robolectric.buildActivity(MyDownLoadActivity.class).setup().get();
		String line = "download list of " + u.code + " (contentType 2): 1";
		waitFor("the download list request", () -> server.log().contains(line));
		assertNotNull(a.findViewById(R.id.lv));
	}
}
