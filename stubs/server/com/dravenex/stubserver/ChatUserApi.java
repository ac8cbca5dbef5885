/*
 * Part of the stand-in server (see StubServer): the chat user API (user/api/*, reached by the app through
 * ApiClient.getOpenFireUrl): friends, user search and detail, a group's latest news. The caller is the user of the
 * "uid" parameter, else the user whose token is in the "token" parameter. Replies are
 * {data, state:{code, msg}, pageInfo:{total, page, hasMore, pageCount, count}}, code 0 ok. Friend requests and their
 * answers put friend notifies (10001-10004) into the other user's chat inbox (ChatSdkApi).
 */
package com.dravenex.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.dravenex.stubserver.StubServer.Request;
import com.dravenex.stubserver.Users.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

public class ChatUserApi {

	private static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private final StubServer server;
	private final ChatSdkApi sdk;
	private final Map<String, Set<String>> friends = new LinkedHashMap<String, Set<String>>();
	/** Who asked to be whose friend: to -> from. */
	private final Map<String, Set<String>> requests = new LinkedHashMap<String, Set<String>>();

	ChatUserApi(StubServer server, ChatSdkApi sdk) {
		this.server = server;
		this.sdk = sdk;
		server.route("user/api/friendList", this::friendList);
		server.route("user/api/detail", this::detail);
		server.route("user/api/search", this::search);
		server.route("user/api/applyAddFriend", r -> withFriend(r, this::apply));
		server.route("user/api/agreeAddFriend", r -> withFriend(r, (me, f) -> answer(me, f, true)));
		server.route("user/api/refuseAddFriend", r -> withFriend(r, (me, f) -> answer(me, f, false)));
		server.route("user/api/deleteFriend", r -> withFriend(r, this::unfriend));
		server.route("user/api/getLatestNews", this::latestNews);
	}

	private interface FriendCall {
		String call(User me, User friend);
	}

	private User caller(Request r) {
		String uid = r.param("uid");
		if (uid != null && !uid.isEmpty()) {
			return server.users.byCode(uid);
		}
		String token = r.param("token");
		for (User u : server.users.all()) {
			if (token != null && !token.isEmpty() && token.equals(u.token)) {
				return u;
			}
		}
		return null;
	}

	private synchronized String friendList(Request r) {
		User me = caller(r);
		if (me == null) {
			return reply(null, 1, "请先登录", null);
		}
		List<Object> list = new ArrayList<Object>();
		for (String code : friendsOf(me.code)) {
			User f = server.users.byCode(code);
			if (f != null) {
				list.add(userJson(f, me));
			}
		}
		return reply(list, 0, "", pageInfo(list.size(), 1, Math.max(1, list.size()), list.size()));
	}

	/** fuid: that user (isfriend as seen by the caller); no fuid: the caller in full (the app saves it as its login). */
	private synchronized String detail(Request r) {
		User me = caller(r);
		String fuid = r.param("fuid");
		if (fuid == null || fuid.isEmpty()) {
			if (me == null) {
				return reply(null, 1, "请先登录", null);
			}
			Map<String, Object> self = AccountApi.user(me);
			self.putAll(userJson(me, me));
			self.put("mToken", me.token);
			return reply(self, 0, "", null);
		}
		User f = server.users.byCode(fuid);
		if (f == null) {
			return reply(null, 1, "用户不存在", null);
		}
		return reply(userJson(f, me), 0, "", null);
	}

	/** search (name, login name, mobile or code containing it), page (1-based), pageSize (20). */
	private synchronized String search(Request r) {
		User me = caller(r);
		String keyword = r.param("search");
		int page = number(r.param("page"), 1);
		int size = number(r.param("pageSize"), 20);
		List<Object> found = new ArrayList<Object>();
		for (User u : server.users.all()) {
			if (keyword != null && !keyword.isEmpty() && (me == null || !u.code.equals(me.code))
					&& (contains(u.name, keyword) || contains(u.loginName, keyword) || contains(u.mobile, keyword) || u.code.equals(keyword))) {
				found.add(userJson(u, me));
			}
		}
		int pageCount = Math.max(1, (found.size() + size - 1) / size);
		int from = Math.min(found.size(), (page - 1) * size);
		List<Object> items = new ArrayList<Object>(found.subList(from, Math.min(found.size(), from + size)));
		return reply(items, 0, "", pageInfo(found.size(), page, pageCount, items.size()));
	}

	private synchronized String withFriend(Request r, FriendCall call) {
		User me = caller(r);
		if (me == null) {
			return reply(null, 1, "请先登录", null);
		}
		User f = server.users.byCode(r.param("fuid"));
		if (f == null) {
			return reply(null, 1, "用户不存在", null);
		}
		return call.call(me, f);
	}

