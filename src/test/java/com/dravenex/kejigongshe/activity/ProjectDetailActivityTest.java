/*
 * Tests the detail screens, each a RefreshListView with the detail drawn in a header and similar
 * items as rows. ProjectDetailActivity shows the project, its similar items, an attachment
 * download, a follow, and links to the sharer's home page and the project map. Further tests cover
 * an unknown project, an unreachable server, and load-more for projects and patents. The last test
 * checks that paper and patent details list similar items of their own type only.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.entity.Recommend;
import com.dravenex.kejigongshe.ui.ProDetailContentFujianView;
import com.dravenex.kejigongshe.ui.RefreshListView;
import com.dravenex.stubserver.ProfileApi;
import com.dravenex.stubserver.Users;

/** A project's detail (project/queryDetailApp), its similar items, attachment, follow; paper and patent detail. */
public class ProjectDetailActivityTest extends ProjectTestBase {

	/**
	 * code and userCode pick the project and its sharer; userImg is passed empty.
	 */
	private ProjectDetailActivity open(String code, String userCode) {
		return open(ProjectDetailActivity.class, new Intent().putExtra("code", code).putExtra("userCode", userCode)
				.putExtra("userImg", ""));
	}

	/** The list header the detail is drawn in (1: the first after the list's own). */
	private View header(ListView list, int index) {
		// Builds a fresh view from the header adapter: index 0 is the list's own header, 1 the
		// detail.
		return ((HeaderViewListAdapter) list.getAdapter()).getView(index, null, list);
	}

