/*
 * Drives feedback end to end against the stub server. A new user signs in, Settings' feedback row
 * opens IdeaFeedbackActivity, and an empty submit is refused with a toast. A padded opinion is
 * then submitted, and the newest stored feedback is checked for trimmed text, the user's code in
 * both user fields, client type "2" and a send time.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.dravenex.kejigongshe.R;
import com.dravenex.stubserver.AccountApi;
import com.dravenex.stubserver.Users;

/** J11: sending feedback from Settings. */
public class IdeaFeedbackActivityTest extends AccountTestBase {

	@Test
	public void feedbackIsStoredWithTheUserAndTime() throws Exception {
		Users.User u = newUser("13888880001", "pw1", "蒋六");
		signIn("13888880001", "pw1");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.miiv_feedback).performClick();
		IdeaFeedbackActivity f = open(IdeaFeedbackActivity.class);
		// 提交 sits right of the back button, not over it.
		assertTrue(f.findViewById(R.id.tv_head_right).getLeft() > f.findViewById(R.id.iv_head_left).getRight());
		clickForToast(f, R.id.tv_head_right, "请填写您的意见！");

		// Taken before typing, so the stored feedTime can be bracketed between this and the time
		// after the submit.
		long before = System.currentTimeMillis();
		// The spaces are typed on purpose: the stored opinion is expected without them, so the
		// activity must trim before sending.
		type(f, R.id.idea_content, "  希望增加夜间模式  ");
		clickForToast(f, R.id.tv_head_right, "意见反馈成功");
		assertTrue(f.isFinishing());
		// Reads the newest entry, so feedback stored earlier on the same server does not disturb
		// the check.
		Map<String, Object> item = AccountApi.of(server).feedback.get(AccountApi.of(server).feedback.size() - 1);
		assertEquals("希望增加夜间模式", item.get("opinion"));
		assertEquals(u.code, item.get("userCode"));
		assertEquals(u.code, item.get("sessionUser"));
		assertEquals("2", item.get("clientType"));
		long time = Long.parseLong((String) item.get("feedTime"));
		assertTrue(time >= before && time <= System.currentTimeMillis());
	}
}
