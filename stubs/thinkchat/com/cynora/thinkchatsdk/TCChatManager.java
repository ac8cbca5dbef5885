// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): its entry point. It keeps sessions, messages,
// notifies, unread counts and the group cache in a local SQLite store (ChatStore), and does the server's part (login,
// sending, receiving, groups) over HTTP with the SDK's server at the address given to setLogitiscServer
// (paths <server>/tcsdk/...; the stand-in server is stubs/server ChatSdkApi).
package com.cynora.thinkchatsdk;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.cynora.thinkchatsdk.Interface.LoginListenser;
import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.Interface.TCGroupDetailListener;
import com.cynora.thinkchatsdk.Interface.TCGroupListListener;
import com.cynora.thinkchatsdk.Interface.TCMenberListListener;
import com.cynora.thinkchatsdk.Interface.TCMessageListener;
import com.cynora.thinkchatsdk.Interface.TCNotifyListener;
import com.cynora.thinkchatsdk.Interface.TCNotifyMessageListener;
import com.cynora.thinkchatsdk.entity.FileMessageBody;
import com.cynora.thinkchatsdk.entity.ImageMessageBody;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;
import com.cynora.thinkchatsdk.entity.TCPageInfo;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.cynora.thinkchatsdk.entity.TCUser;
import com.cynora.thinkchatsdk.entity.VoiceMessageBody;
import com.google.gson.Gson;

/**
 * Every listener is called on the main thread. Server requests run one after another on one worker thread, so a
 * request made right after loginXmpp runs once the login is done. While logged in, a poll thread fetches the user's
 * inbox (messages and notifies sent by others) every second.
 */
public class TCChatManager {

	public static final String ACTION_SEND_FILE_COMPLETE = "com.cynora.thinkchat.intent.action.ACTION_SEND_FILE_COMPLETE";
	public static final String ACTION_SEND_FILE_FAILED = "com.cynora.thinkchat.intent.action.ACTION_SEND_FILE_FAILED";
	public static final String ACTION_UPDATE_FILE_PROGRESS = "com.cynora.thinkchat.intent.action.ACTION_UPDATE_FILE_PROGRESS";
	private static final long POLL_MILLIS = 1000;
	private static final int GROUP = 200;

