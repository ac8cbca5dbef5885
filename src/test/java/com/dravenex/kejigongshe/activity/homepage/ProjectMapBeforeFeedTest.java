package com.dravenex.kejigongshe.activity.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import android.content.Intent;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.ProjectMapIonicActivity;
import com.dravenex.kejigongshe.activity.ProjectTestBase;

/**
 * 项目地图 tapped while the feed has given no answer (here its request fails, while the banner loads and shows the
 * header buttons) opens the map without a project.
 */
public class ProjectMapBeforeFeedTest extends ProjectTestBase {

	@Test
	public void mapWithoutAFeedReply() throws Exception {
		login("读者");
		share(user("作者"), "有图的项目", "新材料");
		server.route("project/V2/findRecommends", r -> null);
		ProjectActivity tab = open(ProjectActivity.class, null);
		waitFor("banner and header buttons", () -> tab.findViewById(R.id.project_map) != null);
		tab.findViewById(R.id.project_map).performClick();
		Intent map = next();
		assertEquals(ProjectMapIonicActivity.class.getName(), map.getComponent().getClassName());
		assertNull(map.getStringExtra("projectCode"));
	}
}
