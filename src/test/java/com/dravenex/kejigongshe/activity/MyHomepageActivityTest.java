/*
 * Tests MyHomepageActivity's section list, whose adapter holds a header row and then one item per
 * section or entry. On one's own page, every section appears, even an empty one. A pencil opens an
 * editor, and a RESULT_OK from it reloads the list. On another user's page, only filled sections
 * appear, private fields read 未公开, and a footer sends a friend request. Opened from a friend
 * request, the page offers agree and then a chat.
 */
package com.dravenex.kejigongshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.activity.ChatMainActivity;
import com.dravenex.stubserver.ChatSdkApi;
import com.dravenex.stubserver.ProfileApi;
import com.dravenex.stubserver.ProjectApi;
import com.dravenex.stubserver.StubServer;
import com.dravenex.stubserver.Users;

/** A user's home page (project/getUserAllInfo): one's own with the editors' pencils, or another's with the friend footer. */
public class MyHomepageActivityTest extends ProfileTestBase {

	/**
	 * Passes the intent to the built activity, so the extras choose whose page loads.
	 */
	private MyHomepageActivity open(Intent intent) {
		return Robolectric.buildActivity(MyHomepageActivity.class, intent).setup().get();
	}

	private ListAdapter rows(Activity a) {
		return ((android.widget.ListView) a.findViewById(R.id.list_view)).getAdapter();
	}

	/** The section titles, in order (the list header left out). */
	private String titles(Activity a) {
		StringBuilder sb = new StringBuilder();
		ListAdapter rows = rows(a);
		// Starts at 1 to skip the list header, so 8 adapter rows give 7 titles.
		for (int i = 1; i < rows.getCount(); i++) {
			sb.append(((MyHomepageActivity.ItemEntity) rows.getItem(i)).getMhTitle()).append(' ');
		}
		return sb.toString().trim();
	}

	private View content(Activity a, int position) {
		// Positions count sections, so section 0 is adapter item 1; for example, content(a, 6) is
		// item 7, the 项目 section.
		return ((MyHomepageActivity.ItemEntity) rows(a).getItem(position + 1)).getLlContent();
	}

	@Test
	public void ownPageHasEveryEditorAndDownloadsAPaper() throws Exception {
		Users.User u = login("主页");
		profile().add(ProfileApi.EDUCATIONS, u.code, entry("school", "南京大学", "major", "化学"));
		StubServer.Part doc = new StubServer.Part();
		doc.fileName = "a.doc";
		doc.data = "文档".getBytes(StandardCharsets.UTF_8);
		profile().add(ProfileApi.PAPERS, u.code, entry("paper", "催化", "attach", server.store(doc), "attach_name", "催化.doc"));
		ProjectApi.of(server).share(u.code, entry("name", "新型催化剂"));
		MyHomepageActivity a = open(new Intent(app(), MyHomepageActivity.class));
		// Eight rows are the header plus seven sections; 工作经历 and 专利 have no entries yet still
		// appear on one's own page.
		waitFor("the sections", () -> rows(a).getCount() == 8);
		assertEquals("个人信息 教育背景 工作经历 专著论文 专利 奖项 项目", titles(a));
		assertEquals("主页", text(a, R.id.tv_name));
		assertEquals("新型催化剂", ((TextView) content(a, 6).findViewById(R.id.tv_title)).getText().toString());
		content(a, 6).performClick();
		assertEquals(ProjectDetailActivity.class.getName(), next().getComponent().getClassName());

		// populateItems lays the rows out as child views so their pencils can be clicked; child 2
		// is the education row, after the header and personal info.
		shadowOf((android.widget.ListView) a.findViewById(R.id.list_view)).populateItems();
		View education = ((android.widget.ListView) a.findViewById(R.id.list_view)).getChildAt(2);
		assertEquals(View.VISIBLE, education.findViewById(R.id.iv_bianji).getVisibility());
		education.findViewById(R.id.iv_bianji).performClick();
		ShadowActivity.IntentForResult editor = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(EducationListActivity.class.getName(), editor.intent.getComponent().getClassName());
		// A second school is stored before the editor's result arrives, so the reload after
		// RESULT_OK counts 9 rows, with education taking two.
		profile().add(ProfileApi.EDUCATIONS, u.code, entry("school", "东南大学"));
		shadowOf(a).receiveResult(editor.intent, Activity.RESULT_OK, null);
		waitFor("the reload", () -> rows(a).getCount() == 9);

		// After the reload, education spans positions 1 and 2, which pushes 专著论文 from 3 to 4.
		content(a, 4).findViewById(R.id.iv_fujian_load).performClick();
		waitFor("下载成功", () -> "下载成功".equals(toast()));
		// The file is saved under download/ by its attach_name, not by the stored part's name.
		assertTrue(new File(app().FILE_SAVE_PATH + "download/催化.doc").exists());
	}