	private String apply(User me, User f) {
		if (me.code.equals(f.code)) {
			return reply(null, 1, "不能添加自己为好友", null);
		}
		if (areFriends(me.code, f.code)) {
			return reply(null, 1, "你们已经是好友了", null);
		}
		set(requests, f.code).add(me.code);
		sdk.putNotify(f.code, 10001, me.code, null, me.name + "请求添加你为好友");
		return reply(null, 0, "", null);
	}

	/** Answers f's request to me. */
	private String answer(User me, User f, boolean agree) {
		if (!set(requests, me.code).remove(f.code)) {
			return reply(null, 1, "没有该好友申请", null);
		}
		if (agree) {
			makeFriends(me.code, f.code);
		}
		sdk.putNotify(f.code, agree ? 10002 : 10003, me.code, null, me.name + (agree ? "同意了你的好友申请" : "拒绝了你的好友申请"));
		return reply(null, 0, "", null);
	}

	private String unfriend(User me, User f) {
		if (!areFriends(me.code, f.code)) {
			return reply(null, 1, "你们不是好友", null);
		}
		set(friends, me.code).remove(f.code);
		set(friends, f.code).remove(me.code);
		sdk.putNotify(f.code, 10004, me.code, null, me.name + "解除了与你的好友关系");
		return reply(null, 0, "", null);
	}

	/** The group's latest shared card (message type 100): {title, content, creatTime, projectCode, userImg}, or null. */
	private String latestNews(Request r) {
		String groupId = r.param("groupId");
		Map<String, Object> news = null;
		for (JsonObject m : sdk.messages()) {
			if (groupId != null && m.has("toId") && groupId.equals(m.get("toId").getAsString()) && m.has("chatType")
					&& m.get("chatType").getAsInt() != 100 && m.has("messageType") && m.get("messageType").getAsInt() == 100
					&& m.has("fromExtendMap")) {
				JsonObject share = m.getAsJsonObject("fromExtendMap");
				news = new LinkedHashMap<String, Object>();
				news.put("title", text(share, "sharetitle"));
				news.put("content", text(share, "sharecontent"));
				news.put("creatTime", m.has("sendTime") ? m.get("sendTime").getAsLong() : 0L);
				news.put("projectCode", text(share, "shareid"));
				news.put("userImg", text(m, "fromHead"));
			}
		}
		return reply(news, 0, "", null);
	}

	// ---------------------------------------------------------------- JSON

	/** A user as the chat screens read it (UserEntity's chat fields), with isfriend as seen by the viewer. */
	private Map<String, Object> userJson(User u, User viewer) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("uid", u.code);
		m.put("code", u.code);
		m.put("name", u.name);
		m.put("nickname", u.name);
		m.put("graphicUrl", u.graphicUrl);
		m.put("headsmall", u.graphicUrl);
		m.put("headlarge", u.graphicUrl);
		for (String key : new String[] { "sign", "sex", "birthday", "homeplace", "email" }) {
			Object value = u.info.get(key);
			m.put(key, value == null ? null : String.valueOf(value));
		}
		m.put("mobile", u.mobile);
		m.put("isfriend", viewer != null && areFriends(viewer.code, u.code) ? 1 : 0);
		return m;
	}

	private static String reply(Object data, int code, String msg, Map<String, Object> pageInfo) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("data", data);
		Map<String, Object> state = new LinkedHashMap<String, Object>();
		state.put("code", code);
		state.put("msg", msg);
		out.put("state", state);
		if (pageInfo != null) {
			out.put("pageInfo", pageInfo);
		}
		return GSON.toJson(out);
	}

	private static Map<String, Object> pageInfo(int total, int page, int pageCount, int count) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("total", total);
		m.put("page", page);
		m.put("hasMore", page < pageCount ? 1 : 0);
		m.put("pageCount", pageCount);
		m.put("count", count);
		return m;
	}

	private static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static boolean contains(String s, String part) {
		return s != null && s.contains(part);
	}

	private static int number(String s, int fallback) {
		try {
			return Math.max(1, Integer.parseInt(s));
		} catch (Exception e) {
			return fallback;
		}
	}

	private List<String> friendsOf(String code) {
		return new ArrayList<String>(set(friends, code));
	}

	private static Set<String> set(Map<String, Set<String>> map, String key) {
		Set<String> s = map.get(key);
		if (s == null) {
			s = new LinkedHashSet<String>();
			map.put(key, s);
		}
		return s;
	}

	// ---------------------------------------------------------------- for tests

	public synchronized void makeFriends(String a, String b) {
		set(friends, a).add(b);
		set(friends, b).add(a);
	}

	public synchronized boolean areFriends(String a, String b) {
		return set(friends, a).contains(b);
	}

	/** Who has asked to be the user's friend and is waiting for an answer. */
	public synchronized List<String> requestsTo(String code) {
		return new ArrayList<String>(set(requests, code));
	}
}
