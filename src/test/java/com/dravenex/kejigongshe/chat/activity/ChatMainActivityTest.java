/*
 * Drives the conversation screen in Robolectric against the stub chat server and checks what
 * reaches the server. The cases cover text with an emoji, a gallery picture passed through the
 * rotate screen, and a voice clip recorded by holding a button. They also cover a received voice
 * played from a download, a chosen location, group notices and resending a failed text. Each case
 * logs a user in through ChatTestBase and opens a chat built from a session. It counts the
 * server's messages before acting, so the new one is last in the list. The gallery, media player,
 * location manager and geocoder are faked through Robolectric shadows.
 */
package com.dravenex.kejigongshe.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.ChatTestBase;
import com.dravenex.kejigongshe.chat.audio.ReaderImpl;
import com.dravenex.kejigongshe.chat.base.FeatureFunction;
import com.dravenex.stubserver.StubServer;
import com.dravenex.stubserver.Users;
import com.baidu.location.LocationClient;
import com.cynora.thinkchatsdk.TCChatManager;
import com.google.gson.JsonObject;

/** The conversation screen: text, emoji, pictures, voice, locations and resending, as the other user gets them. */
public class ChatMainActivityTest extends ChatTestBase {

	/**
	 * Relies on the stub server keeping messages in send order; an empty list would throw
	 * IndexOutOfBoundsException.
	 */
	private JsonObject lastServerMessage() {
		List<JsonObject> all = sdk().messages();
		return all.get(all.size() - 1);
	}

