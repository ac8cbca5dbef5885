/*
 * Part of the stand-in server (see StubServer): the chat SDK's server (the ThinkChat "logistic server" under
 * tj_sdk/index.php, reached by the SDK stand-in in stubs/thinkchat at <server>/tcsdk/...). Chat accounts are the
 * server's Users, keyed by the user's code (the chat uid); each user has an inbox of messages and notifies sent by
 * others, which the SDK fetches (and so empties); groups live here too. Every reply is {code, msg, data[, pageInfo]}:
 * code 0 ok, 1 refused, 2 not logged in (or logged in elsewhere), 3 no such group or not a member.
 * Tests act as a second user through the same HTTP calls, or through the Java methods at the end.
 */
package com.dravenex.stubserver;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import com.dravenex.stubserver.StubServer.Part;
import com.dravenex.stubserver.StubServer.Request;
import com.dravenex.stubserver.Users.User;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ChatSdkApi {

	public static class Group {
		public String id;
		public String name;
		public String desc = "";
		public String creatorId;
		public final List<String> members = new ArrayList<String>();
		/** Invited uid -> who invited. */
		public final Map<String, String> invites = new LinkedHashMap<String, String>();
		public final Set<String> applicants = new LinkedHashSet<String>();
	}

	private static final Map<StubServer, ChatSdkApi> APIS = Collections.synchronizedMap(new WeakHashMap<StubServer, ChatSdkApi>());
	private static final int GROUP_PAGE = 20;
	private static final int MEMBER_PAGE = 100;

	private final StubServer server;
	/** The chat user API (user/api/*), which shares this server's inboxes. */
	public final ChatUserApi userApi;
	private final Map<String, String> tokens = new LinkedHashMap<String, String>();
	private final Map<String, List<Map<String, Object>>> inboxes = new LinkedHashMap<String, List<Map<String, Object>>>();
	private final List<JsonObject> messages = new ArrayList<JsonObject>();
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private int notifyCount;

	/** Registers the chat SDK's server and the chat user API on the server. */
	public static void install(StubServer server) {
		APIS.put(server, new ChatSdkApi(server));
	}

	/** The chat SDK's server of a running stub server. */
	public static ChatSdkApi of(StubServer server) {
		return APIS.get(server);
	}

	private ChatSdkApi(StubServer server) {
		this.server = server;
		this.userApi = new ChatUserApi(server, this);
		server.route("tcsdk/login", this::login);
		server.route("tcsdk/logout", r -> authed(r, u -> {
			tokens.remove(u.code);
			return ok(null);
		}));
		server.route("tcsdk/fetch", r -> authed(r, u -> ok(drain(u.code))));
		server.route("tcsdk/upload", r -> authed(r, u -> upload(r)));
		server.route("tcsdk/send", r -> authed(r, u -> send(u, JsonParser.parseString(r.param("message")).getAsJsonObject())));
		server.route("tcsdk/group/list", r -> authed(r, u -> myGroups(u)));
		server.route("tcsdk/group/search", r -> authed(r, u -> search(u, r.param("keyword"), page(r))));
		server.route("tcsdk/group/detail", r -> authed(r, u -> inGroup(r, null, g -> ok(groupJson(g, u.code)))));
		server.route("tcsdk/group/members", r -> authed(r, u -> inGroup(r, null, g -> members(g, page(r)))));
		server.route("tcsdk/group/create", r -> authed(r, u -> create(u, r.param("name"), r.param("desc"), r.param("uids"))));
		server.route("tcsdk/group/edit", r -> authed(r, u -> inGroup(r, u, g -> edit(u, g, r.param("name"), r.param("desc")))));
		server.route("tcsdk/group/invite", r -> authed(r, u -> inGroup(r, u, g -> invite(u, g, r.param("uids")))));
		server.route("tcsdk/group/kick", r -> authed(r, u -> inGroup(r, u, g -> kick(u, g, r.param("uids")))));
		server.route("tcsdk/group/apply", r -> authed(r, u -> inGroup(r, null, g -> apply(u, g))));
		server.route("tcsdk/group/agreeApply", r -> authed(r, u -> inGroup(r, u, g -> answerApply(u, g, r.param("fuid"), true))));
		server.route("tcsdk/group/refuseApply", r -> authed(r, u -> inGroup(r, u, g -> answerApply(u, g, r.param("fuid"), false))));
		server.route("tcsdk/group/agreeInvite", r -> authed(r, u -> inGroup(r, null, g -> answerInvite(u, g, true))));
		server.route("tcsdk/group/refuseInvite", r -> authed(r, u -> inGroup(r, null, g -> answerInvite(u, g, false))));
		server.route("tcsdk/group/quit", r -> authed(r, u -> inGroup(r, u, g -> quit(u, g))));
		server.route("tcsdk/group/dissolve", r -> authed(r, u -> inGroup(r, u, g -> dissolve(u, g))));
	}

	private interface UserCall {
		Object call(User u) throws Exception;
	}

	private interface GroupCall {
		Object call(Group g) throws Exception;
	}

	// ---------------------------------------------------------------- session

	/** {uid: user code, password} -> {token, user}. A new login makes the older one's token invalid (code 2). */
	private synchronized Object login(Request r) {
		User u = server.users.byCode(r.param("uid"));
		if (u == null || u.password == null || !u.password.equals(r.param("password"))) {
			return fail(1, "用户名或密码错误");
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("token", newToken(u.code));
		data.put("user", user(u.code));
		return ok(data);
	}

	private String newToken(String code) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(code, token);
		server.log("chat login " + code);
		return token;
	}

	private synchronized Object authed(Request r, UserCall call) throws Exception {
		String code = r.param("uid");
		User u = server.users.byCode(code);
		if (u == null || r.param("token") == null || !r.param("token").equals(tokens.get(code))) {
			return fail(2, "未登录或已在别处登录");
		}
		return call.call(u);
	}

	/** The group of the request's groupId; with a user, that user must be a member (else code 3). */
	private Object inGroup(Request r, User member, GroupCall call) throws Exception {
		Group g = groups.get(r.param("groupId"));
		if (g == null || (member != null && !g.members.contains(member.code))) {
			return fail(3, "群不存在或你已不在群中");
		}
		return call.call(g);
	}

	private List<Map<String, Object>> drain(String code) {
		List<Map<String, Object>> items = inbox(code);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(items);
		items.clear();
		return out;
	}

	private List<Map<String, Object>> inbox(String code) {
		List<Map<String, Object>> items = inboxes.get(code);
		if (items == null) {
			items = new ArrayList<Map<String, Object>>();
			inboxes.put(code, items);
		}
		return items;
	}

	private Object upload(Request r) {
		Part part = r.files.get("file");
		if (part == null) {
			return fail(1, "没有文件");
		}
		if (part.contentType == null || part.contentType.equals("application/octet-stream")) {
			String guess = URLConnection.guessContentTypeFromName(part.fileName);
			part.contentType = guess != null ? guess : "application/octet-stream";
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("url", server.store(part));
		return ok(data);
	}

	// ---------------------------------------------------------------- messages

	/** Routes a message from u: to the peer's inbox (100) or every other member's (200, 300). */
	private Object send(User u, JsonObject m) {
		m.addProperty("fromId", u.code);
		String to = m.has("toId") ? m.get("toId").getAsString() : null;
		int chatType = m.has("chatType") ? m.get("chatType").getAsInt() : 100;
		List<String> receivers = new ArrayList<String>();
		if (chatType == 100) {
			if (server.users.byCode(to) == null) {
				return fail(1, "用户不存在");
			}
			receivers.add(to);
		} else {
			Group g = groups.get(to);
			if (g == null || !g.members.contains(u.code)) {
				return fail(3, "群不存在或你已不在群中");
			}
			m.addProperty("toName", g.name);
			for (String member : g.members) {
				if (!member.equals(u.code)) {
					receivers.add(member);
				}
			}
		}
		m.addProperty("sendState", 1);
		messages.add(m);
		for (String receiver : receivers) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("kind", "message");
			item.put("message", m);
			inbox(receiver).add(item);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("sendTime", m.has("sendTime") ? m.get("sendTime").getAsLong() : System.currentTimeMillis());
		return ok(data);
	}

	/** Puts a notify into the user's inbox. from: the other party (may be null); g: the group (may be null). */
	synchronized Map<String, Object> putNotify(String to, int type, String from, Group g, String content) {
		Map<String, Object> n = new LinkedHashMap<String, Object>();
		n.put("notifyId", "N" + (++notifyCount));
		n.put("type", type);
		n.put("content", content);
		if (from != null) {
			n.put("user", user(from));
		}
		if (g != null) {
			n.put("roomId", g.id);
			n.put("room", groupJson(g, to));
		}
		n.put("time", System.currentTimeMillis());
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("kind", "notify");
		item.put("notify", n);
		inbox(to).add(item);
		return n;
	}

	// ---------------------------------------------------------------- groups

	private Object myGroups(User u) {
		List<Object> list = new ArrayList<Object>();
		for (Group g : groups.values()) {
			if (g.members.contains(u.code)) {
				list.add(groupJson(g, u.code));
			}
		}
		return paged(list, 1, Math.max(1, list.size()));
	}

	private Object search(User u, String keyword, int page) {
		List<Object> found = new ArrayList<Object>();
		for (Group g : groups.values()) {
			if (keyword != null && (g.name.contains(keyword) || g.id.equals(keyword))) {
				found.add(groupJson(g, u.code));
			}
		}
		return paged(found, page, GROUP_PAGE);
	}

	private Object members(Group g, int page) {
		List<Object> list = new ArrayList<Object>();
		for (String member : g.members) {
			list.add(user(member));
		}
		return paged(list, page, MEMBER_PAGE);
	}

	private Object create(User u, String name, String desc, String uids) {
		if (name == null || name.trim().isEmpty()) {
			return fail(1, "请输入群名称");
		}
		Group g = newGroup(u.code, name.trim());
		g.desc = desc == null ? "" : desc;
		invite(u, g, uids);
		return ok(groupJson(g, u.code));
	}

	private Group newGroup(String creator, String name) {
		Group g = new Group();
		g.id = "G" + (10000 + groups.size() + 1);
		while (groups.containsKey(g.id)) {
			g.id = g.id + "0";
		}
		g.name = name;
		g.creatorId = creator;
		g.members.add(creator);
		groups.put(g.id, g);
		return g;
	}

	private Object edit(User u, Group g, String name, String desc) {
		if (!g.creatorId.equals(u.code)) {
			return fail(1, "只有群主可以修改群资料");
		}
		if (name != null && !name.trim().isEmpty()) {
			g.name = name.trim();
		}
		if (desc != null) {
			g.desc = desc;
		}
		for (String member : g.members) {
			if (!member.equals(u.code)) {
				putNotify(member, 10010, u.code, g, StubServer.GSON.toJson(groupJson(g, member)));
			}
		}
		return ok(groupJson(g, u.code));
	}

	private Object invite(User u, Group g, String uids) {
		for (String uid : codes(uids)) {
			if (!g.members.contains(uid) && server.users.byCode(uid) != null) {
				g.invites.put(uid, u.code);
				putNotify(uid, 205, u.code, g, u.name + "邀请你加入群" + g.name);
			}
		}
		return ok(null);
	}

	private Object kick(User u, Group g, String uids) {
		if (!g.creatorId.equals(u.code)) {
			return fail(1, "只有群主可以移除成员");
		}
		List<String> kicked = new ArrayList<String>();
		for (String uid : codes(uids)) {
			if (!uid.equals(u.code) && g.members.remove(uid)) {
				kicked.add(uid);
				putNotify(uid, 208, u.code, g, "你已被移出群" + g.name);
			}
		}
		if (!kicked.isEmpty()) {
			StringBuilder names = new StringBuilder();
			for (String uid : kicked) {
				names.append(names.length() == 0 ? "" : "、").append(user(uid).get("name"));
			}
			for (String member : g.members) {
				if (!member.equals(u.code)) {
					putNotify(member, 211, u.code, g, names + "被移出了群" + g.name);
				}
			}
		}
		return ok(null);
	}

	private Object apply(User u, Group g) {
		if (g.members.contains(u.code)) {
			return fail(1, "你已在群中");
		}
		g.applicants.add(u.code);
		putNotify(g.creatorId, 202, u.code, g, u.name + "申请加入群" + g.name);
		return ok(null);
	}

	private Object answerApply(User u, Group g, String applicant, boolean agree) {
		if (!g.creatorId.equals(u.code)) {
			return fail(1, "只有群主可以处理申请");
		}
		if (!g.applicants.remove(applicant)) {
			return fail(1, "没有该申请");
		}
		if (agree && !g.members.contains(applicant)) {
			g.members.add(applicant);
		}
		putNotify(applicant, agree ? 203 : 204, u.code, g, (agree ? "群主同意了你加入群" : "群主拒绝了你加入群") + g.name);
		return ok(null);
	}

	private Object answerInvite(User u, Group g, boolean agree) {
		String inviter = g.invites.remove(u.code);
		if (inviter == null) {
			return fail(1, "没有该邀请");
		}
		if (agree && !g.members.contains(u.code)) {
			g.members.add(u.code);
		}
		putNotify(inviter, agree ? 206 : 207, u.code, g, u.name + (agree ? "接受了你的邀请，加入了群" : "拒绝了你的邀请，没有加入群") + g.name);
		return ok(groupJson(g, u.code));
	}

	private Object quit(User u, Group g) {
		if (g.creatorId.equals(u.code)) {
			return fail(1, "群主不能退出群，只能解散群");
		}
		g.members.remove(u.code);
		for (String member : g.members) {
			putNotify(member, 209, u.code, g, u.name + "退出了群" + g.name);
		}
		return ok(null);
	}

	private Object dissolve(User u, Group g) {
		if (!g.creatorId.equals(u.code)) {
			return fail(1, "只有群主可以解散群");
		}
		groups.remove(g.id);
		for (String member : g.members) {
			if (!member.equals(u.code)) {
				putNotify(member, 210, u.code, g, "群" + g.name + "已被群主解散");
			}
		}
		return ok(null);
	}

	// ---------------------------------------------------------------- JSON

	/** A user as the SDK reads it (TCUser). */
	Map<String, Object> user(String code) {
		User u = server.users.byCode(code);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("uid", code);
		m.put("name", u == null ? code : u.name);
		m.put("head", u == null || u.graphicUrl == null ? "" : u.graphicUrl);
		return m;
	}

	/** A group as the SDK reads it (TCGroup(JSONObject)), seen by the viewer. */
	Map<String, Object> groupJson(Group g, String viewer) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("groupId", g.id);
		m.put("groupName", g.name);
		m.put("groupDesc", g.desc);
		m.put("groupLogoSmall", "");
		m.put("groupLogoLarge", "");
		m.put("creatorId", g.creatorId);
		m.put("creatorName", user(g.creatorId).get("name"));
		m.put("groupIsJoin", g.members.contains(viewer) ? 1 : 0);
		m.put("groupGetMsg", 1);
		return m;
	}

	private static List<String> codes(String csv) {
		List<String> list = new ArrayList<String>();
		if (csv != null) {
			for (String s : csv.split(",")) {
				if (!s.trim().isEmpty()) {
					list.add(s.trim());
				}
			}
		}
		return list;
	}

	private static int page(Request r) {
		try {
			return Math.max(1, Integer.parseInt(r.param("page")));
		} catch (Exception e) {
			return 1;
		}
	}

	private static Map<String, Object> paged(List<Object> all, int page, int size) {
		int totalPage = Math.max(1, (all.size() + size - 1) / size);
		int from = Math.min(all.size(), (page - 1) * size);
		Map<String, Object> out = ok(new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size))));
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("currentPage", page);
		info.put("totalPage", totalPage);
		out.put("pageInfo", info);
		return out;
	}

	private static Map<String, Object> ok(Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", 0);
		m.put("msg", "");
		if (data != null) {
			m.put("data", data);
		}
		return m;
	}

	private static Map<String, Object> fail(int code, String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("msg", msg);
		return m;
	}

	// ---------------------------------------------------------------- for tests: act as another user, look inside

	/** Logs the user in as another device would: the app's session of that user then gets onConflict. */
	public synchronized String login(String code) {
		return newToken(code);
	}

	public synchronized boolean isLoggedIn(String code) {
		return tokens.containsKey(code);
	}

	/** Sends a text message from one user to another, as the SDK does; returns the reply {code, msg, data}. */
	public Map<String, Object> sendText(String fromCode, String toCode, String text) {
		JsonObject m = textMessage(fromCode, text);
		m.addProperty("toId", toCode);
		m.addProperty("toName", (String) user(toCode).get("name"));
		m.addProperty("toHead", (String) user(toCode).get("head"));
		m.addProperty("chatType", 100);
		return sendMessage(fromCode, m);
	}

	/** Sends a text message from a member to a group. */
	public Map<String, Object> sendGroupText(String fromCode, String groupId, String text) {
		JsonObject m = textMessage(fromCode, text);
		m.addProperty("toId", groupId);
		m.addProperty("toHead", "");
		m.addProperty("chatType", 200);
		return sendMessage(fromCode, m);
	}

	/** Sends any message (the SDK's TCMessage JSON) from the user. */
	@SuppressWarnings("unchecked")
	public synchronized Map<String, Object> sendMessage(String fromCode, JsonObject message) {
		return (Map<String, Object>) send(server.users.byCode(fromCode), message);
	}

	private JsonObject textMessage(String fromCode, String text) {
		JsonObject m = new JsonObject();
		m.addProperty("messageTag", UUID.randomUUID().toString());
		m.addProperty("fromId", fromCode);
		m.addProperty("fromName", (String) user(fromCode).get("name"));
		m.addProperty("fromHead", (String) user(fromCode).get("head"));
		m.addProperty("messageType", 1);
		m.addProperty("sendTime", System.currentTimeMillis());
		m.add("fromExtendMap", new JsonObject());
		JsonObject body = new JsonObject();
		body.addProperty("content", text);
		m.add("textMessageBody", body);
		return m;
	}

	/** Puts a notify of the type into the user's inbox (from and groupId may be null). */
	public Map<String, Object> notify(String toCode, int type, String fromCode, String groupId, String content) {
		return putNotify(toCode, type, fromCode, groupId == null ? null : group(groupId), content);
	}

	/** Makes a group whose members (besides the creator) are already in; returns its id. */
	public synchronized String createGroup(String creatorCode, String name, String... memberCodes) {
		Group g = newGroup(creatorCode, name);
		for (String code : memberCodes) {
			if (!g.members.contains(code)) {
				g.members.add(code);
			}
		}
		return g.id;
	}

	public synchronized Group group(String id) {
		return groups.get(id);
	}

	public synchronized List<Group> groups() {
		return new ArrayList<Group>(groups.values());
	}

	/** Every message the server has routed, oldest first (TCMessage JSON). */
	public synchronized List<JsonObject> messages() {
		return new ArrayList<JsonObject>(messages);
	}

	/** What waits in the user's inbox (not fetched yet). */
	public synchronized List<Map<String, Object>> pending(String code) {
		return new ArrayList<Map<String, Object>>(inbox(code));
	}
}
