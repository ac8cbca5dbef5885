/*
 * Checks changing the password through the settings screen. A valid change must update both the
 * stub server's user record and the locally saved password. Each invalid input is refused with its
 * own toast while the server keeps the old password. The refusals are triggered one at a time,
 * each fill passing the checks before the one it targets.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.tools.SharedPreferencesUtils;
import com.dravenex.stubserver.Users;

/** J7: changing the password from Settings. */
public class SettingPasswordActivityTest extends AccountTestBase {

	/**
	 * Types the old password, the new password and its confirmation into the screen's three
	 * fields.
	 */
	private void fill(SettingPasswordActivity s, String old, String pass, String pass2) {
		type(s, R.id.setting_yu_password, old);
		type(s, R.id.setting_new_password, pass);
		type(s, R.id.setting_new_ok_password, pass2);
	}

	@Test
	public void theNewPasswordIsSetOnTheServerAndStored() throws Exception {
		Users.User u = newUser("13866660001", "old111", "冯二");
		signIn("13866660001", "old111");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.miiv_change_password).performClick();
		SettingPasswordActivity s = open(SettingPasswordActivity.class);
		fill(s, "old111", "new222", "new222");
		clickForToast(s, R.id.setting_submit_password, "新密码设置成功");
		// u is the stub server's own record, so its new value shows that the change reached the
		// server.
		assertEquals("new222", u.password);
		assertEquals("new222", SharedPreferencesUtils.initSharedPreferences(app()).get("password", ""));
		// After a success all three fields are emptied; the joined text is "" only when each field
		// is empty.
		assertEquals("", text(s, R.id.setting_yu_password) + text(s, R.id.setting_new_password) + text(s, R.id.setting_new_ok_password));
	}

	@Test
	public void emptyFieldsMismatchAndAWrongOldPasswordAreRefused() throws Exception {
		Users.User u = newUser("13866660002", "old111", "陈三");
		signIn("13866660002", "old111");
		// The screen is built directly here, without going through settings.
		SettingPasswordActivity s = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
		// Nothing has been typed yet, so the empty old password is the first refusal.
		clickForToast(s, R.id.setting_submit_password, "原密码不能为空！");
		fill(s, "old111", "", "");
		clickForToast(s, R.id.setting_submit_password, "新密码不能为空！");
		fill(s, "old111", "new222", "new333");
		clickForToast(s, R.id.setting_submit_password, "确认密码和新密码不一致！");
		// Matching new passwords with a wrong old one pass every local check and are refused only
		// by the server.
		fill(s, "wrong", "new222", "new222");
		clickForToast(s, R.id.setting_submit_password, "原密码错误");
		assertEquals("old111", u.password);
	}
}