	private static TCChatManager instance;

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "tcsdk-worker");
		t.setDaemon(true);
		return t;
	});
	private final Object fetchLock = new Object();
	private final Gson gson = new Gson();
	/** Bumped by every login, logout and conflict: work of an older generation is dropped. */
	private final AtomicInteger generation = new AtomicInteger();
	private volatile String server;
	private volatile ChatStore store;
	private volatile String uid;
	private volatile String token;
	private LoginListenser loginListener;
	private TCNotifyMessageListener messageListener;
	private TCNotifyListener notifyListener;
	private Thread poller;
	/** False once init() has replaced this manager: its sends report nothing more. */
	private volatile boolean alive = true;

	private static class SdkException extends Exception {
		private static final long serialVersionUID = 1L;
		final TCError error;

		SdkException(int code, String message) {
			super(message);
			error = new TCError(code, message);
		}
	}

	/** Turns a server reply into the work to run on the main thread. */
	private interface Reply {
		Runnable handle(JSONObject reply) throws Exception;
	}

	private TCChatManager(Context context) {
		this.context = context;
		if (context != null) {
			String last = prefs().getString("uid", null);
			if (last != null && last.length() > 0) {
				uid = last;
				store = new ChatStore(context, last);
			}
		}
	}

	public static synchronized void init(Context context) {
		if (instance != null) {
			instance.shutdown();
		}
		instance = new TCChatManager(context.getApplicationContext());
	}

	public static synchronized TCChatManager getInstance() {
		if (instance == null) {
			instance = new TCChatManager(null);
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("thinkchat_sdk", Context.MODE_PRIVATE);
	}

	private void shutdown() {
		alive = false;
		generation.incrementAndGet();
		token = null;
		if (poller != null) {
			poller.interrupt();
		}
		worker.shutdownNow();
		synchronized (fetchLock) {
			if (store != null) {
				store.close();
			}
		}
	}

	// ---------------------------------------------------------------- connection

	/** The SDK's server, e.g. http://host/tj_sdk/index.php. */
	public void setLogitiscServer(String url) {
		server = url;
	}

	/**
	 * Logs the user in at the SDK's server (host, port and service name are the XMPP address, not used by this
	 * stand-in). Returns 0 when the login has started, 1 when it can't (no context, server or uid); the listener then
	 * gets onSuccess or onFailed.
	 */
	public int loginXmpp(String host, String port, String serviceName, final String userId, final String password,
			final LoginListenser listener) {
		if (context == null || server == null || userId == null || userId.length() == 0) {
			return 1;
		}
		final int gen = endSession();
		if (store == null || !userId.equals(store.uid)) {
			final ChatStore old = store;
			store = new ChatStore(context, userId);
			if (old != null) {
				worker.execute(() -> {
					synchronized (fetchLock) {
						old.close();
					}
				});
			}
		}
		uid = userId;
		prefs().edit().putString("uid", userId).apply();
		loginListener = listener;
		worker.execute(() -> {
			try {
				Map<String, String> p = new LinkedHashMap<String, String>();
				p.put("uid", userId);
				p.put("password", password);
				JSONObject r = ChatHttp.post(server + "/tcsdk/login", p);
				if (r.optInt("code", 1) != 0) {
					final int code = r.optInt("code", 1);
					final String msg = r.optString("msg");
					post(gen, () -> listener.onFailed(code, msg));
					return;
				}
				if (gen != generation.get()) {
					return;
				}
				token = r.getJSONObject("data").getString("token");
				post(gen, () -> {
					listener.onSuccess();
					startPolling(gen);
				});
			} catch (Exception e) {
				post(gen, () -> listener.onFailed(-1, String.valueOf(e)));
			}
		});
		return 0;
	}

	/** Logs out: stops receiving, forgets the user and closes the local store. */
	public void logoutXmpp() {
		final String oldUid = uid;
		final String oldToken = token;
		final ChatStore oldStore = store;
		endSession();
		messageListener = null;
		notifyListener = null;
		loginListener = null;
		store = null;
		uid = null;
		if (context != null) {
			prefs().edit().remove("uid").apply();
		}
		worker.execute(() -> {
			if (oldToken != null && server != null) {
				try {
					Map<String, String> p = new LinkedHashMap<String, String>();
					p.put("uid", oldUid);
					p.put("token", oldToken);
					ChatHttp.post(server + "/tcsdk/logout", p);
				} catch (Exception e) {
					// logged out locally anyway
				}
			}
			synchronized (fetchLock) {
				if (oldStore != null) {
					oldStore.close();
				}
			}
		});
	}

	private int endSession() {
		token = null;
		if (poller != null) {
			poller.interrupt();
			poller = null;
		}
		return generation.incrementAndGet();
	}

	/** Incoming chat messages from others (stored first, unread). */
	public void setNotifyMessageListener(TCNotifyMessageListener listener) {
		messageListener = listener;
	}

	/** Incoming notifies (stored first, unread). */
	public void setNotifyListener(TCNotifyListener listener) {
		notifyListener = listener;
	}

	private void startPolling(final int gen) {
		Thread t = new Thread(() -> {
			while (gen == generation.get()) {
				fetch(gen);
				try {
					Thread.sleep(POLL_MILLIS);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "tcsdk-poll");
		t.setDaemon(true);
		poller = t;
		t.start();
	}

	private void fetch(int gen) {
		synchronized (fetchLock) {
			String t = token;
			ChatStore s = store;
			if (gen != generation.get() || t == null || s == null) {
				return;
			}
			JSONArray items;
			try {
				Map<String, String> p = new LinkedHashMap<String, String>();
				p.put("uid", uid);
				p.put("token", t);
				JSONObject r = ChatHttp.post(server + "/tcsdk/fetch", p);
				if (r.optInt("code") == 2) {
					conflict(gen);
					return;
				}
				items = r.optJSONArray("data");
			} catch (Exception e) {
				return;
			}
			for (int i = 0; items != null && i < items.length(); i++) {
				try {
					JSONObject item = items.getJSONObject(i);
					if ("message".equals(item.optString("kind"))) {
						final TCMessage m = gson.fromJson(item.getJSONObject("message").toString(), TCMessage.class);
						m.setSendState(1);
						m.setReadState(0);
						m.setVoiceReadState(0);
						s.saveMessage(m, true);
						post(gen, () -> {
							if (messageListener != null) {
								messageListener.doComplete(m);
							}
						});
					} else {
						final TCNotifyVo n = new TCNotifyVo(item.getJSONObject("notify"));
						applyNotify(s, n);
						s.saveNotify(n);
						post(gen, () -> {
							if (notifyListener != null) {
								notifyListener.receive(n);
							}
						});
					}
				} catch (Exception e) {
					// a malformed item is skipped
				}
			}
		}
	}

	/** What a notify changes in the group cache. */
	private void applyNotify(ChatStore s, TCNotifyVo n) throws Exception {
		switch (n.getType()) {
		case 203:
			if (n.getRoom() != null) {
				n.getRoom().setGroupIsJoin(1);
				s.putGroup(n.getRoom(), GROUP);
			}
			break;
		case 208:
		case 210:
			s.deleteGroup(n.getRoomID(), GROUP);
			break;
		case 10010:
			TCGroup g = new TCGroup(new JSONObject(n.getContent()));
			g.setGroupIsJoin(1);
			s.putGroup(g, GROUP);
			break;
		default:
			break;
		}
	}

	private void conflict(int gen) {
		if (!generation.compareAndSet(gen, gen + 1)) {
			return;
		}
		token = null;
		final LoginListenser l = loginListener;
		post(gen + 1, () -> {
			if (l != null) {
				l.onConflict();
			}
		});
	}

	private void post(final int gen, final Runnable r) {
		main.post(() -> {
			if (gen == generation.get()) {
				r.run();
			}
		});
	}

	private void onMain(final Runnable r) {
		main.post(() -> {
			if (alive) {
				r.run();
			}
		});
	}

	private void broadcast(String action, TCMessage message, TCError error) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(action);
		intent.putExtra("message", message);
		if (error != null) {
			intent.putExtra("error", error);
		}
		context.sendBroadcast(intent);
	}

	// ---------------------------------------------------------------- messages

	/**
	 * Stores the message (sending) and sends it on the worker thread: a picture, voice or file is uploaded first
	 * (onProgress and ACTION_UPDATE_FILE_PROGRESS), its URL goes into the body, then the message goes to the peer or
	 * the group. Then doComplete(message) with sendState 1, or onError(message, error) with sendState 0 (errorCode 3:
	 * the group is gone or I'm not a member); for file bodies also ACTION_SEND_FILE_COMPLETE / ACTION_SEND_FILE_FAILED
	 * (extras "message", "error").
	 */
	public void sendMessage(TCMessage message, final TCMessageListener listener) {
		final TCMessage m = gson.fromJson(gson.toJson(message), TCMessage.class);
		m.setSendState(2);
		final ChatStore s = store;
		if (s != null) {
			s.saveMessage(m, false);
			message.setAutoId(m.getAutoId());
		}
		final int gen = generation.get();
		final boolean file = m.getFileMessageBody() != null;
		worker.execute(() -> {
			try {
				final FileMessageBody body = m.getFileMessageBody();
				if (body != null && body.getFileUrl() == null) {
					upload(m, body, listener);
				}
				Map<String, String> p = new LinkedHashMap<String, String>();
				p.put("message", gson.toJson(m));
				JSONObject r = call("send", p);
				m.setSendTime(r.getJSONObject("data").optLong("sendTime", m.getSendTime()));
				m.setSendState(1);
				if (s != null) {
					s.updateMessage(m);
				}
				onMain(() -> {
					listener.doComplete(m);
					if (file) {
						broadcast(ACTION_SEND_FILE_COMPLETE, m, null);
					}
				});
			} catch (Exception e) {
				final TCError error = e instanceof SdkException ? ((SdkException) e).error : new TCError(1, String.valueOf(e));
				m.setSendState(0);
				if (s != null) {
					try {
						s.updateMessage(m);
					} catch (Exception closed) {
						// the store was closed by a logout
					}
				}
				onMain(() -> {
					listener.onError(m, error);
					if (file) {
						broadcast(ACTION_SEND_FILE_FAILED, m, error);
					}
				});
			}
		});
	}

	private void upload(final TCMessage m, final FileMessageBody body, final TCMessageListener listener) throws Exception {
		if (server == null || token == null) {
			throw new SdkException(2, "未登录");
		}
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("uid", uid);
		p.put("token", token);
		JSONObject r = ChatHttp.upload(server + "/tcsdk/upload", p, new File(body.getLocalPath()), percent -> {
			body.setUploadProgress(percent);
			final TCMessage copy = gson.fromJson(gson.toJson(m), TCMessage.class);
			onMain(() -> {
				listener.onProgress(percent);
				broadcast(ACTION_UPDATE_FILE_PROGRESS, copy, null);
			});
		});
		if (r.optInt("code", 1) != 0) {
			throw new SdkException(r.optInt("code", 1), r.optString("msg"));
		}
		String url = r.getJSONObject("data").getString("url");
		body.setFileUrl(url);
		if (body instanceof ImageMessageBody) {
			((ImageMessageBody) body).setImageUrlS(url);
			((ImageMessageBody) body).setImageUrlL(url);
		} else if (body instanceof VoiceMessageBody) {
			((VoiceMessageBody) body).setVoiceUrl(url);
		}
	}

	/**
	 * rowId -1 (dir -1): the newest count messages; dir 0: the newest count older than rowId; dir 1: from rowId on
	 * (count 0: no limit). Oldest first.
	 */
	public List<TCMessage> getMessageList(int rowId, int dir, String peerId, int chatType, int count) {
		return getMessageList(rowId, dir, peerId, chatType, count, null);
	}

	/** The peer's text messages containing the keyword, oldest first (count 0: all). */
	public List<TCMessage> getMessageList(int rowId, int dir, String peerId, int chatType, int count, String keyword) {
		ChatStore s = store;
		return s == null ? new ArrayList<TCMessage>() : s.messages(rowId, dir, peerId, chatType, count, keyword);
	}

	public void updateMessageReadState(TCMessage message) {
		ChatStore s = store;
		if (s != null) {
			s.setMessageState(message.getMessageTag(), "readState", message.getReadState());
		}
	}

	public void updateMessageVoiceReadState(TCMessage message) {
		ChatStore s = store;
		if (s != null) {
			s.setMessageState(message.getMessageTag(), "voiceReadState", message.getVoiceReadState());
		}
	}

	public void deleteMessage(String messageTag) {
		ChatStore s = store;
		if (s != null) {
			s.deleteMessage(messageTag);
		}
	}

	/** Marks the conversation read; true when anything was unread. */
	public boolean resetUnreadCount(String peerId, int chatType) {
		ChatStore s = store;
		return s != null && s.resetUnread(peerId, chatType);
	}

	/** Unread messages over all conversations. */
	public int getUnreadCount() {
		ChatStore s = store;
		return s == null ? 0 : s.unreadCount(null, 0);
	}

	// ---------------------------------------------------------------- sessions

	/** Creates or updates the session of an outgoing message (the peer's name and head from its to* fields). */
	public void addSession(TCMessage message) {
		ChatStore s = store;
		if (s != null) {
			s.touchSession(s.peerOf(message), message.getChatType(), message.getToName(), message.getToHead(), message);
		}
	}

	/** Deletes the session and its messages. */
	public void deleteSession(String peerId, int chatType) {
		ChatStore s = store;
		if (s != null) {
			s.deleteSession(peerId, chatType);
		}
	}

	/** Newest first, each with its last message and unread count. */
	public List<TCSession> getSessionList() {
		ChatStore s = store;
		return s == null ? new ArrayList<TCSession>() : s.sessions(null, null);
	}

	/** The sessions whose text messages contain the keyword, with getSearchCount(). */
	public List<TCSession> getSessionList(String keyword) {
		ChatStore s = store;
		return s == null || keyword == null ? new ArrayList<TCSession>() : s.searchSessions(keyword);
	}

	/** null when there is none. */
	public TCSession getSessionByID(String peerId, int chatType) {
		ChatStore s = store;
		return s == null || peerId == null ? null : s.session(peerId, chatType);
	}

	public void updateSessionByID(String peerId, int chatType, String name, String head) {
		ChatStore s = store;
		if (s != null) {
			s.updateSession(peerId, chatType, name, head);
		}
	}

	// ---------------------------------------------------------------- notifies

	/** Newest first; never null. */
	public List<TCNotifyVo> queryNotifyList() {
		ChatStore s = store;
		return s == null ? new ArrayList<TCNotifyVo>() : s.notifies();
	}

	public int queryNotifyUnreadCount() {
		ChatStore s = store;
		return s == null ? 0 : s.unreadNotifyCount();
	}

	/** Stores the notify's read state, processed state and content. */
	public void updateNotify(TCNotifyVo notify) {
		ChatStore s = store;
		if (s != null) {
			s.saveNotify(notify);
		}
	}

	public void deleteNotify(TCNotifyVo notify) {
		ChatStore s = store;
		if (s != null) {
			s.deleteNotify(notify.getNotifyID());
		}
	}

	// ---------------------------------------------------------------- groups (local cache)

	/** The cached groups I belong to (filled by getGroupList and the group calls). */
	public List<TCGroup> queryGroupList(int chatType) {
		ChatStore s = store;
		return s == null ? new ArrayList<TCGroup>() : s.groups(chatType);
	}

	public void deleteGroupFromTable(String groupId, int chatType) {
		ChatStore s = store;
		if (s != null) {
			s.deleteGroup(groupId, chatType);
		}
	}

	// ---------------------------------------------------------------- groups (server)

	/** My groups, also cached; both doComplete(list) and doComplete(list, pageInfo) get them. */
	public void getGroupList(final TCGroupListListener listener) {
		request("group/list", params(), listener, r -> {
			final List<TCGroup> groups = groups(r);
			ChatStore s = store;
			if (s != null) {
				s.replaceGroups(groups, GROUP);
			}
			final TCPageInfo page = page(r);
			return () -> {
				listener.doComplete(groups);
				listener.doComplete(groups, page);
			};
		});
	}

	/** Groups whose name contains the keyword, 1-based pages; getGroupIsJoin() tells whether I'm a member. */
	public void searchGroup(String keyword, int page, final TCGroupListListener listener) {
		request("group/search", params("keyword", keyword, "page", String.valueOf(page)), listener, r -> {
			final List<TCGroup> groups = groups(r);
			final TCPageInfo info = page(r);
			return () -> {
				listener.doComplete(groups);
				listener.doComplete(groups, info);
			};
		});
	}

	public void getTCGroupDetail(String groupId, final TCGroupDetailListener listener) {
		request("group/detail", params("groupId", groupId), listener, r -> {
			final TCGroup g = new TCGroup(r.getJSONObject("data"));
			return () -> listener.doComplete(g);
		});
	}

	/** The members (List of TCUser), 1-based pages. */
	public void getGroupMenberList(String groupId, int page, final TCMenberListListener listener) {
		request("group/members", params("groupId", groupId, "page", String.valueOf(page)), listener, r -> {
			final List<TCUser> users = new ArrayList<TCUser>();
			JSONArray a = r.optJSONArray("data");
			for (int i = 0; a != null && i < a.length(); i++) {
				users.add(new TCUser(a.getJSONObject(i)));
			}
			final TCPageInfo info = page(r);
			return () -> listener.doComplete(users, info);
		});
	}

	/** Creates a group with me as its creator and invites the users (uids comma-separated, may be empty: notify 205). */
	public void createGroup(String name, String desc, String uids, final TCGroupDetailListener listener) {
		request("group/create", params("name", name, "desc", desc, "uids", uids), listener, cachedGroup(listener));
	}

	/** Renames the group and changes its description (creator only; the members get notify 10010). */
	public void modifyGroup(String groupId, String name, String desc, final TCGroupDetailListener listener) {
		request("group/edit", params("groupId", groupId, "name", name, "desc", desc), listener, cachedGroup(listener));
	}

	/** Invites users (uids comma-separated) into the group: each gets notify 205. */
	public void inviteAddGroup(String groupId, String uids, TCBaseListener listener) {
		request("group/invite", params("groupId", groupId, "uids", uids), listener, done(listener));
	}

	/** Removes members (creator only): they get 208, the others 211. */
	public void kickGroupMenber(String groupId, String uids, TCBaseListener listener) {
		request("group/kick", params("groupId", groupId, "uids", uids), listener, done(listener));
	}

	/** Asks to join: the creator gets notify 202. */
	public void applyAddGroup(String groupId, TCBaseListener listener) {
		request("group/apply", params("groupId", groupId), listener, done(listener));
	}

	/** Lets an applicant in (creator only): the applicant gets 203. */
	public void agreeAddGroup(String groupId, String userId, TCBaseListener listener) {
		request("group/agreeApply", params("groupId", groupId, "fuid", userId), listener, done(listener));
	}

	/** Turns an applicant down: the applicant gets 204. */
	public void refuseAddGroup(String groupId, String userId, TCBaseListener listener) {
		request("group/refuseApply", params("groupId", groupId, "fuid", userId), listener, done(listener));
	}

	/** Accepts an invitation: I become a member (cached), the inviter gets 206. */
	public void agreeGroupInvite(String groupId, final TCBaseListener listener) {
		request("group/agreeInvite", params("groupId", groupId), listener, r -> {
			TCGroup g = new TCGroup(r.getJSONObject("data"));
			ChatStore s = store;
			if (s != null) {
				s.putGroup(g, GROUP);
			}
			return () -> listener.doComplete();
		});
	}

	/** Declines an invitation: the inviter gets 207. */
	public void refuseGroupInvite(String groupId, TCBaseListener listener) {
		request("group/refuseInvite", params("groupId", groupId), listener, done(listener));
	}

	/** Leaves the group (not its creator): the others get 209. */
	public void exitGroup(final String groupId, TCBaseListener listener) {
		request("group/quit", params("groupId", groupId), listener, uncache(groupId, listener));
	}

	/** Dissolves the group (creator only): the members get 210. */
	public void deleteGroup(final String groupId, TCBaseListener listener) {
		request("group/dissolve", params("groupId", groupId), listener, uncache(groupId, listener));
	}

	private Reply done(final TCBaseListener listener) {
		return r -> () -> listener.doComplete();
	}

	private Reply uncache(final String groupId, final TCBaseListener listener) {
		return r -> {
			ChatStore s = store;
			if (s != null) {
				s.deleteGroup(groupId, GROUP);
			}
			return () -> listener.doComplete();
		};
	}

	private Reply cachedGroup(final TCGroupDetailListener listener) {
		return r -> {
			final TCGroup g = new TCGroup(r.getJSONObject("data"));
			ChatStore s = store;
			if (s != null) {
				s.putGroup(g, GROUP);
			}
			return () -> listener.doComplete(g);
		};
	}

	private static List<TCGroup> groups(JSONObject r) throws Exception {
		List<TCGroup> list = new ArrayList<TCGroup>();
		JSONArray a = r.optJSONArray("data");
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(new TCGroup(a.getJSONObject(i)));
		}
		return list;
	}

	private static TCPageInfo page(JSONObject r) {
		JSONObject p = r.optJSONObject("pageInfo");
		return p == null ? new TCPageInfo(1, 1) : new TCPageInfo(p.optInt("currentPage", 1), p.optInt("totalPage", 1));
	}

	private static Map<String, String> params(String... keyValues) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			p.put(keyValues[i], keyValues[i + 1]);
		}
		return p;
	}

	/** Runs a server call on the worker thread; the reply's work or onError(error) runs on the main thread. */
	private void request(final String op, final Map<String, String> params, final TCBaseListener listener, final Reply reply) {
		final int gen = generation.get();
		worker.execute(() -> {
			Runnable done;
			try {
				done = reply.handle(call(op, params));
			} catch (Exception e) {
				final TCError error = e instanceof SdkException ? ((SdkException) e).error : new TCError(1, String.valueOf(e));
				done = () -> listener.onError(error);
			}
			final Runnable run = done;
			main.post(() -> {
				if (gen == generation.get()) {
					run.run();
				}
			});
		});
	}

	/** A call as the logged-in user; a reply code other than 0 throws (2: not logged in, 3: no such group or not a member). */
	private JSONObject call(String op, Map<String, String> params) throws Exception {
		if (server == null || token == null) {
			throw new SdkException(2, "未登录");
		}
		params.put("uid", uid);
		params.put("token", token);
		JSONObject r;
		try {
			r = ChatHttp.post(server + "/tcsdk/" + op, params);
		} catch (java.io.IOException e) {
			throw new SdkException(1, "网络错误");
		}
		int code = r.optInt("code", 1);
		if (code != 0) {
			throw new SdkException(code, r.optString("msg"));
		}
		return r;
	}
}
