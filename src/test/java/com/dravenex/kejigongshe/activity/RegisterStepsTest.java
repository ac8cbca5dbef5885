/*
 * Walks a new, signed-in account through the profile screens that follow registration: person
 * info, education, experience, paper, patent and award. Each 下一步 saves its form to the stub server
 * and starts the next step. The helper builds that step from the captured Intent, so the test
 * holds every step activity at once and can check that they all finish together after the last
 * save. The paper step is skipped with its header button. The second test checks each step's
 * required-field and length messages and what leaving a step does.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;

import com.dravenex.kejigongshe.R;
import com.dravenex.stubserver.ProfileApi;
import com.dravenex.stubserver.Users;

/** J3: the registration profile steps after a new account (person info, education ... awards). */
public class RegisterStepsTest extends AccountTestBase {

	/** Clicks 下一步 and waits for the step it opens. */
	private <T extends Activity> T next(Activity a, Class<T> step) {
		// The next step starts only after the save returns, so the captured Intent is waited for.
		a.findViewById(R.id.btn_next).performClick();
		Intent[] started = new Intent[1];
		// The lambda both polls next() and keeps its result, so the Intent that ends the wait is
		// the one used to build the step.
		waitFor(step.getSimpleName(), () -> (started[0] = next()) != null);
		return Robolectric.buildActivity(step, started[0]).setup().get();
	}

	/** Edits a row's text in its editor screen (started for result) and brings the text back. */
	private void edit(Activity a, int id, Class<? extends Activity> editor, String text) {
		// The row click starts the editor for a result, and its Intent is kept for the reply.
		a.findViewById(id).performClick();
		Intent intent = next();
		Activity e = Robolectric.buildActivity(editor, intent).setup().get();
		type(e, R.id.et_content, text);
		// The editor's header-right button saves: the editor finishes and sets its result.
		e.findViewById(R.id.tv_head_right).performClick();
		assertTrue(e.isFinishing());
		// Hands the editor's result back to the step as a finished request for the same Intent,
		// which is how the step gets the edited text.
		shadowOf(a).receiveResult(intent, Activity.RESULT_OK, shadowOf(e).getResultIntent());
	}

	/**
	 * Fails unless the section holds exactly one entry for the user, then returns that entry.
	 */
	private Map<String, Object> saved(Users.User u, String section) {
		List<Map<String, Object>> list = ProfileApi.of(server).entries(section, u.code);
		assertEquals(1, list.size());
		return list.get(0);
	}

	@Test
	public void eachStepSavesOrIsSkippedAndTheLastClosesThemAllAndLogsIn() throws Exception {
		// The account starts with its phone number as its name, so the saved name below shows the
		// step changed it.
		Users.User u = newUser("13833330001", "pw1", "13833330001");
		signIn("13833330001", "pw1");
		RegisterPersonInfoActivity info = Robolectric.buildActivity(RegisterPersonInfoActivity.class).setup().get();
		fill(info, R.id.miivo_name, "赵六");
		pick(info, R.id.miiv_sex);
		pick(info, R.id.miiv_brithday);
		pick(info, R.id.miiv_address);
		// The first pick options are 男 for sex and this district for the address.
		assertEquals("男", shown(info, R.id.miiv_sex));
		assertEquals("北京市 海淀区", shown(info, R.id.miiv_address));
		RegisterEducationActivity edu = next(info, RegisterEducationActivity.class);
		// The person-info save has already reached the server when the next step appears: sex is
		// stored as "1", and the address as the district code 110108.
		assertEquals("赵六", u.name);
		assertEquals("1", u.info.get("sex"));
		assertEquals(shown(info, R.id.miiv_brithday), u.info.get("birthday"));
		assertEquals("110108", u.info.get("city"));

		fill(edu, R.id.miivo_school, "清华大学");
		fill(edu, R.id.miivo_major, "物理");
		pick(edu, R.id.miiv_background);
		pick(edu, R.id.miiv_schoolTime);
		RegisterExperienceActivity exp = next(edu, RegisterExperienceActivity.class);
		assertEquals("清华大学", saved(u, ProfileApi.EDUCATIONS).get("school"));
		// The background is stored as its shown text, not as a code.
		assertEquals("本科", saved(u, ProfileApi.EDUCATIONS).get("background"));

		fill(exp, R.id.miivo_company, "研究所");
		fill(exp, R.id.miivo_position, "研究员");
		pick(exp, R.id.miiv_workTime);
		edit(exp, R.id.miiv_workExperience, WorkExperienceEditActivity.class, "做实验");
		RegisterPaperActivity paper = next(exp, RegisterPaperActivity.class);
		assertEquals("做实验", saved(u, ProfileApi.EXPERIENCES).get("workExperience"));
		// Each saved entry carries its owner's user code.
		assertEquals(u.code, saved(u, ProfileApi.EXPERIENCES).get("userCode"));

		// The header-right button on the paper step skips it without saving; the empty papers
		// section below confirms this.
		paper.findViewById(R.id.tv_head_right).performClick();
		RegisterPatentActivity patent = open(RegisterPatentActivity.class);
		fill(patent, R.id.miivo_title, "一种装置");
		pick(patent, R.id.miiv_type);
		pick(patent, R.id.miiv_status);
		fill(patent, R.id.miivo_owner, "赵六");
		edit(patent, R.id.miiv_patentAbstract, PatentAbstractEditActivity.class, "摘要");
		// A field tag is typed into the shared content box and added with btn_ok; it is stored as
		// the patent's field.
		type(patent, R.id.et_content, "光学");
		patent.findViewById(R.id.btn_ok).performClick();
		RegisterAwardActivity award = next(patent, RegisterAwardActivity.class);
		assertTrue(patent.isFinishing());
		Map<String, Object> p = saved(u, ProfileApi.PATENTS);
		// The first type and status options are stored as "0".
		assertEquals("0", p.get("type"));
		assertEquals("0", p.get("status"));
		assertEquals("摘要", p.get("patentAbstract"));
		assertEquals("光学", p.get("field"));
		assertTrue(ProfileApi.of(server).entries(ProfileApi.PAPERS, u.code).isEmpty());

		fill(award, R.id.miivo_awardName, "科技进步奖");
		fill(award, R.id.miivo_degree, "一等奖");
		fill(award, R.id.miivo_project, "装置研究");
		fill(award, R.id.miivo_awardOrg, "科技部");
		pick(award, R.id.miiv_awardDate);
		award.findViewById(R.id.btn_next).performClick();
		// Saving the award step finishes it and the first step; the middle steps must be finishing
		// too.
		waitFor("the steps close", () -> award.isFinishing() && info.isFinishing());
		assertTrue(edu.isFinishing() && exp.isFinishing() && paper.isFinishing());
		assertEquals(shown(award, R.id.miiv_awardDate), saved(u, ProfileApi.AWARDS).get("awardDate"));
		// The final step sends the login broadcast, and its user extra includes the account's
		// code.
		Intent login = broadcast("com.dravenex.kjgs.login");
		assertNotNull(login);
		assertTrue(login.getStringExtra("user").contains(u.code));
	}

