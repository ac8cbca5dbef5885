/*
 * Exercises the 项目 tab in Robolectric against the stub server. A reader logs in while other users
 * share projects and a paper. The test checks the order and marks of the recommended feed rows,
 * the banner, the type popup, the header buttons' target screens and the reload on the login
 * broadcast. A second case dismisses a recommendation and checks both the toast and the server's
 * dismissed list. Small helpers find the feed list, read a row's title, pick a type from the
 * latest popup window and return the class a clicked view starts.
 */
package com.dravenex.kejigongshe.activity.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.AddShareProjectActivity;
import com.dravenex.kejigongshe.activity.HotListActivity;
import com.dravenex.kejigongshe.activity.IonicUrlActivity;
import com.dravenex.kejigongshe.activity.ProjectMapIonicActivity;
import com.dravenex.kejigongshe.activity.ProjectTestBase;
import com.dravenex.kejigongshe.activity.SearchActivity;
import com.dravenex.kejigongshe.activity.ShareProjectActivity;
import com.dravenex.kejigongshe.ui.RefreshListView;
import com.dravenex.stubserver.ProfileApi;
import com.dravenex.stubserver.Users;

/** The 项目 tab: the recommended feed with its banner and type filter, the header buttons, dismissing a row. */
public class ProjectActivityTest extends ProjectTestBase {

	/**
	 * Casts the view under pro_share_project; the feed's header views sit before its data rows,
	 * which is why the wait below also counts headers.
	 */
	private RefreshListView feed(ProjectActivity a) {
		return (RefreshListView) a.findViewById(R.id.pro_share_project);
	}

	private String title(RefreshListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.tv_title)).getText().toString();
	}

	/** Opens the type popup below the type bar and picks a type. */
	private void pickType(ProjectActivity tab, int id) {
		tab.findViewById(R.id.project_type_).performClick();
		// The choice is looked up in the application shadow's latest popup window, so it must be
		// the one the type bar click just opened.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	private String opens(ProjectActivity tab, int id) {
		tab.findViewById(id).performClick();
		return next().getComponent().getClassName();
	}

	@Test
	public void showsTheFeedOfOthersItems() throws Exception {
		Users.User me = login("读者");
		Users.User a = user("作者甲");
		share(me, "我自己的项目", "新能源");
		Map<String, Object> robot = project("智能机器人", "先进制造");
		// Only this project gets an image URL, and the banner check later expects exactly one dot,
		// with this project's title.
		robot.put("imageUrl", "http://www.api-host.example/files/robot.png");
		String robotCode = projects().share(a.code, robot);
		String battery = share(a, "固态电池", "新能源");
		Map<String, Object> paper = new LinkedHashMap<String, Object>();
		paper.put("paper", "电池材料研究");
		ProfileApi.of(server).add(ProfileApi.PAPERS, a.code, paper);
		projects().follow(me.code, battery);

		ProjectActivity tab = open(ProjectActivity.class, null);
		RefreshListView list = feed(tab);
		// Waits for at least three data rows and three header views together, since the feed and
		// its headers are checked in one pass.
		waitFor("feed", () -> rows(list) >= 3 && list.getHeaderViewsCount() == 3);
		int all = rows(list);
		// The paper is expected first with the 论文 category label, and the followed battery project
		// second with its hot mark.
		assertEquals("电池材料研究", title(list, 0));
		assertEquals("论文", ((TextView) row(list, 0).findViewById(R.id.tv_category)).getText().toString());
		assertEquals("固态电池", title(list, 1));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.hot_mark).getVisibility());
		// The delete icon is hidden on the battery row but shown on the robot row below it.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_delete_item).getVisibility());
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.iv_delete_item).getVisibility());
		waitFor("banner", () -> ((LinearLayout) tab.findViewById(R.id.dots_ll)).getChildCount() == 1);
		assertEquals("智能机器人", text(tab, R.id.top_news_title));

		clickRow(list, 2);
		Intent page = next();
		assertEquals(IonicUrlActivity.class.getName(), page.getComponent().getClassName());
		// A project row opens the bundled web page, with the project's code after the #/project/
		// route.
		assertEquals("file:///android_asset/www/project.html#/project/" + robotCode, page.getStringExtra("url"));
		clickRow(list, 0);
		// A paper row uses the project-paper route instead.
		assertTrue(next().getStringExtra("url").startsWith("file:///android_asset/www/project.html#/project-paper/"));

		// 类型: 论文
		pickType(tab, R.id.lw_type);
		assertEquals("论文", text(tab, R.id.project_qbtj));
		// After choosing 论文 only the one paper row remains.
		waitFor("papers only", () -> rows(list) == 1);

		assertEquals(AddShareProjectActivity.class.getName(), opens(tab, R.id.add_share_project));
		assertEquals(ShareProjectActivity.class.getName(), opens(tab, R.id.my_project));
		assertEquals(HotListActivity.class.getName(), opens(tab, R.id.hotspot));
		assertEquals(SearchActivity.class.getName(), opens(tab, R.id.iv_head_right));
		tab.findViewById(R.id.project_map).performClick();
		Intent map = next();
		assertEquals(ProjectMapIonicActivity.class.getName(), map.getComponent().getClassName());
		// The map receives the followed battery project's code and the reader's code as extras.
		assertEquals(battery, map.getStringExtra("projectCode"));
		assertEquals(me.code, map.getStringExtra("userCode"));

		// 登录广播: the feed reloads (全部 again after picking 全部)
		pickType(tab, R.id.all_type);
		// Picking 全部 must bring back the same row count that was recorded before filtering.
		waitFor("all again", () -> rows(list) == all);
		share(user("作者乙"), "新分享的项目", "新材料");
		app().sendBroadcast(new Intent("com.dravenex.kjgs.login"));
		// A share by a third user plus the login broadcast must add one row at the top, proving
		// the feed was fetched again.
		waitFor("reloaded", () -> rows(list) == all + 1 && title(list, 0).equals("新分享的项目"));
	}

	@Test
	public void dismissesARecommendation() throws Exception {
		Users.User me = login("读者");
		Users.User a = user("作者");
		String older = share(a, "旧项目", "新材料");
		share(a, "新项目", "新能源");
		ProjectActivity tab = open(ProjectActivity.class, null);
		RefreshListView list = feed(tab);
		// Waits until the newer share is on top, so the row at position 1 is the older one that
		// gets dismissed.
		waitFor("feed", () -> rows(list) >= 2 && title(list, 0).equals("新项目"));
		int all = rows(list);
		assertEquals("旧项目", title(list, 1));
		row(list, 1).findViewById(R.id.iv_delete_item).performClick();
		waitFor("dismissed", () -> "以后会减少推荐相关的项目".equals(toast()));
		// The reload after dismissing must hold exactly one row fewer.
		waitFor("reloaded", () -> rows(list) == all - 1);
		assertEquals("新项目", title(list, 0));
		// With two rows there is no row at position 1 after the reload, so the short-circuit skips
		// the title check in that case.
		assertTrue(all == 2 || !title(list, 1).equals("旧项目"));
		// The server's dismissed list for the reader must hold the older project's code.
		assertTrue(projects().dismissed(me.code).contains(older));
	}
}
