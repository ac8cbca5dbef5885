/*
 * Covers registration opened from the login screen's 注册 link. Requesting an SMS code shows a
 * countdown on the code button. A valid form creates the account on the stub server, stores its
 * code and session in the app, and closes both the register and login screens. Validation is
 * checked one click at a time, and each click shows the first failing message in this order:
 * phone, code, password, confirmation, match. Time is moved forward on the main looper, so the
 * 90-second countdown ends at once instead of being waited out.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.os.Looper;
import android.widget.Button;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.stubserver.Users;

/** J2: registering with an SMS code, from the login screen's 注册 link. */
public class RegisterActivityTest extends AccountTestBase {

	/**
	 * Opens the register screen as a user does: it builds the login screen, clicks its link, and
	 * opens the activity that click started.
	 */
	private RegisterActivity openFromLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_register).performClick();
		return open(RegisterActivity.class);
	}

	/**
	 * Types all four fields; empty strings clear them.
	 */
	private void fill(RegisterActivity r, String tel, String code, String pass, String pass2) {
		type(r, R.id.register_tel, tel);
		type(r, R.id.register_code, code);
		type(r, R.id.register_pass, pass);
		type(r, R.id.register_pass_two, pass2);
	}

	@Test
	public void registerWithTheSmsCodeLogsInAndOpensThePersonInfoStep() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_register).performClick();
		RegisterActivity r = open(RegisterActivity.class);
		type(r, R.id.register_tel, "13822220001");
		clickForToast(r, R.id.register_code_btn, "验证码已发送!");
		Button codeBtn = (Button) r.findViewById(R.id.register_code_btn);
		// The regex accepts 90 or 89, so the check holds whether or not the first one-second tick
		// has already run.
		assertTrue(codeBtn.getText().toString().matches("(90|89)秒后可重新发送"));
		assertFalse(codeBtn.isClickable());
		// Idling 91 seconds of looper time goes past the 90-second countdown, which gives the
		// button its retry text and makes it clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		assertEquals("重获验证码", codeBtn.getText().toString());
		assertTrue(codeBtn.isClickable());

		// smsCode reads the code the server sent to this number, so the form carries the real
		// code.
		fill(r, "13822220001", smsCode("13822220001"), "pass01", "pass01");
		clickForToast(r, R.id.register_btn, "注册成功！");
		assertTrue(r.isFinishing());
		// A successful registration also finishes the login screen that opened the register
		// screen.
		assertTrue(login.isFinishing());
		open(RegisterPersonInfoActivity.class);
		Users.User u = server.users.byLoginName("13822220001");
		assertEquals("pass01", u.password);
		assertEquals(u.code, app().getProperty("user.code"));
		assertEquals(u.sessionId, app().getProperty("user.sessionId"));
		assertTrue(app().isLogin());
		assertEquals(u.code, Common.getUid(app()));
		// Registration also sends the server-init broadcast.
		assertNotNull(broadcast("com.dravenex.kejigongshe.action.ACTION_INIT_SERVER"));
	}

	@Test
	public void eachMissingFieldBadPhoneMismatchAndWrongCodeHasItsMessage() {
		RegisterActivity r = openFromLogin();
		// Five digits are not a valid phone number, and both the code button and the register
		// button reject it.
		type(r, R.id.register_tel, "12345");
		clickForToast(r, R.id.register_code_btn, "请输入正确的手机号码！");
		clickForToast(r, R.id.register_btn, "请输入正确的手机号码！");
		// With every field cleared, the phone check fails first.
		fill(r, "", "", "", "");
		clickForToast(r, R.id.register_btn, "请输入手机号码！");
		type(r, R.id.register_tel, "13822220002");
		clickForToast(r, R.id.register_btn, "请输入验证码！");
		type(r, R.id.register_code, "000000");
		clickForToast(r, R.id.register_btn, "请输入密码！");
		type(r, R.id.register_pass, "pass02");
		clickForToast(r, R.id.register_btn, "请输入确认密码！");
		type(r, R.id.register_pass_two, "other");
		clickForToast(r, R.id.register_btn, "两次密码不一致！");

		// A real code is sent so that the wrong-code case reaches the server's check.
		clickForToast(r, R.id.register_code_btn, "验证码已发送!");
		String code = smsCode("13822220002");
		// Chooses whichever of 000000 and 111111 differs from the sent code, so the code is
		// certain to be wrong.
		fill(r, "13822220002", code.equals("000000") ? "111111" : "000000", "pass02", "pass02");
		clickForToast(r, R.id.register_btn, "验证码错误");
		// Without a network the correct code yields the connection error, and no account is
		// created.
		offline(() -> {
			type(r, R.id.register_code, code);
			clickForToast(r, R.id.register_btn, "网络连接异常！");
		});
		assertFalse(r.isFinishing());
		assertEquals(null, server.users.byLoginName("13822220002"));

		newUser("13822220003", "pw", "王五");
		type(r, R.id.register_tel, "13822220003");
		((Button) r.findViewById(R.id.register_code_btn)).setClickable(true);
		clickForToast(r, R.id.register_code_btn, "该手机号已注册");
	}

	@Test
	public void theAgreementLinkOpensTheAgreementPage() {
		RegisterActivity r = openFromLogin();
		r.findViewById(R.id.register_agreement).performClick();
		UseAgreementActivity agreement = open(UseAgreementActivity.class);
		// The agreement page's text mentions passwords (密码).
		assertTrue(text(agreement, R.id.user_agreement).contains("密码"));
		agreement.findViewById(R.id.iv_head_left).performClick();
		assertTrue(agreement.isFinishing());
		// The 登录 link on the register screen just finishes it.
		r.findViewById(R.id.register_login).performClick();
		assertTrue(r.isFinishing());
	}
}
