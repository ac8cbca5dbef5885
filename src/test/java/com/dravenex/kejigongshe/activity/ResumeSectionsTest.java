/*
 * Tests the résumé sections, education, experience, award, paper and patent, through their list
 * screens and add/edit forms against the stub server's profile store. A list shows either its
 * empty hint, with the list hidden, or its rows. Tapping a row starts the form with that row's
 * Intent, and the form's save, header and delete actions write to the server and then finish the
 * form. Forms are also opened straight from an entry code alone. Before rows are counted again,
 * the tests either feed a form's result back to the list or reopen the list.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dravenex.kejigongshe.R;
import com.dravenex.stubserver.ProfileApi;
import com.dravenex.stubserver.Users;

/** The résumé sections: each list shows the entries or the empty hint; add, edit and delete reach the server. */
public class ResumeSectionsTest extends ProfileTestBase {

	/**
	 * Stored dates are compared with the current year, which the forms' date picks are expected to
	 * give.
	 */
	private static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

	private ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list_view);
	}

	/** Waits until the list shows n rows (0: the empty hint). */
	private void waitRows(Activity a, int n) {
		// A count of 0 means the list view is hidden. Otherwise it must be visible with exactly n
		// adapter items.
		waitFor(n + " rows", () -> n == 0 ? list(a).getVisibility() == View.GONE
				: list(a).getVisibility() == View.VISIBLE && list(a).getAdapter() != null && list(a).getAdapter().getCount() == n);
	}

	/** Opens row 0 of the list: the editor's Intent. */
	private Intent openRow(Activity a) {
		// Lays out the rows first so that the item click has a row at position 0; the click then
		// starts the editor, whose Intent is returned.
		shadowOf(list(a)).populateItems();
		shadowOf(list(a)).performItemClick(0);
		return next();
	}

	/** The views of a row whose text contains the given text. */
	private ArrayList<View> withText(View row, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case, so
		// the count tells how many views show a value.
		row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	/**
	 * Fails unless exactly one entry is stored, then returns it.
	 */
	private Map<String, Object> only(String section, Users.User u) {
		List<Map<String, Object>> all = profile().entries(section, u.code);
		assertEquals(1, all.size());
		return all.get(0);
	}

	/**
	 * Deletes an entry through the confirm dialog. The form must finish with RESULT_OK for
	 * whichever screen started it.
	 */
	private void delete(Activity form) {
		form.findViewById(R.id.btn_delete).performClick();
		clickInDialog(R.id.btn_pos);
		waitFor("deleted", form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
	}

	@Test
	public void educationAddEditDelete() throws Exception {
		Users.User u = login("教育");
		EducationListActivity list = open(EducationListActivity.class, null);
		// A new user has no educations, so the empty hint shows.
		waitRows(list, 0);
		assertEquals("暂时没有内容，快去添加教育背景吧", text(list, R.id.background_not_hint_text));
		list.findViewById(R.id.background_not_hint_button).performClick();
		Intent add = next();
		AddEducationActivity form = open(AddEducationActivity.class, add);
		fill(form, R.id.miivo_school, "清华大学");
		fill(form, R.id.miivo_major, "物理");
		pick(form, R.id.miiv_background);
		pick(form, R.id.miiv_schoolTime);
		form.findViewById(R.id.btn_save).performClick();
		waitFor("saved", form::isFinishing);
		Map<String, Object> e = only(ProfileApi.EDUCATIONS, u);
		assertEquals("清华大学", e.get("school"));
		assertEquals("本科", e.get("background"));
		// The school time is stored as one year, while the form shows it as a range: YEAR-YEAR.
		assertEquals(YEAR, e.get("schoolTime"));

		// Replays the add form's result to the list for the Intent that started it, after which
		// the list shows the new row.
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
		waitRows(list, 1);
		AddEducationActivity edit = open(AddEducationActivity.class, openRow(list));
		assertEquals(YEAR + "-" + YEAR, shown(edit, R.id.miiv_schoolTime));
		fill(edit, R.id.miivo_major, "天文");
		// On an edit form the header-right button saves as well.
		edit.findViewById(R.id.tv_head_right).performClick();
		waitFor("edited", edit::isFinishing);
		assertEquals("天文", only(ProfileApi.EDUCATIONS, u).get("major"));

		delete(open(AddEducationActivity.class, openRow(list)));
		assertTrue(profile().entries(ProfileApi.EDUCATIONS, u.code).isEmpty());
	}

	@Test
	public void experienceWithItsDescriptionEditor() throws Exception {
		Users.User u = login("经历");
		// A stored entry, so the list opens with one row and the form starts from saved values.
		profile().add(ProfileApi.EXPERIENCES, u.code, entry("company", "研究所", "position", "研究员", "inTime", "2010",
				"quitTime", "2015", "workExperience", "负责研发"));
		ExperienceListActivity list = open(ExperienceListActivity.class, null);
		waitRows(list, 1);
		AddExperienceActivity form = open(AddExperienceActivity.class, openRow(list));

		// leaving the description editor without saving keeps the description
		form.findViewById(R.id.miiv_workExperience).performClick();
		Intent editorIntent = next();
		assertEquals("负责研发", editorIntent.getStringExtra("content"));
		WorkExperienceEditActivity editor = open(WorkExperienceEditActivity.class, editorIntent);
		// Back in the description editor still returns a result to the form, and the form keeps
		// the text it already had.
		editor.onBackPressed();
		shadowOf(form).receiveResult(editorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("负责研发", shown(form, R.id.miiv_workExperience));

		form.findViewById(R.id.miiv_workExperience).performClick();
		editorIntent = next();
		editor = open(WorkExperienceEditActivity.class, editorIntent);
		((EditText) editor.findViewById(R.id.et_content)).setText("  负责研发和测试 ");
		editor.findViewById(R.id.tv_head_right).performClick();
		shadowOf(form).receiveResult(editorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		fill(form, R.id.miivo_dept, "一室");
		form.findViewById(R.id.btn_save).performClick();
		waitFor("saved", form::isFinishing);
		Map<String, Object> e = only(ProfileApi.EXPERIENCES, u);
		assertEquals("负责研发和测试", e.get("workExperience"));
		assertEquals("一室", e.get("dept"));
		// Fields left untouched keep their stored values through the edit.
		assertEquals("2010", e.get("inTime"));

		delete(open(AddExperienceActivity.class, openRow(list)));
		assertTrue(profile().entries(ProfileApi.EXPERIENCES, u.code).isEmpty());
	}

	@Test
	public void awardWithFieldTags() throws Exception {
		Users.User u = login("奖项");
		AwardListActivity list = open(AwardListActivity.class, null);
		waitRows(list, 0);
		list.findViewById(R.id.btn_add_one).performClick();
		AddAwardActivity form = open(AddAwardActivity.class, next());
		fill(form, R.id.miivo_awardName, "科技进步奖");
		fill(form, R.id.miivo_degree, "一等奖");
		fill(form, R.id.miivo_project, "新材料");
		fill(form, R.id.miivo_awardOrg, "科技部");
		pick(form, R.id.miiv_awardDate);
		// Each tag is typed into the content box and added with btn_ok; the server stores the tags
		// comma-joined in the order added.
		for (String tag : new String[] { "材料", "化学" }) {
			((EditText) form.findViewById(R.id.et_content)).setText(tag);
			form.findViewById(R.id.btn_ok).performClick();
		}
		form.findViewById(R.id.btn_save).performClick();
		waitFor("saved", form::isFinishing);
		Map<String, Object> e = only(ProfileApi.AWARDS, u);
		assertEquals("材料,化学", e.get("field"));
		assertEquals(YEAR, e.get("awardDate"));
		assertEquals(u.code, e.get("userCode"));

		// Closing and reopening the list makes it load the saved award.
		list.findViewById(R.id.iv_head_left).performClick();
		list = open(AwardListActivity.class, null);
		waitRows(list, 1);
		// the row shows the five values, none joined by a dash
		View row = list(list).getAdapter().getView(0, null, list(list));
		// Each of the five values appears in exactly one view of the row.
		for (String value : new String[] { "科技进步奖", YEAR, "一等奖", "科技部", "新材料" }) {
			assertEquals(value, 1, withText(row, value).size());
		}
		assertTrue(withText(row, "-").isEmpty());
		AddAwardActivity edit = open(AddAwardActivity.class, openRow(list));
		// Opening the entry restores both tags as children of the tag layout.
		assertEquals(2, ((android.view.ViewGroup) edit.findViewById(R.id.fl_tabs)).getChildCount());
		// a new date alone is a change: leaving asks first
		pick(edit, R.id.miiv_awardDate);
		edit.onBackPressed();
		// The negative button keeps the form open.
		clickInDialog(R.id.btn_neg);
		assertTrue(!edit.isFinishing());
		delete(edit);
		assertTrue(profile().entries(ProfileApi.AWARDS, u.code).isEmpty());
	}

	@Test
	public void paperStoresTheIndexKey() throws Exception {
		Users.User u = login("论文");
		PaperListActivity list = open(PaperListActivity.class, null);
		waitRows(list, 0);
		// The paper list adds through its header-right button.
		list.findViewById(R.id.iv_head_right).performClick();
		AddPaperActivity form = open(AddPaperActivity.class, next());
		fill(form, R.id.miivo_paper, "论超导");
		fill(form, R.id.miivo_author, "王五");
		fill(form, R.id.miivo_journalname, "物理学报");
		// The first index option shows 未索引 and is stored as "0".
		pick(form, R.id.miiv_scieiref);
		assertEquals("未索引", shown(form, R.id.miiv_scieiref));
		form.findViewById(R.id.tv_head_right).performClick();
		waitFor("saved", form::isFinishing);
		Map<String, Object> e = only(ProfileApi.PAPERS, u);
		assertEquals("0", e.get("scieiref"));
		assertEquals("物理学报", e.get("journalname"));

		list = open(PaperListActivity.class, null);
		waitRows(list, 1);
		delete(open(AddPaperActivity.class, openRow(list)));
		assertTrue(profile().entries(ProfileApi.PAPERS, u.code).isEmpty());
	}

	/** 编辑 on one's paper or patent page opens the editor with only the code (ChangedigPlugin's updateMyPInfo). */
	@Test
	public void paperAndPatentEditedFromTheirPage() throws Exception {
		Users.User u = login("页面");
		String paper = profile().add(ProfileApi.PAPERS, u.code, entry("paper", "论超导", "author", "王五", "scieiref", "1", "field", "物理"));
		// Only the code is passed: the form loads the entry itself, shows "1" as SCI, and shows
		// delete because the entry exists.
		AddPaperActivity form = open(AddPaperActivity.class, new Intent().putExtra("code", paper));
		waitFor("paper loaded", () -> "SCI".equals(shown(form, R.id.miiv_scieiref)));
		assertEquals(View.VISIBLE, form.findViewById(R.id.btn_delete).getVisibility());
		fill(form, R.id.miivo_author, "王五、赵六");
		form.findViewById(R.id.btn_save).performClick();
		waitFor("saved", form::isFinishing);
		Map<String, Object> e = only(ProfileApi.PAPERS, u);
		// Saving the loaded form keeps the fields it did not change.
		assertEquals("论超导 王五、赵六 1 物理", e.get("paper") + " " + e.get("author") + " " + e.get("scieiref") + " " + e.get("field"));
		// saving the paper deleted meanwhile: the server's refusal is shown and the form stays
		AddPaperActivity stale = open(AddPaperActivity.class, new Intent().putExtra("code", paper));
		AddPaperActivity deleting = open(AddPaperActivity.class, new Intent().putExtra("code", paper));
		waitFor("both loaded", () -> "SCI".equals(shown(stale, R.id.miiv_scieiref)) && "SCI".equals(shown(deleting, R.id.miiv_scieiref)));
		delete(deleting);
		stale.findViewById(R.id.btn_save).performClick();
		waitFor("refused", () -> "记录不存在".equals(toast()));
		assertTrue(!stale.isFinishing());

		// Patent type "1" shows as 实用新型.
		String patent = profile().add(ProfileApi.PATENTS, u.code, entry("title", "一种电池", "type", "1", "status", "0", "owner", "赵六"));
		AddPatentActivity patentForm = open(AddPatentActivity.class, new Intent().putExtra("code", patent));
		waitFor("patent loaded", () -> "实用新型".equals(shown(patentForm, R.id.miiv_type)));
		delete(patentForm);
		assertTrue(profile().entries(ProfileApi.PATENTS, u.code).isEmpty());

		// a code the server no longer holds: its message, and the form stays a new entry
		AddPaperActivity gone = open(AddPaperActivity.class, new Intent().putExtra("code", patent));
		waitFor("message", () -> "项目已过期！".equals(toast()));
		assertEquals(View.GONE, gone.findViewById(R.id.btn_delete).getVisibility());
	}

	@Test
	public void patentWithAbstractEditor() throws Exception {
		Users.User u = login("专利");
		profile().add(ProfileApi.PATENTS, u.code, entry("title", "一种电池", "type", "1", "status", "0", "owner", "赵六",
				"patentAbstract", "电池摘要"));
		PatentListActivity list = open(PatentListActivity.class, null);
		waitRows(list, 1);
		AddPatentActivity form = open(AddPatentActivity.class, openRow(list));
		assertEquals("实用新型", shown(form, R.id.miiv_type));

		// leaving the abstract editor without saving keeps the abstract (the editor sends the original text back)
		form.findViewById(R.id.miiv_patentAbstract).performClick();
		Intent editorIntent = next();
		PatentAbstractEditActivity editor = open(PatentAbstractEditActivity.class, editorIntent);
		editor.findViewById(R.id.tv_head_left).performClick();
		// The editor's result code and Intent are handed back exactly as it set them.
		shadowOf(form).receiveResult(editorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("电池摘要", shown(form, R.id.miiv_patentAbstract));

		// Picking a status changes only the status; the stored type stays "1".
		pick(form, R.id.miiv_status);
		fill(form, R.id.miivo_owner, "赵六、钱七");
		form.findViewById(R.id.btn_save).performClick();
		waitFor("saved", form::isFinishing);
		Map<String, Object> e = only(ProfileApi.PATENTS, u);
		assertEquals("赵六、钱七", e.get("owner"));
		assertEquals("电池摘要", e.get("patentAbstract"));
		assertEquals("1", e.get("type"));

		// Opened before the delete, so this form still holds the removed entry.
		AddPatentActivity stale = open(AddPatentActivity.class, openRow(list));
		delete(open(AddPatentActivity.class, openRow(list)));
		assertTrue(profile().entries(ProfileApi.PATENTS, u.code).isEmpty());
		// saving the patent deleted meanwhile: the server's refusal is shown and the form stays
		stale.findViewById(R.id.btn_save).performClick();
		waitFor("refused", () -> "记录不存在".equals(toast()));
		assertTrue(!stale.isFinishing());
	}

	@Test
	public void requiredFieldsLimitsTagsAndUnsavedChanges() throws Exception {
		Users.User u = login("校验");
		AddEducationActivity form = open(AddEducationActivity.class, null);
		form.findViewById(R.id.btn_save).performClick();
		assertEquals("学校不能为空", toast());
		// Fifty-one characters, one over the 50-character limit.
		fill(form, R.id.miivo_school, "北".repeat(51));
		form.findViewById(R.id.btn_save).performClick();
		assertEquals("学校不能超过50个字符", toast());
		fill(form, R.id.miivo_school, "北京大学");
		form.findViewById(R.id.btn_save).performClick();
		assertEquals("专业不能为空", toast());
		fill(form, R.id.miivo_major, "化学");
		form.findViewById(R.id.btn_save).performClick();
		// Either background (学历) or degree (学位) is needed; picking only the degree passes this
		// check.
		assertEquals("学历、学位二者至少填写一个！", toast());
		pick(form, R.id.miiv_degree);
		form.findViewById(R.id.btn_save).performClick();
		assertEquals("在校时间必填", toast());
		// leaving with changes asks first; 继续编辑 keeps the form
		form.onBackPressed();
		// The negative button (继续编辑) keeps the form; the positive button then leaves it.
		clickInDialog(R.id.btn_neg);
		assertTrue(!form.isFinishing());
		form.onBackPressed();
		clickInDialog(R.id.btn_pos);
		assertTrue(form.isFinishing());

		AddPaperActivity paper = open(AddPaperActivity.class, null);
		// An empty field tag is rejected before any other check.
		paper.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入领域！", toast());
		((EditText) paper.findViewById(R.id.et_content)).setText("一二三四五六七八九十一");
		paper.findViewById(R.id.btn_ok).performClick();
		assertEquals("领域不能超过10字符", toast());
		fill(paper, R.id.miivo_paper, "题目");
		fill(paper, R.id.miivo_author, "作者");
		paper.findViewById(R.id.btn_save).performClick();
		assertEquals("索引不能为空", toast());

		AddPatentActivity patent = open(AddPatentActivity.class, null);
		fill(patent, R.id.miivo_title, "标题");
		// After the title, the patent type is the next required field.
		patent.findViewById(R.id.btn_save).performClick();
		assertEquals("专利类型不能为空", toast());
		// None of the failed saves stored a patent.
		assertTrue(profile().entries(ProfileApi.PATENTS, u.code).isEmpty());
	}
}