	@Test
	public void anotherUsersPageHidesWhatIsNotPublicAndAsksForFriendship() throws Exception {
		Users.User other = newUser("13900000001", "pw", "他人");
		// openEmail "1" makes the email visible to others; openMobile is not set, and the phone
		// shows 未公开.
		other.info.put("openEmail", "1");
		other.info.put("email", "ta@example.cn");
		profile().add(ProfileApi.AWARDS, other.code, entry("awardName", "金奖"));
		Users.User me = login("我");
		// the web page's getUserHomeInfo passes "code"
		MyHomepageActivity a = open(new Intent(app(), MyHomepageActivity.class).putExtra("code", other.code));
		// Another user's page lists only filled sections: header, 个人信息 and 奖项 make 3 rows.
		waitFor("the sections", () -> rows(a).getCount() == 3);
		assertEquals("个人信息 奖项", titles(a));
		View info = content(a, 0);
		assertEquals("未公开", ((TextView) info.findViewById(R.id.tv_phone)).getText().toString());
		assertEquals("ta@example.cn", ((TextView) info.findViewById(R.id.tv_email)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.iv_bianji_inhead).getVisibility());

		// The footer only shows once the page knows the two users' relation, hence the wait.
		waitFor("the footer", () -> a.findViewById(R.id.footer).getVisibility() == View.VISIBLE);
		assertEquals("加为好友", text(a, R.id.footer));
		a.findViewById(R.id.footer).performClick();
		waitFor("the toast", () -> "好友申请已发送.两秒后,返回上一页.".equals(toast()));
		// The chat server must hold a request to the other user from the signed-in one before the
		// page closes itself.
		assertTrue(ChatSdkApi.of(server).userApi.requestsTo(other.code).contains(me.code));
		waitFor("closing", a::isFinishing);
	}

	@Test
	public void openedFromAFriendRequestAnswersIt() throws Exception {
		Users.User other = newUser("13900000002", "pw", "申请人");
		login("被申请");
		Intent intent = new Intent(app(), MyHomepageActivity.class).putExtra("userCode", other.code)
				.putExtra("isgroup", "1").putExtra("isprocessed", 0).putExtra("pos", 3).putExtra("type", 202);
		MyHomepageActivity a = open(intent);
		waitFor("the answer buttons", () -> a.findViewById(R.id.agree_tv).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.footer).getVisibility());
		a.findViewById(R.id.agree_tv).performClick();
		// The agree broadcast is taken as the last one Robolectric recorded.
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		Intent agree = sent.get(sent.size() - 1);
		assertEquals("com.cynora.thinkchat.intent.action.NOTIFY_AGREE_ADD_FRIEND", agree.getAction());
		assertEquals(3, agree.getIntExtra("pos", 0));
		assertEquals(202, agree.getIntExtra("type", 0));
		// After agreeing, the footer becomes 发送消息 and opens ChatMainActivity.
		assertEquals("发送消息", text(a, R.id.footer));
		a.findViewById(R.id.footer).performClick();
		assertEquals(ChatMainActivity.class.getName(), next().getComponent().getClassName());
	}
}