	@Test
	public void showsAProjectWithSimilarOnes() throws Exception {
		Users.User me = login("读者");
		Users.User a = user("作者");
		Map<String, Object> p = project("智能温室", "节能环保", "物联网");
		p.put("concernedProb", "成本");
		String code = projects().share(a.code, p);
		// Of the three other items, 温室大棚 and 物联网网关 share a term with the project, even though
		// another user shared the latter; 无关项目 shares none, which leaves two similar rows.
		String greenhouse = share(a, "温室大棚", "节能环保");
		share(user("别人"), "物联网网关", "电子信息", "物联网");
		share(a, "无关项目", "生物医药");
		byte[] data = "说明书的内容".getBytes("UTF-8");
		projects().attach(code, "说明书.pdf", data);

		ProjectDetailActivity detail = open(code, a.code);
		RefreshListView list = (RefreshListView) detail.findViewById(R.id.prlv_project_bbs);
		waitFor("similar items", () -> rows(list) == 2);
		View head = header(list, 1);
		assertEquals("智能温室", text(head, R.id.tv_title));
		assertEquals("作者", text(head, R.id.tv_user_name));
		assertTrue(text(head, R.id.tv_share_time).startsWith("分享时间："));
		// A freshly shared project reads 1 after this open.
		assertEquals("1", text(head, R.id.tv_read_count));
		LinearLayout content = (LinearLayout) head.findViewById(R.id.pro_detail_content);
		// Seven content rows, with the attachment view last at index 6.
		assertEquals(7, content.getChildCount());
		assertEquals("温室大棚", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
		assertEquals("物联网网关", ((TextView) row(list, 1).findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_delete_item).getVisibility());

		clickRow(list, 0);
		Intent similar = next();
		assertEquals(ProjectDetailActivity.class.getName(), similar.getComponent().getClassName());
		assertEquals(greenhouse, similar.getStringExtra("code"));
		// A similar row opens another detail, carrying that item's code and its sharer's code.
		assertEquals(a.code, similar.getStringExtra("userCode"));

		((ProDetailContentFujianView) content.getChildAt(6)).ivFujianLoad.performClick();
		waitFor("downloaded", () -> "下载成功".equals(toast()));
		File saved = new File(app().FILE_SAVE_PATH + "download/说明书.pdf");
		// The saved file holds exactly the attached bytes, decoded as UTF-8.
		assertEquals("说明书的内容", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

		// Called directly rather than through the UI; the follow must be stored with focusCode
		// equal to the project's code.
		detail.addProjectFocus();
		waitFor("followed", () -> !projects().follows(me.code).isEmpty());
		assertEquals(code, projects().follows(me.code).get(0).get("focusCode"));

		head.findViewById(R.id.xiv_user_img).performClick();
		Intent home = next();
		assertEquals(MyHomepageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(a.code, home.getStringExtra("userCode"));
		head.findViewById(R.id.btn_pro_map).performClick();
		Intent map = next();
		assertEquals(ProjectMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(code, map.getStringExtra("projectCode"));
		head.findViewById(R.id.rl_pro_content_show_toggle).performClick();
		// The toggle hides the whole content block.
		assertEquals(View.GONE, content.getVisibility());
	}

	@Test
	public void anExpiredProjectCloses() throws Exception {
		login("读者");
		// A code with no project gets the 项目已过期！ dialog, and its OK closes the screen.
		ProjectDetailActivity detail = open("9999999", "");
		waitFor("message", () -> ShadowDialog.getLatestDialog() != null
				&& "项目已过期！".equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.alert_title).getRootView(), R.id.alert_title)));
		clickInDialog(R.id.ok);
		assertTrue(detail.isFinishing());
	}

	/** The server can't be reached: the detail's loading dialog goes away. */
	@Test
	public void anUnreachableServerLeavesNoLoadingDialog() throws Exception {
		login("读者");
		offline(() -> {
			// Even when the request fails outright, the loading dialog must be dismissed.
			ProjectDetailActivity detail = open("9999999", "");
			waitFor("the dialog dismissed", () -> !detail.loading.isShowing());
		});
	}

	/** Load-more of the similar list asks for page 2 (the first page is not fetched again). */
	@Test
	public void similarItemsPage() throws Exception {
		login("读者");
		Users.User a = user("作者");
		String code = share(a, "母项目", "化学");
		// Eleven similar items with 10 per page leave exactly one for page 2; the parent project
		// itself is not listed.
		for (int i = 1; i <= 11; i++) {
			share(a, "相似" + i, "化学");
		}
		ProjectDetailActivity detail = open(code, a.code);
		RefreshListView list = (RefreshListView) detail.findViewById(R.id.prlv_project_bbs);
		waitFor("page 1", () -> rows(list) == 10);
		scrollToEnd(list);
		// Exactly 11 rows after load-more, so page 1 was not appended a second time.
		waitFor("page 2", () -> rows(list) == 11);
	}

	/** A résumé entry of the user on the server (ProfileApi's section): key, value, key, value ... */
	private String entry(String section, Users.User u, String... kv) {
		// Stores the entry under the given section for the user and returns its code.
		return ProfileApi.of(server).add(section, u.code, ProfileTestBase.entry(kv));
	}

	/** The patent screen's similar list pages too: load-more asks for page 2. */
	@Test
	public void similarPatentsPage() throws Exception {
		login("读者");
		Users.User a = user("作者");
		Recommend r = new Recommend();
		// The patent screen gets a Recommend that holds only the patent's code.
		r.setCode(entry(ProfileApi.PATENTS, a, "title", "母专利", "field", "高分子"));
		for (int i = 1; i <= 11; i++) {
			entry(ProfileApi.PATENTS, a, "title", "相似" + i, "field", "高分子");
		}
		PatentDetailActivity detail = open(PatentDetailActivity.class, new Intent().putExtra("recommend", r));
		RefreshListView list = (RefreshListView) detail.findViewById(R.id.prlv_project_bbs);
		waitFor("page 1", () -> rows(list) == 10);
		scrollToEnd(list);
		waitFor("page 2", () -> rows(list) == 11);
	}

	/** A paper's and a patent's detail; 相似推荐 lists items of the screen's own type, and a row opens that item. */
	@Test
	public void showsPapersAndPatents() throws Exception {
		login("读者");
		Users.User a = user("作者");
		String paperCode = entry(ProfileApi.PAPERS, a, "paper", "深度学习综述", "author", "作者", "journalname", "计算机学报",
				"field", "计算机科学,人工智能");
		// Shares 计算机科学 with the paper, so it is the single similar paper; the project 神经网络芯片 in
		// the same field is left out.
		entry(ProfileApi.PAPERS, user("别人"), "paper", "卷积网络研究", "field", "计算机科学");
		String patentCode = entry(ProfileApi.PATENTS, a, "title", "一种温室控制方法", "type", "发明", "owner", "作者",
				"field", "新能源");
		entry(ProfileApi.PATENTS, a, "title", "一种光伏逆变器", "field", "新能源");
		share(a, "神经网络芯片", "计算机科学");
		share(a, "光伏电站", "新能源");

		Recommend r = new Recommend();
		r.setTypeCode(1);
		r.setCode(paperCode);
		PaperDetailActivity paperDetail = open(PaperDetailActivity.class, new Intent().putExtra("recommend", r));
		RefreshListView list = (RefreshListView) paperDetail.findViewById(R.id.prlv_project_bbs);
		View head = header(list, 1);
		waitFor("paper", () -> text(head, R.id.tv_title).equals("深度学习综述"));
		// Three content rows here, against one for the similar paper, which was stored with fewer
		// fields.
		assertEquals(3, ((LinearLayout) head.findViewById(R.id.pro_detail_content)).getChildCount());
		// 相似推荐: the server's similar papers, asked on open; a row opens that paper
		waitFor("similar to the paper", () -> rows(list) == 1);
		assertEquals("卷积网络研究", text(row(list, 0), R.id.tv_title));
		clickRow(list, 0);
		Intent similar = next();
		assertEquals(PaperDetailActivity.class.getName(), similar.getComponent().getClassName());
		// The row's intent is opened as it is, so it must carry enough to load that paper.
		PaperDetailActivity similarPaper = open(PaperDetailActivity.class, similar);
		View similarHead = header((ListView) similarPaper.findViewById(R.id.prlv_project_bbs), 1);
		waitFor("similar paper", () -> text(similarHead, R.id.tv_title).equals("卷积网络研究"));
		assertEquals(1, ((LinearLayout) similarHead.findViewById(R.id.pro_detail_content)).getChildCount());

		// The same Recommend is reused, switched to the patent's type and code.
		r.setTypeCode(2);
		r.setCode(patentCode);
		PatentDetailActivity patentDetail = open(PatentDetailActivity.class, new Intent().putExtra("recommend", r));
		RefreshListView patentList = (RefreshListView) patentDetail.findViewById(R.id.prlv_project_bbs);
		View patentHead = header(patentList, 1);
		waitFor("patent", () -> text(patentHead, R.id.tv_title).equals("一种温室控制方法"));
		assertEquals(3, ((LinearLayout) patentHead.findViewById(R.id.pro_detail_content)).getChildCount());
		// Only the other patent appears: the project 光伏电站 shares 新能源 but is not a patent.
		waitFor("similar to the patent", () -> rows(patentList) == 1);
		assertEquals("一种光伏逆变器", text(row(patentList, 0), R.id.tv_title));
		clickRow(patentList, 0);
		PatentDetailActivity similarPatent = open(PatentDetailActivity.class, next());
		View similarPatentHead = header((ListView) similarPatent.findViewById(R.id.prlv_project_bbs), 1);
		waitFor("similar patent", () -> text(similarPatentHead, R.id.tv_title).equals("一种光伏逆变器"));
	}
}
