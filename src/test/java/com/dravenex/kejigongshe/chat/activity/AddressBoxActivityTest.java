/*
 * Tests the address book screen in Robolectric against the stub server's chat API. Friends appear
 * sorted with catalog letters, are cached in the app's database, filter by typed pinyin and open a
 * homepage. Groups appear on the second pager page and open a group chat. A second case starts the
 * screen with a ShareEntity extra. A tapped friend then finishes the screen and opens a chat,
 * whose dialog sends the card and a comment as two messages. The list helper reaches each page's
 * ListView through the view pager's children.
 */
package com.dravenex.kejigongshe.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.MyHomepageActivity;
import com.dravenex.kejigongshe.chat.ChatTestBase;
import com.dravenex.kejigongshe.entity.ShareEntity;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.dravenex.stubserver.Users;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.google.gson.JsonObject;

/** The address book: friends and groups, and sharing a card into a chosen chat. */
public class AddressBoxActivityTest extends ChatTestBase {

	/**
	 * Both pages use the same my_friend_lv id, so the child index alone picks the friends page (0)
	 * or the groups page (1).
	 */
	private ListView list(AddressBoxActivity box, int page) {
		View pager = box.findViewById(R.id.search_viewpager);
		View fragment = ((ViewGroup) pager).getChildAt(page);
		return (ListView) fragment.findViewById(R.id.my_friend_lv);
	}

	@Test
	public void listsFriendsByPinyinAndGroupsAndOpensThem() throws Exception {
		Users.User me = imLogin("张三");
		Users.User wang = user("王五");
		Users.User li = user("李四");
		sdk().userApi.makeFriends(me.code, wang.code);
		sdk().userApi.makeFriends(me.code, li.code);
		String group = sdk().createGroup(me.code, "科研群", li.code);

		AddressBoxActivity box = Robolectric.buildActivity(AddressBoxActivity.class).setup().get();
		// Friends load asynchronously; the wait ends once both friends made above are listed.
		waitFor("the friends", () -> list(box, 0) != null && list(box, 0).getCount() == 2);
		ListView friends = list(box, 0);
		// The friend whose pinyin starts with L comes first and carries the catalog letter L, so
		// the order follows the names' pinyin.
		assertEquals("李四", text(row(friends, 0), R.id.name));
		assertEquals("L", text(row(friends, 0), R.id.catalog));
		assertEquals("王五", text(row(friends, 1), R.id.name));
		// Loading the friends also stores both of them as UserEntity rows in the app's database.
		List<UserEntity> cached = app().getDbUtils().findAll(UserEntity.class);
		assertEquals(2, cached.size());
		// Row and position 1 are the second friend, whose homepage opens with that friend's
		// userCode.
		friends.performItemClick(row(friends, 1), 1, 1);
		Intent home = next();
		assertEquals(MyHomepageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(wang.code, home.getStringExtra("userCode"));
		View page = ((ViewGroup) box.findViewById(R.id.search_viewpager)).getChildAt(0);
		((EditText) page.findViewById(R.id.filter_edit)).setText("li");
		// Typing li filters at once: the count drops to one without any wait.
		assertEquals(1, friends.getCount());
		assertEquals("李四", text(row(friends, 0), R.id.name));
		// a tap on a filtered list opens the friend it shows
		((EditText) page.findViewById(R.id.filter_edit)).setText("wang");
		// Position 0 of the list filtered by wang must open the friend shown there, not the first
		// friend of the unfiltered list.
		friends.performItemClick(row(friends, 0), 0, 0);
		assertEquals(wang.code, next().getStringExtra("userCode"));

		// This button moves to the groups page at pager index 1.
		box.findViewById(R.id.add_group_rl).performClick();
		waitFor("the groups", () -> list(box, 1) != null && list(box, 1).getCount() == 1);
		ListView groups = list(box, 1);
		assertEquals("科研群", text(row(groups, 0), R.id.name));
		groups.performItemClick(row(groups, 0), 0, 0);
		Intent chat = next();
		assertEquals(ChatMainActivity.class.getName(), chat.getComponent().getClassName());
		TCSession session = (TCSession) chat.getSerializableExtra("session");
		assertEquals(group, session.getFromId());
		// The group chat Intent carries the group id as fromId and chat type 200.
		assertEquals(200, session.getChatType());
	}

	@Test
	public void sharesACardIntoTheChosenFriendsChat() throws Exception {
		Users.User me = imLogin("张三");
		Users.User li = user("李四");
		sdk().userApi.makeFriends(me.code, li.code);
		ShareEntity share = new ShareEntity();
		share.shareId = "P1";
		share.shareTitle = "石墨烯电池";
		share.shareContent = "新型储能材料";
		share.shareType = 2;
		// A ShareEntity under the data extra puts the screen in share mode.
		Intent intent = new Intent(app(), AddressBoxActivity.class).putExtra("data", share);
		AddressBoxActivity box = Robolectric.buildActivity(AddressBoxActivity.class, intent).setup().get();
		waitFor("the friends", () -> list(box, 0) != null && list(box, 0).getCount() == 1);
		list(box, 0).performItemClick(row(list(box, 0), 0), 0, 0);
		// In share mode, tapping a friend finishes the address book.
		assertTrue(box.isFinishing());

		// Counted before the chat opens, so the card and the comment are the next two server
		// messages.
		int sent = sdk().messages().size();
		Intent open = next();
		assertEquals(ChatMainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("P1", ((ShareEntity) open.getSerializableExtra("share_data")).shareId);
		ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class, open).setup().get();
		Dialog[] shown = new Dialog[1];
		// Polls the shown dialogs for the one holding txt_title, the share dialog, and keeps it in
		// a one-element array because a lambda cannot assign a local variable.
		waitFor("the share dialog", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(R.id.txt_title) != null) {
					shown[0] = d;
				}
			}
			return shown[0] != null;
		});
		Dialog dialog = shown[0];
		assertEquals("石墨烯电池", text(dialog.findViewById(R.id.txt_title).getRootView(), R.id.txt_title));
		((EditText) dialog.findViewById(R.id.content)).setText("看看这个");
		dialog.findViewById(R.id.btn_send).performClick();
		waitFor("the card and the comment sent", () -> sdk().messages().size() == sent + 2);
		JsonObject card = sdk().messages().get(sent);
		// The card goes first, with messageType 100, the share id under fromExtendMap and the
		// chosen friend as toId.
		assertEquals(100, card.get("messageType").getAsInt());
		assertEquals("P1", card.getAsJsonObject("fromExtendMap").get("shareid").getAsString());
		assertEquals(li.code, card.get("toId").getAsString());
		// The typed comment follows as a separate text message.
		assertEquals("看看这个", sdk().messages().get(sent + 1).getAsJsonObject("textMessageBody").get("content").getAsString());
		ListView rows = (ListView) chat.findViewById(R.id.chat_main_list_msg);
		// The card's row title ends with the —项目社区 suffix.
		assertTrue(text(row(rows, 0), R.id.txt_title).endsWith("—项目社区"));
	}
}
