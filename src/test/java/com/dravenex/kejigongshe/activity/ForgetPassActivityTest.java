/*
 * Tests the forgotten-password screen opened from the login screen's link. A good run sends a
 * code, sets a new password and checks both the server and a fresh login. A bad run walks each
 * refusal in the order the screen checks them.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.view.View;
import android.widget.Button;

import com.dravenex.kejigongshe.R;
import com.dravenex.stubserver.Users;

/** J4: resetting a forgotten password with an SMS code, from the login screen. */
public class ForgetPassActivityTest extends AccountTestBase {

	private ForgetPassActivity openFromLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_forget_pass).performClick();
		// open fails unless the link asked for exactly this screen.
		return open(ForgetPassActivity.class);
	}

	private void fill(ForgetPassActivity f, String code, String pass, String pass2) {
		type(f, R.id.find_code, code);
		type(f, R.id.find_pass, pass);
		type(f, R.id.find_pass_two, pass2);
	}

	@Test
	public void theCodeLetsTheUserSetANewPasswordTheServerThenAccepts() throws Exception {
		Users.User u = newUser("13844440001", "old111", "钱七");
		ForgetPassActivity f = openFromLogin();
		type(f, R.id.find_phone, "13844440001");
		clickForToast(f, R.id.find_code_btn, "验证码已发送!");
		assertEquals(View.VISIBLE, f.findViewById(R.id.forget_pass_text).getVisibility());
		Button codeBtn = (Button) f.findViewById(R.id.find_code_btn);
		// After sending, the button shows a countdown and stops taking clicks.
		assertTrue(codeBtn.getText().toString().endsWith("秒可发送"));
		assertFalse(codeBtn.isClickable());

		fill(f, smsCode("13844440001"), "new222", "new222");
		clickForToast(f, R.id.find_btn, "修改成功！");
		assertTrue(f.isFinishing());
		assertEquals("new222", u.password);
		// Logs in through the app's own API: errno 0 with the new password, 1 with the old one.
		assertEquals("0", app().login(app(), "13844440001", "new222").getErrno());
		assertEquals("1", app().login(app(), "13844440001", "old111").getErrno());
	}

	@Test
	public void badPhoneEmptyFieldsMismatchShortPasswordAndWrongCodeHaveTheirMessages() {
		newUser("13844440002", "old111", "孙八");
		ForgetPassActivity f = openFromLogin();
		type(f, R.id.find_phone, "1384444");
		clickForToast(f, R.id.find_code_btn, "请输入正确的手机号码！");
		// The confirm button also checks the phone format first.
		clickForToast(f, R.id.find_btn, "请输入正确的手机号码！");
		type(f, R.id.find_phone, "");
		clickForToast(f, R.id.find_btn, "请输入手机号码！");
		type(f, R.id.find_phone, "13844440002");
		clickForToast(f, R.id.find_btn, "请输入验证码！");
		fill(f, "123456", "", "");
		clickForToast(f, R.id.find_btn, "请输入新密码！");
		fill(f, "123456", "abcdef", "abcdeg");
		clickForToast(f, R.id.find_btn, "两次密码不一致！");
		fill(f, "123456", "abc", "abc");
		// Matching passwords of three characters fail the length check, while six characters pass
		// it below.
		clickForToast(f, R.id.find_btn, "密码长度不符合！");

		clickForToast(f, R.id.find_code_btn, "验证码已发送!");
		String code = smsCode("13844440002");
		// Picks a code sure to differ from the sent one, so only the code is wrong.
		fill(f, code.equals("000000") ? "111111" : "000000", "abcdef", "abcdef");
		clickForToast(f, R.id.find_btn, "验证码错误");
		assertEquals("old111", server.users.byLoginName("13844440002").password);

		type(f, R.id.find_phone, "13844449999");
		((Button) f.findViewById(R.id.find_code_btn)).setClickable(true);
		clickForToast(f, R.id.find_code_btn, "该手机号未注册");
	}
}
