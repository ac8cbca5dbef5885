/*
 * Tests the bound-phone screens against the stub server. The first test goes from the change
 * screen to the binding screen, gets a code for a new number, confirms it, and checks the server's
 * user and the app's broadcast. The second walks the refusals in order.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.stubserver.Users;

/** J5 and J6: seeing the bound phone, then binding another one with an SMS code. */
public class BindingPhoneNumActivityTest extends AccountTestBase {

	@Test
	public void changeTheBoundPhoneWithTheCodeSentToTheNewOne() throws Exception {
		Users.User u = newUser("13855550001", "pw1", "周九");
		signIn("13855550001", "pw1");
		// Started directly with the bound number as its extra, which the screen shows in its
		// label.
		Intent intent = new Intent(app(), ChangeBindphoneActivity.class).putExtra("bindPhoneNum", u.mobile);
		ChangeBindphoneActivity change = Robolectric.buildActivity(ChangeBindphoneActivity.class, intent).setup().get();
		assertEquals("绑定手机号 : 13855550001", text(change, R.id.tv_bind_phone));
		// The change button finishes this screen and starts the binding screen, which open takes
		// from the app's queue.
		change.findViewById(R.id.btn_change_phone).performClick();
		assertTrue(change.isFinishing());
		BindingPhoneNumActivity bind = open(BindingPhoneNumActivity.class);

		type(bind, R.id.phone_num, "13855550002");
		bind.findViewById(R.id.get_phone_code).performClick();
		// A sent code shows the countdown and clear views and hides the get-code button.
		waitFor("the countdown", () -> bind.findViewById(R.id.show_phone_code).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, bind.findViewById(R.id.get_phone_code).getVisibility());
		assertEquals(View.VISIBLE, bind.findViewById(R.id.clear_show).getVisibility());
		// The code is read from the server, which kept the last one sent to that number.
		type(bind, R.id.code, smsCode("13855550002"));
		bind.findViewById(R.id.tv_head_right).performClick();
		waitFor("绑定成功！", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("绑定成功！", ((TextView) ok.findViewById(R.id.alert_title)).getText().toString());
		// The server's user object itself now has the new number.
		assertEquals("13855550002", u.mobile);
		ok.findViewById(R.id.ok).performClick();
		assertTrue(bind.isFinishing());
		assertEquals("13855550002", broadcast("com.dravenex.kjgs.binding_phone_num").getStringExtra("phone"));
	}

	@Test
	public void badPhoneMissingOrWrongCodeAndATakenPhoneAreRefused() throws Exception {
		Users.User u = newUser("13855550003", "pw3", "吴十");
		newUser("13855550004", "pw4", "郑一");
		signIn("13855550003", "pw3");
		BindingPhoneNumActivity bind = Robolectric.buildActivity(BindingPhoneNumActivity.class).setup().get();
		type(bind, R.id.phone_num, "139");
		clickForToast(bind, R.id.get_phone_code, "请输入正确的手机号！");
		type(bind, R.id.phone_num, "13855550004");
		// A number another user already has gets its own refusal.
		clickForToast(bind, R.id.get_phone_code, "该手机号已注册");
		type(bind, R.id.phone_num, "13855550005");
		clickForToast(bind, R.id.tv_head_right, "请输入正确的验证码！");
		bind.findViewById(R.id.get_phone_code).performClick();
		waitFor("the countdown", () -> bind.findViewById(R.id.show_phone_code).getVisibility() == View.VISIBLE);
		// Picks a code sure to differ from the sent one.
		type(bind, R.id.code, smsCode("13855550005").equals("000000") ? "111111" : "000000");
		clickForToast(bind, R.id.tv_head_right, "验证码错误");
		assertEquals("13855550003", u.mobile);
	}
}
