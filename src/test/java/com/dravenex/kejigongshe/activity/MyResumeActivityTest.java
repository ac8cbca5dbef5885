/*
 * Fills every résumé section on the stub server and opens MyResumeActivity. Its list holds one
 * item per entry and no header, so two schools make two 教育经历 items. Later entries of a section
 * start folded and open by their checkbox. The owner's phone is shown even when it is not public.
 * A paper's attachment downloads byte for byte.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.stubserver.ProfileApi;
import com.dravenex.stubserver.StubServer;
import com.dravenex.stubserver.Users;

/** 我的简历: every section from sys/getPersonalResume, each entry folding by its checkbox; a paper's attachment downloads. */
public class MyResumeActivityTest extends ProfileTestBase {

	@Test
	public void showsEverySectionFoldsAndDownloadsAPaper() throws Exception {
		Users.User u = login("简历");
		// openMobile "0" marks the phone as not public, which the owner's own résumé must ignore.
		u.info.put("openMobile", "0");
		profile().add(ProfileApi.EDUCATIONS, u.code, entry("school", "北京大学", "major", "数学"));
		profile().add(ProfileApi.EDUCATIONS, u.code, entry("school", "复旦大学", "major", "统计"));
		profile().add(ProfileApi.EXPERIENCES, u.code, entry("company", "研究院", "position", "工程师"));
		StubServer.Part pdf = new StubServer.Part();
		pdf.fileName = "paper.pdf";
		pdf.data = "%PDF-1.4 论文".getBytes(StandardCharsets.UTF_8);
		profile().add(ProfileApi.PAPERS, u.code, entry("paper", "论图论", "author", "简历", "scieiref", "1",
				"attach", server.store(pdf), "attach_name", "论图论.pdf"));
		profile().add(ProfileApi.PATENTS, u.code, entry("title", "一种装置", "type", "0", "status", "1"));
		profile().add(ProfileApi.AWARDS, u.code, entry("awardName", "青年奖", "awardDate", "2019"));

		MyResumeActivity a = Robolectric.buildActivity(MyResumeActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.list_view);
		// Seven items: one per entry across six sections, since education has two entries.
		waitFor("the résumé", () -> lv.getAdapter().getCount() == 7);
		String[] titles = new String[7];
		for (int i = 0; i < 7; i++) {
			titles[i] = ((MyResumeActivity.ItemEntity) lv.getAdapter().getItem(i)).getMhTitle();
		}
		assertArrayEquals(new String[] { "个人信息", "教育经历", "教育经历", "工作经验", "专著论文", "专利", "奖项" }, titles);
		View info = ((MyResumeActivity.ItemEntity) lv.getAdapter().getItem(0)).getLlContent();
		// one's own résumé shows one's own phone even when it is not public
		assertEquals(u.mobile, ((TextView) info.findViewById(R.id.tv_phone)).getText().toString());

		shadowOf(lv).populateItems();
		// Child 2 is the second education entry; it starts folded, with its section title and
		// content both hidden.
		View second = lv.getChildAt(2);
		assertEquals(View.GONE, second.findViewById(R.id.rl_title).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.ll_content).getVisibility());
		// The click unfolds the entry, and populating again reads the re-bound child rather than
		// the stale view.
		second.findViewById(R.id.cb_select).performClick();
		shadowOf(lv).populateItems();
		assertEquals(View.VISIBLE, lv.getChildAt(2).findViewById(R.id.ll_content).getVisibility());
		assertEquals("复旦大学", ((TextView) lv.getChildAt(2).findViewById(R.id.tv_school)).getText().toString());

		View paper = ((MyResumeActivity.ItemEntity) lv.getAdapter().getItem(4)).getLlContent();
		// The paper was stored with scieiref "1", and the row must read SCI.
		assertEquals("SCI", ((TextView) paper.findViewById(R.id.tv_scieiref)).getText().toString());
		paper.findViewById(R.id.iv_fujian_load).performClick();
		waitFor("下载成功", () -> "下载成功".equals(toast()));
		File file = new File(app().FILE_SAVE_PATH + "download/论图论.pdf");
		assertTrue(file.exists());
		// The saved file must equal the stored part's bytes exactly.
		assertArrayEquals(pdf.data, Files.readAllBytes(file.toPath()));
	}
}
