package com.dravenex.kejigongshe.chat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravenex.kejigongshe.AppTestBase;
import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.homepage.HomeActivity;
import com.dravenex.kejigongshe.chat.activity.ChatMainActivity;
import com.dravenex.stubserver.ChatSdkApi;
import com.dravenex.stubserver.Users;
import com.cynora.thinkchatsdk.entity.TCSession;

/** Helpers of the chat tests: users of the stub server, the chat SDK's login, lists and toasts. */
public abstract class ChatTestBase extends AppTestBase {

	protected ChatSdkApi sdk() {
		return ChatSdkApi.of(server);
	}

	/** The home screen: the chat engine's host, with the unread badge. */
	protected HomeActivity home;

	/** A new user, logged in through the app; the home screen (the chat engine's host) logs the chat in. */
	protected Users.User imLogin(String name) throws Exception {
		Users.User u = login(name);
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor("the chat login", () -> sdk().isLoggedIn(u.code));
		// the login's reply sets the SDK's listeners on the main thread
		waitFor("the chat listeners set", this::chatListening);
		return u;
	}

	/** Waits until the chat SDK's poll has brought what waits in my inbox: the home screen's badge shows it. */
	protected void receive(int unread) {
		waitFor(unread + " unread on the badge", () -> String.valueOf(unread).equals(text(home, R.id.count)));
	}

	/** A GET to the stub server as another client would make it (e.g. another user's app); returns the reply. */
	protected String call(String path, String... keyValues) throws Exception {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			query.append(i == 0 ? "?" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://chat.example/" + path + query).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** A call of the chat SDK's server made by another user (logged in there as another device would). */
	protected String sdkCall(Users.User as, String op, String... keyValues) throws Exception {
		String[] all = new String[keyValues.length + 4];
		all[0] = "uid";
		all[1] = as.code;
		all[2] = "token";
		all[3] = sdk().login(as.code);
		System.arraycopy(keyValues, 0, all, 4, keyValues.length);
		return call("tcsdk/" + op, all);
	}

	/** The types of the notifies waiting in the user's chat inbox. */
	protected List<Object> pendingNotifies(Users.User u) {
		List<Object> types = new ArrayList<Object>();
		for (Map<String, Object> item : sdk().pending(u.code)) {
			if ("notify".equals(item.get("kind"))) {
				types.add(((Map<?, ?>) item.get("notify")).get("type"));
			}
		}
		return types;
	}

	/** A small picture file. */
	protected File png(String name) throws Exception {
		File file = new File(app().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGP4z8DwHwAFAAH/iZk9HQAAAABJRU5ErkJggg=="));
		out.close();
		return file;
	}

	/** Opens the conversation with the session as the app does (extra "session"). */
	protected ChatMainActivity chat(String peerId, int chatType, String name) {
		TCSession session = new TCSession();
		session.setFromId(peerId);
		session.setChatType(chatType);
		session.setSessionName(name);
		Intent intent = new Intent(app(), ChatMainActivity.class);
		intent.putExtra("session", session);
		return Robolectric.buildActivity(ChatMainActivity.class, intent).setup().get();
	}

	/** The list's row at the position, laid out. */
	protected View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getAdapter().getView(position, null, (ViewGroup) list);
	}
}