	@Test
	public void requiredFieldsTagsAndLeavingHaveTheirMessages() throws Exception {
		newUser("13833330002", "pw2", "13833330002");
		signIn("13833330002", "pw2");
		RegisterPersonInfoActivity info = Robolectric.buildActivity(RegisterPersonInfoActivity.class).setup().get();
		// The name is checked first on the person-info step.
		clickForToast(info, R.id.btn_next, "请完善真实姓名");
		// Back on the first step only warns and keeps the screen open.
		info.onBackPressed();
		assertEquals("请继续完善信息！", toast());
		assertFalse(info.isFinishing());

		RegisterEducationActivity edu = Robolectric.buildActivity(RegisterEducationActivity.class).setup().get();
		clickForToast(edu, R.id.btn_next, "学校不能为空");
		fill(edu, R.id.miivo_school, "北京大学");
		clickForToast(edu, R.id.btn_next, "专业不能为空");
		// Fifty-one characters (ten-character runs five times, plus one), one over the
		// 50-character limit; the message ends with that limit.
		fill(edu, R.id.miivo_major, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
		edu.findViewById(R.id.btn_next).performClick();
		assertTrue(toast(), toast().endsWith("不能超过50个字符"));
		fill(edu, R.id.miivo_major, "化学");
		clickForToast(edu, R.id.btn_next, "在校时间必填");
		// Leaving the education step asks first; the positive button leaves.
		edu.onBackPressed();
		clickInDialog(R.id.btn_pos);
		assertTrue(edu.isFinishing());

		RegisterPaperActivity paper = Robolectric.buildActivity(RegisterPaperActivity.class).setup().get();
		clickForToast(paper, R.id.btn_ok, "请输入领域！");
		// Eleven characters, one over the field tag's 10-character limit.
		type(paper, R.id.et_content, "一二三四五六七八九十一");
		clickForToast(paper, R.id.btn_ok, "领域不能超过10字符");
		fill(paper, R.id.miivo_paper, "论文");
		fill(paper, R.id.miivo_author, "作者");
		// With title and author filled, the paper step still needs an index.
		clickForToast(paper, R.id.btn_next, "索引不能为空");

		RegisterAwardActivity award = Robolectric.buildActivity(RegisterAwardActivity.class).setup().get();
		clickForToast(award, R.id.btn_next, "奖项名称不能为空");
		// The award step's back button closes it without a dialog.
		award.findViewById(R.id.iv_head_left).performClick();
		assertTrue(award.isFinishing());
	}
}
