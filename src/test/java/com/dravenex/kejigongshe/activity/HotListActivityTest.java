/*
 * Tests the hot list against follows set up through the server: three projects, two of them
 * followed, the robot one twice.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.stubserver.Users;

/** 热点: the most followed items from project/neo/hotList; a row opens its H5 page. */
public class HotListActivityTest extends ProjectTestBase {

	@Test
	public void showsTheMostFollowedProjects() throws Exception {
		Users.User me = login("读者");
		Users.User a = user("作者甲");
		Users.User b = user("作者乙");
		String robot = share(a, "智能机器人", "先进制造", "视觉");
		String battery = share(b, "固态电池", "新能源");
		share(b, "无人问津的项目", "新材料");
		projects().follow(me.code, robot);
		projects().follow(a.code, battery);
		projects().follow(b.code, robot);

		HotListActivity hot = open(HotListActivity.class, null);
		ListView list = (ListView) hot.findViewById(R.id.hot_list);
		// Only followed projects appear, so there are two rows; the robot project with two follows
		// comes before the battery one with one.
		waitFor("hot list", () -> rows(list) == 2);
		View first = row(list, 0);
		assertEquals("智能机器人", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("作者甲", ((TextView) first.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.hot_mark).getVisibility());
		// Rows carry the hot mark and no delete button.
		assertEquals(View.GONE, first.findViewById(R.id.iv_delete_item).getVisibility());
		assertEquals("固态电池", ((TextView) row(list, 1).findViewById(R.id.tv_title)).getText().toString());

		// Tapping a row asks for the H5 page activity with that project's code in the project page
		// URL.
		clickRow(list, 1);
		Intent page = next();
		assertEquals(IonicUrlActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("file:///android_asset/www/project.html#/project/" + battery, page.getStringExtra("url"));
	}
}