	@Test
	public void sendsTextWithAnEmojiThatTheOtherUserReceives() throws Exception {
		Users.User me = imLogin("张三");
		Users.User li = user("李四");
		// Taken before the chat opens, so each later wait detects a new server message by a larger
		// count.
		int sent = sdk().messages().size();
		ChatMainActivity chat = chat(li.code, 100, "李四");
		assertEquals("李四", text(chat, R.id.title_tv));

		// The add button opens the extra panel, and the expression button then shows the emoji
		// layout.
		chat.findViewById(R.id.chat_box_btn_add).performClick();
		chat.findViewById(R.id.chat_box_expra_btn_experssion).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.emotionlayout).getVisibility());
		ViewPager pager = (ViewPager) chat.findViewById(R.id.imagepager);
		// Measured with fixed sizes so the grid of its first page can be read and clicked.
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		GridView page = (GridView) pager.getChildAt(0).findViewById(R.id.emoji_grid);
		View cell = page.getAdapter().getView(0, null, page);
		// The first emoji cell inserts its [emoji_85] code into the input, ahead of the text
		// appended next.
		page.performItemClick(cell, 0, 0);
		EditText edit = (EditText) chat.findViewById(R.id.chat_box_edit_keyword);
		edit.append("你好");
		assertEquals("[emoji_85]你好", edit.getText().toString());
		chat.findViewById(R.id.chat_box_btn_send).performClick();

		ListView list = (ListView) chat.findViewById(R.id.chat_main_list_msg);
		waitFor("the message sent", () -> sdk().messages().size() > sent);
		// The server receives the raw code text, while the row shows the same code as exactly one
		// ImageSpan.
		assertEquals("[emoji_85]你好", lastServerMessage().getAsJsonObject("textMessageBody").get("content").getAsString());
		assertEquals(li.code, lastServerMessage().get("toId").getAsString());
		// Exactly one message waits in the receiver's inbox.
		assertEquals(1, sdk().pending(li.code).size());
		// The send-state mark hides once the send is confirmed.
		waitFor("the row shown sent", () -> row(list, 0).findViewById(R.id.chat_talk_msg_sendsate).getVisibility() == View.GONE);
		CharSequence shown = ((TextView) row(list, 0).findViewById(R.id.chat_talk_msg_info_text)).getText();
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
		// The input is cleared after sending.
		assertEquals("", edit.getText().toString());

		// the delete key: a typed "]" without a "[" before it goes as one character
		edit.setText("好]");
		edit.setSelection(2);
		// The last cell of the emoji page is the delete key, clicked with the cursor after the ].
		int delete = page.getAdapter().getCount() - 1;
		page.performItemClick(page.getAdapter().getView(delete, null, page), delete, 0);
		assertEquals("好", edit.getText().toString());
	}

	@Test
	public void sendsAPictureFromTheGalleryAndShowsItFullScreen() throws Exception {
		imLogin("张三");
		Users.User li = user("李四");
		int sent = sdk().messages().size();
		ChatMainActivity chat = chat(li.code, 100, "李四");
		chat.findViewById(R.id.chat_box_btn_add).performClick();
		chat.findViewById(R.id.chat_box_expra_btn_picture).performClick();
		// The gallery pick is started for a result, so the test takes it from the shadow and
		// answers with a small PNG file's Uri.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("photo.png"))));

		// The picked picture goes to the rotate screen next, also started for a result.
		Intent rotate = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(RotateImageActivity.class.getName(), rotate.getComponent().getClassName());
		RotateImageActivity rotator = Robolectric.buildActivity(RotateImageActivity.class, rotate).setup().get();
		rotator.findViewById(R.id.imageviewer_imageview_rotateright).performClick();
		// rightlayout confirms, and the rotator finishes with a result intent that is fed back to
		// the chat.
		rotator.findViewById(R.id.rightlayout).performClick();
		assertTrue(rotator.isFinishing());
		shadowOf(chat).receiveResult(rotate, Activity.RESULT_OK, shadowOf(rotator).getResultIntent());

		waitFor("the picture sent", () -> sdk().messages().size() > sent);
		JsonObject body = lastServerMessage().getAsJsonObject("imageMessageBody");
		String url = body.get("imageUrlL").getAsString();
		// The large-image URL points at the stub server, and the text after /files/ (seven
		// characters, hence + 7) is the key of the stored upload, which must not be empty.
		assertTrue(url.startsWith("http://"));
		assertEquals(2, lastServerMessage().get("messageType").getAsInt());
		assertTrue(server.stored.get(url.substring(url.indexOf("/files/") + 7)).data.length > 0);

		ListView list = (ListView) chat.findViewById(R.id.chat_main_list_msg);
		// Stops waiting when the row's progress bar hides, or when the chat is finishing.
		waitFor("the row shown sent", () -> chat.isFinishing() || row(list, 0).findViewById(R.id.chat_talk_msg_progressBar).getVisibility() == View.GONE);
		// Tapping the photo opens the full-screen viewer with the same URL that was uploaded.
		row(list, 0).findViewById(R.id.chat_talk_msg_info_msg_photo).performClick();
		Intent show = next();
		assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(url, show.getStringExtra("imageurl"));
		ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, show).setup().get();
		ImageView image = (ImageView) viewer.findViewById(R.id.imageview);
		// The viewer loads the picture asynchronously, so its drawable is polled.
		waitFor("the picture loaded", () -> image.getDrawable() != null);
	}

	@Test
	public void recordsAndSendsVoiceAndPlaysAReceivedOne() throws Exception {
		Users.User me = imLogin("张三");
		Users.User li = user("李四");
		// Recording needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int sent = sdk().messages().size();
		ChatMainActivity chat = chat(li.code, 100, "李四");
		// The info button switches the input to the hold-to-talk button.
		chat.findViewById(R.id.chat_box_btn_info).performClick();
		View talk = chat.findViewById(R.id.chat_box_btn_voice);
		assertEquals(View.VISIBLE, talk.getVisibility());
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Advancing the main looper by three seconds between the down and up events makes the
		// recording three long, which the server's voiceTime must match.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		waitFor("the voice sent", () -> sdk().messages().size() > sent);
		assertEquals(3, lastServerMessage().get("messageType").getAsInt());
		assertEquals(3, lastServerMessage().getAsJsonObject("voiceMessageBody").get("voiceTime").getAsInt());

		// A three-byte file is stored on the stub server, and its URL goes into the incoming voice
		// message built below.
		StubServer.Part part = new StubServer.Part();
		part.fileName = "hello.amr";
		part.data = new byte[] { 1, 2, 3 };
		String url = server.store(part);
		JsonObject voice = new JsonObject();
		voice.addProperty("messageTag", "v1");
		voice.addProperty("toId", me.code);
		voice.addProperty("chatType", 100);
		voice.addProperty("messageType", 3);
		voice.addProperty("fromName", "李四");
		voice.addProperty("sendTime", System.currentTimeMillis());
		JsonObject body = new JsonObject();
		body.addProperty("voiceUrl", url);
		body.addProperty("voiceTime", 2);
		voice.add("voiceMessageBody", body);
		// Delivered as sent by the other user, it arrives through the SDK's poll as the second
		// row.
		sdk().sendMessage(li.code, voice);
		ListView list = (ListView) chat.findViewById(R.id.chat_main_list_msg);
		waitFor("the voice received", () -> list.getCount() == 2);
		// The local file name is FeatureFunction.generator applied to the URL, inside the audio
		// path, where the download is expected.
		File local = new File(ReaderImpl.getAudioPath(chat), FeatureFunction.generator(url));
		// Registers a 2000 ms duration for that path with the shadow media player so playback of
		// the download can be prepared.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		row(list, 1).findViewById(R.id.chat_talk_msg_info).performClick();
		// Passes once the file exists and the second stored message is marked read; its length of
		// 3 then shows the whole file was downloaded.
		waitFor("the voice downloaded and read", () -> local.exists()
				&& TCChatManager.getInstance().getMessageList(-1, -1, li.code, 100, 20).get(1).getVoiceReadState() == 1);
		assertEquals(3, local.length());
	}

	@Test
	public void sendsTheChosenLocationAndOpensIt() throws Exception {
		imLogin("张三");
		Users.User li = user("李四");
		int sent = sdk().messages().size();
		ChatMainActivity chat = chat(li.code, 100, "李四");
		chat.findViewById(R.id.chat_box_btn_add).performClick();
		chat.findViewById(R.id.chat_box_expra_btn_location).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(LocationActivity.class.getName(), pick.getComponent().getClassName());

		// A GPS fix is simulated and the geocoder is given one address, so the location screen has
		// a position and an address to return.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Address address = new Address(Locale.CHINA);
		address.setLocality("北京市");
		address.setAddressLine(0, "北京市东城区王府井大街1号");
		shadowOf(LocationClient.getGeocoder(app())).setFromLocation(Collections.singletonList(address));
		LocationActivity map = Robolectric.buildActivity(LocationActivity.class, pick).setup().get();
		// Keeps clicking confirm until the screen accepts it and finishes, since the position
		// arrives asynchronously.
		waitFor("my position chosen", () -> {
			map.findViewById(R.id.rightlayout).performClick();
			return map.isFinishing();
		});
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(map).getResultIntent());

		waitFor("the location sent", () -> sdk().messages().size() > sent);
		JsonObject body = lastServerMessage().getAsJsonObject("locationMessageBody");
		assertEquals("北京市东城区王府井大街1号", body.get("addr").getAsString());
		// The latitude must match the simulated fix within 0.0001.
		assertEquals(39.9, body.get("lat").getAsDouble(), 0.0001);
		ListView list = (ListView) chat.findViewById(R.id.chat_main_list_msg);
		View bubble = row(list, 0).findViewById(R.id.chat_talk_msg_map);
		assertEquals("北京市东城区王府井大街1号", ((TextView) bubble).getText().toString());
		// Tapping the map bubble opens the location screen in show mode with the sent longitude.
		bubble.performClick();
		Intent show = next();
		assertEquals(LocationActivity.class.getName(), show.getComponent().getClassName());
		assertTrue(show.getBooleanExtra("show", false));
		assertEquals(116.4, show.getDoubleExtra("lng", 0), 0.0001);
	}

	/** A group's notices reach its own chat only: a rename leaves a one-to-one chat's title, the group dissolved is told. */
	@Test
	public void groupNoticesReachTheGroupsOwnChat() throws Exception {
		Users.User me = imLogin("张三");
		Users.User wang = user("王五");
		// The other user creates the group with this user as a member.
		String group = sdk().createGroup(wang.code, "读书会", me.code);
		// A one-to-one chat with the group's creator is open while the group is renamed.
		ChatMainActivity single = chat(wang.code, 100, "王五");
		// The rename is made on the server as the other user, as another device would make it.
		sdkCall(wang, "group/edit", "groupId", group, "name", "新名");
		waitFor("the rename told", () -> shadowOf(app()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.dravenex.kejigongshe.action.ACTION_REFRESH_GROUP_INFO".equals(i.getAction())));
		// Idling the main looper lets pending work run before the title is checked; the title must
		// keep the peer's name.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("王五", text(single, R.id.title_tv));

		// Now the group's own chat is open when the group is dissolved, and the notice must show
		// the group name followed by group_has_been_delete.
		chat(group, 200, "读书会");
		sdkCall(wang, "group/dissolve", "groupId", group);
		waitFor("the notice", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
				&& d.findViewById(R.id.prompt) != null
				&& ("读书会" + app().getString(R.string.group_has_been_delete)).equals(text(d.findViewById(R.id.prompt).getRootView(), R.id.prompt))));
	}

	@Test
	public void aMessageThatFailedIsResentFromItsRow() throws Exception {
		imLogin("张三");
		Users.User li = user("李四");
		int sent = sdk().messages().size();
		ChatMainActivity chat = chat(li.code, 100, "李四");
		ListView list = (ListView) chat.findViewById(R.id.chat_main_list_msg);
		// Saves the proxy port, then points http.proxyPort at a port that was just closed, so the
		// send's connection fails; the finally block puts the old value back.
		String proxyPort = System.getProperty("http.proxyPort");
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			((EditText) chat.findViewById(R.id.chat_box_edit_keyword)).setText("在吗");
			chat.findViewById(R.id.chat_box_btn_send).performClick();
			waitFor("the failed mark", () -> row(list, 0).findViewById(R.id.chat_talk_msg_sendsate).getVisibility() == View.VISIBLE);
		} finally {
			System.setProperty("http.proxyPort", proxyPort);
		}
		// The failed send added nothing on the server.
		assertEquals(sent, sdk().messages().size());

		// Tapping the failed mark shows a dialog, and its gallery view starts the resend.
		row(list, 0).findViewById(R.id.chat_talk_msg_sendsate).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		waitFor("the message resent", () -> sdk().messages().size() > sent);
		assertEquals("在吗", lastServerMessage().getAsJsonObject("textMessageBody").get("content").getAsString());
		// After the resend the failed mark hides again.
		waitFor("the row shown sent", () -> row(list, 0).findViewById(R.id.chat_talk_msg_sendsate).getVisibility() == View.GONE);
	}
}
