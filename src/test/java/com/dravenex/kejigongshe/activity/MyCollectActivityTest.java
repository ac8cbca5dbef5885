/*
 * Tests 我的收藏 against collections stored on the stub server. The screen lists only the signed-in
 * user's items, newest first, with the row layout chosen by the picture count. A row opens
 * content.html for that item. Items are deleted one at a time through a row's delete icon, or all
 * at once through edit and select-all. Further tests cover the second page and a first page that
 * fails to load.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.ui.RefreshListView;
import com.dravenex.kejigongshe.ui.swipe.SwipeLayout;
import com.dravenex.stubserver.Users;

/** 我的收藏: info/collect/collectList with one or three pictures, open a row, delete through info/collect/delCollectListApp. */
public class MyCollectActivityTest extends ProjectTestBase {

	/**
	 * Stores a collected news item for the user and returns its code; the picture count (0, 1 or 3
	 * here) decides which picture block the row shows.
	 */
	private String collect(Users.User u, String headline, int pictures) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("headline", headline);
		c.put("typename", "科技");
		c.put("source", "科技日报");
		List<Map<String, Object>> pics = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < pictures; i++) {
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			p.put("pic_addr", "http://www.api-host.example/files/pic" + i + ".png");
			pics.add(p);
		}
		c.put("picList", pics);
		return projects().collect(u.code, c);
	}

	private RefreshListView list(MyCollectActivity a) {
		return (RefreshListView) a.findViewById(R.id.prlv_focus_project);
	}

	@Test
	public void listsAndDeletesCollections() throws Exception {
		Users.User me = login("收藏者");
		collect(me, "一张图的资讯", 1);
		String three = collect(me, "三张图的资讯", 3);
		// Another user's item must not appear, so the list expects exactly two rows.
		collect(user("别人"), "别人的收藏", 0);

		MyCollectActivity screen = open(MyCollectActivity.class, null);
		RefreshListView list = list(screen);
		waitFor("collections", () -> rows(list) == 2);
		View first = row(list, 0);
		// The three-picture item was collected second but is row 0, so rows run newest first.
		assertEquals("三张图的资讯", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("科技日报", ((TextView) first.findViewById(R.id.tv_source)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.three_pic).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.one_pic).getVisibility());
		((SwipeLayout) first).getFrontView().performClick();
		assertEquals("file:///android_asset/www/content.html#/content/" + three, next().getStringExtra("url"));

		// A confirmed delete must shrink both the list and the server's records to one.
		row(list, 0).findViewById(R.id.iv_delete).performClick();
		clickInDialog(R.id.btn_pos);
		waitFor("one left", () -> rows(list) == 1 && projects().collects(me.code).size() == 1);

		// The first tap enters editing and the second selects every row, leaving the button
		// reading 全不选 before the bulk delete.
		screen.findViewById(R.id.tv_head_right).performClick();
		screen.findViewById(R.id.tv_head_right).performClick();
		assertEquals("全不选", text(screen, R.id.tv_head_right));
		screen.findViewById(R.id.btn_del).performClick();
		clickInDialog(R.id.btn_pos);
		// Once nothing is left, the list is hidden, a hint is shown in its place, and the header
		// button is hidden too.
		waitFor("none left", () -> list.getVisibility() == View.GONE);
		assertTrue(projects().collects(me.code).isEmpty());
		assertEquals("暂时没有收藏的资讯", text(screen, R.id.background_not_hint_text));
		assertEquals(View.GONE, screen.findViewById(R.id.tv_head_right).getVisibility());
	}

	/** Page 2 (rows 21 on) is bound with a check state: the check map grows with the list. */
	@Test
	public void loadsTheSecondPage() throws Exception {
		Users.User me = login("收藏者");
		// 21 items is one more than the page of 20, so page 2 holds exactly one row.
		for (int i = 1; i <= 21; i++) {
			collect(me, "资讯" + i, 0);
		}
		MyCollectActivity screen = open(MyCollectActivity.class, null);
		RefreshListView list = list(screen);
		waitFor("page 1", () -> rows(list) == 20);
		scrollToEnd(list);
		waitFor("page 2", () -> rows(list) == 21);
		// Rows run newest first, so the first item collected is the one that arrives on page 2.
		assertEquals("资讯1", ((TextView) row(list, 20).findViewById(R.id.tv_title)).getText().toString());
	}

	/** The first page can't be fetched: 编辑 does nothing, and leaving unregisters the select-all receiver. */
	@Test
	public void editWithoutAListAndLeaving() throws Exception {
		login("收藏者");
		// Built offline so the first-page request fails; the edit tap must then cope with no list
		// data, and destroy must unregister the all_checked receiver.
		offline(() -> {
			ActivityController<MyCollectActivity> c = Robolectric.buildActivity(MyCollectActivity.class).setup();
			waitFor("the failure", () -> !c.get().loading.isShowing());
			c.get().findViewById(R.id.tv_head_right).performClick();
			c.pause().stop().destroy();
		});
		assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent("com.dravenex.kjgs.all_checked")));
	}
}
