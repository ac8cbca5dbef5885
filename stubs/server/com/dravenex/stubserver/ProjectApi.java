/*
 * Part of the stand-in server (see StubServer): the app server's research-project endpoints. Projects are what
 * users shared through project/addProject; papers and patents are the résumé entries users saved (ProfileApi).
 * From them it computes the recommended feed of each user (others' items, less those dismissed), the hot list,
 * search, similar items, the advert banner (the latest shared projects with a picture), and it keeps each user's
 * follows and collections. The 资讯 pages read the same items as articles: the news list, an article, and collecting
 * one.
 */
package com.dravenex.stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import com.dravenex.stubserver.StubServer.Part;
import com.dravenex.stubserver.StubServer.Request;
import com.dravenex.stubserver.Users.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ProjectApi {

	/** The parent codes of the two kinds of field (产业 and 专业), as the app's ClassifyEditActivity splits them. */
	public static final String INDUSTRY = "144730255109202374";
	public static final String DISCIPLINE = "144730252617402373";

	private static final String[] INDUSTRIES = { "电子信息", "生物医药", "新能源", "新材料", "先进制造", "节能环保" };
	private static final String[] DISCIPLINES = { "计算机科学", "材料科学", "化学", "机械工程", "电气工程", "生物学" };
	/** An item's kind by its typeCode, as an article's typename. */
	private static final String[] TYPE_NAMES = { "项目", "论文", "专利" };

	private static final Map<StubServer, ProjectApi> INSTANCES = Collections
			.synchronizedMap(new WeakHashMap<StubServer, ProjectApi>());
	/** Search answers carry highlight tags that the app strips from the raw text, so no HTML escaping. */
	private static final Gson RAW = new GsonBuilder().disableHtmlEscaping().create();

	/** A shared project: the fields as the app sent them, plus what the server adds. */
	private static class Project {
		String code;
		String userCode;
		JsonObject data;
		long time;
		String groupId;
		final List<Map<String, Object>> attachList = new ArrayList<Map<String, Object>>();
	}

	/** A project, paper or patent as the lists show it. */
	private static class Item {
		int typeCode;
		String code;
		String userCode;
		String name;
		String imageUrl;
		long time;
		final Set<String> features = new LinkedHashSet<String>();
		Map<String, Object> source;
	}

	private final StubServer server;
	private final List<Map<String, Object>> classifies = new ArrayList<Map<String, Object>>();
	private final List<Project> projects = new ArrayList<Project>();
	/** user code -> codes of the items the user asked to see less of. */
	private final Map<String, Set<String>> dismissed = new LinkedHashMap<String, Set<String>>();
	/** user code -> follows {focusCode (the item's code), typeCode, time}. */
	private final Map<String, List<Map<String, Object>>> follows = new LinkedHashMap<String, List<Map<String, Object>>>();
	/** user code -> collected contents (ContentHomeEntity's fields). */
	private final Map<String, List<Map<String, Object>>> collects = new LinkedHashMap<String, List<Map<String, Object>>>();
	/** item code -> reads; résumé entry code (the item's code) -> when the server first listed it. */
	private final Map<String, Integer> reads = new LinkedHashMap<String, Integer>();
	private final Map<String, Long> seen = new LinkedHashMap<String, Long>();
	private long nextCode = 1000001;
	private long lastTime;

	ProjectApi(StubServer server) {
		this.server = server;
		INSTANCES.put(server, this);
		for (int i = 0; i < INDUSTRIES.length; i++) {
			classifies.add(classify("1" + (1001 + i), INDUSTRIES[i], INDUSTRY));
		}
		for (int i = 0; i < DISCIPLINES.length; i++) {
			classifies.add(classify("2" + (1001 + i), DISCIPLINES[i], DISCIPLINE));
		}
		server.route("project/classify/listByParent", this::classifyList);
		server.route("project/addProject", server.users.loggedIn((r, u) -> save(r, u, false)));
		server.route("project/updateProject", server.users.loggedIn((r, u) -> save(r, u, true)));
		server.route("project/delProject", server.users.loggedIn(this::delProject));
		server.route("project/uploadFile", server.users.loggedIn(this::uploadFile));
		server.route("project/shareList", server.users.loggedIn(this::shareList));
		server.route("project/queryByCode", server.users.loggedIn(this::queryByCode));
		server.route("project/queryDetailApp", this::queryDetail);
		server.route("project/paper/queryPaperByCode", r -> queryEntry(r, 1));
		server.route("project/patent/queryPatentByCode", r -> queryEntry(r, 2));
		server.route("project/V2/findRecommends", this::findRecommends);
		server.route("project/delRecommend", server.users.loggedIn(this::delRecommend));
		server.route("project/neo/hotList", this::hotList);
		server.route("project/neo/listByProCode", this::similar);
		server.route("project/search", this::search);
		server.route("advert/advertList", this::advertList);
		server.route("project/focus/addFocus", server.users.loggedIn(this::addFocus));
		server.route("project/focusListV2", server.users.loggedIn(this::focusList));
		server.route("project/delFocusList", server.users.loggedIn(this::delFocusList));
		server.route("info/collect/collectList", this::collectList);
		server.route("info/collect/delCollectListApp", this::delCollects);
		server.route("info/collect/addCollectApp", server.users.loggedIn(this::addCollect));
		server.route("info/home/recommendApp", this::news);
		server.route("info/content/detailApp", this::article);
	}

	/** The project handlers of a running server (for tests and other areas). */
	public static ProjectApi of(StubServer server) {
		return INSTANCES.get(server);
	}

	// ---------------------------------------------------------------- Java API (tests, other areas)

	/** Shares a project for a user as project/addProject does (fields as the app names them); returns its code. */
	public synchronized String share(String userCode, Map<String, Object> fields) {
		return add(userCode, StubServer.GSON.toJsonTree(fields).getAsJsonObject()).code;
	}

	/** A user's shared projects, newest first, as the detail screens read them. */
	public synchronized List<Map<String, Object>> projects(String userCode) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Project p : newestFirst(projects)) {
			if (p.userCode.equals(userCode)) {
				out.add(full(p));
			}
		}
		return out;
	}

	/** Attaches a file to a project (the server stores it under its URL-encoded name); returns its URL. */
	public synchronized String attach(String code, String fileName, byte[] data) {
		Part part = new Part();
		part.fileName = URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
		part.data = data;
		String url = server.store(part);
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("fileName", fileName);
		a.put("attachUrl", url);
		find(code).attachList.add(a);
		return url;
	}

	/** The user follows the item (as project/focus/addFocus does); the follow's focusCode is the item's code. */
	public synchronized void follow(String userCode, String code) {
		Item item = item(code);
		for (Map<String, Object> f : list(follows, userCode)) {
			if (item.code.equals(f.get("focusCode"))) {
				return;
			}
		}
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		f.put("focusCode", item.code);
		f.put("typeCode", item.typeCode);
		f.put("time", now());
		list(follows, userCode).add(0, f);
	}

	/** Adds a content to a user's collections (ContentHomeEntity's fields); returns its code. */
	public synchronized String collect(String userCode, Map<String, Object> content) {
		Map<String, Object> c = new LinkedHashMap<String, Object>(content);
		String code = String.valueOf(nextCode++);
		c.put("code", code);
		list(collects, userCode).add(0, c);
		return code;
	}

	/** Copies of a user's collections, newest first. */
	public synchronized List<Map<String, Object>> collects(String userCode) {
		return copies(list(collects, userCode));
	}

	/** Copies of a user's follows {focusCode (the item's code), typeCode}, newest first. */
	public synchronized List<Map<String, Object>> follows(String userCode) {
		return copies(list(follows, userCode));
	}

	/** The codes a user asked to see less of. */
	public synchronized Set<String> dismissed(String userCode) {
		return new LinkedHashSet<String>(set(userCode));
	}

	// ---------------------------------------------------------------- projects

	private Object classifyList(Request r) {
		Map<String, Object> out = AccountApi.reply(true, "");
		out.put("classifyList", classifies);
		return out;
	}

	/** project/addProject and project/updateProject: the Gson'd Project of the app. */
	private synchronized Object save(Request r, User u, boolean update) {
		JsonObject data = r.json;
		if (data == null) {
			return AccountApi.reply(false, "参数错误");
		}
		String missing = missing(data);
		if (missing != null) {
			return AccountApi.reply(false, missing);
		}
		Project p;
		if (update) {
			p = find(text(data, "code"));
			if (p == null || !p.userCode.equals(u.code)) {
				return AccountApi.reply(false, "项目不存在");
			}
			p.data = data;
			data.addProperty("code", p.code);
		} else {
			p = add(u.code, data);
		}
		Map<String, Object> out = AccountApi.reply(true, "保存成功");
		out.put("obj", p.code);
		return out;
	}

	private Project add(String userCode, JsonObject data) {
		Project p = new Project();
		p.code = String.valueOf(nextCode++);
		p.userCode = userCode;
		p.time = now();
		data.addProperty("code", p.code);
		p.data = data;
		if (data.has("isCreateGroup") && data.get("isCreateGroup").getAsInt() == 1) {
			p.groupId = "G" + p.code;
		}
		projects.add(p);
		return p;
	}

	/** The message of the first required part that is missing, or null. */
	private static String missing(JsonObject data) {
		if (text(data, "name").isEmpty()) {
			return "项目名不能为空";
		}
		if (!data.has("classifyList") || data.getAsJsonArray("classifyList").size() == 0) {
			return "所属领域为必选";
		}
		if (text(data, "coreFunctions").isEmpty()) {
			return "核心功能不能为空";
		}
		if (text(data, "appProspect").isEmpty()) {
			return "应用前景不能为空";
		}
		if (text(data, "components").isEmpty()) {
			return "构成模块不能为空";
		}
		return null;
	}

	/** {code, isDelGroup "0" keep | "1" delete} -> obj.groupId of the project's group ("" when it had none). */
	private synchronized Object delProject(Request r, User u) {
		Project p = find(r.param("code"));
		if (p == null || !p.userCode.equals(u.code)) {
			return AccountApi.reply(false, "项目不存在");
		}
		projects.remove(p);
		for (List<Map<String, Object>> list : follows.values()) {
			list.removeIf(f -> p.code.equals(f.get("focusCode")));
		}
		Map<String, Object> obj = new LinkedHashMap<String, Object>();
		obj.put("groupId", p.groupId == null ? "" : p.groupId);
		obj.put("isDelGroup", r.param("isDelGroup"));
		server.log("project " + p.code + " deleted, group " + ("1".equals(r.param("isDelGroup")) ? "deleted" : "kept"));
		Map<String, Object> out = AccountApi.reply(true, "删除成功");
		out.put("obj", obj);
		return out;
	}

	/** A multipart upload of one picture -> {state: "SUCCESS", url}. */
	private Object uploadFile(Request r, User u) {
		if (r.files.isEmpty()) {
			Map<String, Object> out = AccountApi.reply(false, "没有文件");
			out.put("state", "FAIL");
			return out;
		}
		String url = server.store(r.files.values().iterator().next());
		Map<String, Object> out = AccountApi.reply(true, "");
		out.put("state", "SUCCESS");
		out.put("url", url);
		out.put("obj", url);
		return out;
	}

	/** The session user's projects, newest first, paged. */
	private synchronized Object shareList(Request r, User u) {
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Project p : newestFirst(projects)) {
			if (p.userCode.equals(u.code)) {
				mine.add(full(p));
			}
		}
		Map<String, Object> out = AccountApi.reply(true, "");
		out.put("page", page(mine, r));
		return out;
	}

	/** The edit screen's load of one's own project. */
	private synchronized Object queryByCode(Request r, User u) {
		Project p = find(r.param("code"));
		if (p == null || !p.userCode.equals(u.code)) {
			return AccountApi.reply(false, "项目不存在");
		}
		Map<String, Object> out = AccountApi.reply(true, "");
		out.put("project", full(p));
		return out;
	}

	/** A project's detail (counts a read). */
	private synchronized Object queryDetail(Request r) {
		Project p = find(r.param("code"));
		if (p == null) {
			return AccountApi.reply(false, "项目已过期！");
		}
		read(p.code);
		Map<String, Object> out = AccountApi.reply(true, "");
		out.put("project", full(p));
		User u = server.users.of(r);
		if (u != null) {
			out.put("loginUser", AccountApi.user(u));
		}
		return out;
	}

	/** A paper's or a patent's detail (counts a read). */
	private synchronized Object queryEntry(Request r, int typeCode) {
		Item item = item(r.param("code"));
		if (item == null || item.typeCode != typeCode) {
			return AccountApi.reply(false, "项目已过期！");
		}
		read(item.code);
		Map<String, Object> e = new LinkedHashMap<String, Object>(item.source);
		e.put("code", item.code);
		e.put("title", item.name);
		e.put("publishTimeFormate", format(item.time));
		e.put("commentCount", reads(item.code));
		User owner = server.users.byCode(item.userCode);
		e.put("userName", owner == null ? "" : owner.name);
		if (typeCode == 1) {
			e.put("abstractCn", item.source.get("abstract_cn"));
			e.put("attachFileName", item.source.get("attach_name"));
			e.put("attachUrl", item.source.get("attach"));
		}
		Map<String, Object> out = AccountApi.reply(true, "");
		out.put(typeCode == 1 ? "paper" : "patent", e);
		return out;
	}

	// ---------------------------------------------------------------- feed, hot list, search, similar

	/** Others' projects, papers and patents of the type (-1 all), less those the user dismissed, newest first. */
	private synchronized Object findRecommends(Request r) {
		String userCode = userCode(r);
		if (userCode == null) {
			return Users.notLoggedIn();
		}
		int type = number(r.param("type"), -1);
		Item hot = hottest(-1);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Item item : items()) {
			if (!item.userCode.equals(userCode) && !set(userCode).contains(item.code)
					&& (type == -1 || item.typeCode == type)) {
				Map<String, Object> row = recommend(item);
				row.put("isHot", hot != null && hot.code.equals(item.code) ? 1 : 0);
				rows.add(row);
			}
		}
		Map<String, Object> out = AccountApi.reply(true, "");
		out.put("hotProjectCode", hot == null ? null : hot.code);
		out.put("recommendCount", rows.size());
		out.put("typesCount", rows.size());
		out.put("page", page(rows, r));
		return out;
	}

	/** {typeCode, code}: the user sees less of it. */
	private synchronized Object delRecommend(Request r, User u) {
		String code = r.param("code");
		if (item(code) == null) {
			return AccountApi.reply(false, "内容不存在");
		}
		set(u.code).add(code);
		return AccountApi.reply(true, "");
	}

	/** The most read and followed items of the type (-1 all), at most count. */
	private synchronized Object hotList(Request r) {
		int type = number(r.param("type"), -1);
		List<Item> all = new ArrayList<Item>();
		for (Item item : items()) {
			if ((type == -1 || item.typeCode == type) && heat(item) > 0) {
				all.add(item);
			}
		}
		all.sort((a, b) -> heat(b) - heat(a));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Item item : all.subList(0, Math.min(all.size(), number(r.param("count"), 8)))) {
			Map<String, Object> row = recommend(item);
			row.put("isHot", 1);
			rows.add(row);
		}
		Map<String, Object> out = AccountApi.reply(true, "");
		out.put("hotList", rows);
		return out;
	}

	/**
	 * keywords (split on blanks) in an item's name or fields, by type 1001 all, 1003 projects, 1004 papers, 1005
	 * patents; the matches in the names are wrapped in highlight tags, and typesCount counts every type.
	 */
	private synchronized Object search(Request r) {
		String keywords = r.param("keywords") == null ? "" : r.param("keywords").trim();
		int type = number(r.param("type"), 1001);
		int wanted = type == 1003 ? 0 : type == 1004 ? 1 : type == 1005 ? 2 : -1;
		long[] counts = new long[3];
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Item item : items()) {
			String name = highlight(item, keywords);
			if (name == null) {
				continue;
			}
			counts[item.typeCode]++;
			if (wanted == -1 || item.typeCode == wanted) {
				Map<String, Object> row = recommend(item);
				row.put("name", name);
				rows.add(row);
			}
		}
		List<Map<String, Object>> typesCount = new ArrayList<Map<String, Object>>();
		for (int t = 0; t < 3; t++) {
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("typeCode", t);
			c.put("num", counts[t]);
			typesCount.add(c);
		}
		Map<String, Object> out = AccountApi.reply(true, "");
		out.put("page", page(rows, r));
		out.put("typesCount", typesCount);
		return RAW.toJson(out);
	}

	/** The name with every match of the keywords tagged, or null when neither the name nor a field matches. */
	private static String highlight(Item item, String keywords) {
		if (keywords.isEmpty()) {
			return null;
		}
		String name = item.name;
		boolean[] marked = new boolean[name.length()];
		boolean match = false;
		for (String k : keywords.split("\\s+")) {
			for (int i = name.indexOf(k); i >= 0; i = name.indexOf(k, i + 1)) {
				for (int j = i; j < i + k.length(); j++) {
					marked[j] = true;
				}
				match = true;
			}
			for (String f : item.features) {
				match |= f.contains(k);
			}
		}
		if (!match) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			if (marked[i] && (i == 0 || !marked[i - 1])) {
				out.append("<em>");
			}
			out.append(name.charAt(i));
			if (marked[i] && (i == name.length() - 1 || !marked[i + 1])) {
				out.append("</em>");
			}
		}
		return out.toString();
	}

	/**
	 * Items sharing fields or key technologies with the item (overlap of the two sets), best first: of every type for a
	 * project (its screen opens each row by typeCode), only papers for a paper and only patents for a patent (their
	 * screens open each row as their own type).
	 */
	private synchronized Object similar(Request r) {
		Item of = item(r.param("projectCode"));
		if (of == null) {
			return AccountApi.reply(false, "项目已过期！");
		}
		double threshold = r.param("similarThreshold") == null ? 0.5 : Double.parseDouble(r.param("similarThreshold"));
		List<Item> found = new ArrayList<Item>();
		final Map<String, Double> scores = new LinkedHashMap<String, Double>();
		for (Item item : items()) {
			double score = overlap(of.features, item.features);
			if (!item.code.equals(of.code) && score >= threshold && (of.typeCode == 0 || item.typeCode == of.typeCode)) {
				found.add(item);
				scores.put(item.code, score);
			}
		}
		found.sort((a, b) -> Double.compare(scores.get(b.code), scores.get(a.code)));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Item item : found) {
			rows.add(recommend(item));
		}
		Map<String, Object> out = AccountApi.reply(true, "");
		out.put("typesCount", rows.size());
		out.put("page", page(rows, r));
		return out;
	}

	private static double overlap(Set<String> a, Set<String> b) {
		if (a.isEmpty() || b.isEmpty()) {
			return 0;
		}
		Set<String> common = new HashSet<String>(a);
		common.retainAll(b);
		return (double) common.size() / Math.min(a.size(), b.size());
	}

	/** The banner: the latest shared projects with a picture (type "1" opens the project). */
	private synchronized Object advertList(Request r) {
		List<Map<String, Object>> adverts = new ArrayList<Map<String, Object>>();
		for (Project p : newestFirst(projects)) {
			String image = text(p.data, "imageUrl");
			if (!image.isEmpty() && adverts.size() < 4) {
				Map<String, Object> a = new LinkedHashMap<String, Object>();
				a.put("type", "1");
				a.put("relCode", p.code);
				a.put("link", "");
				a.put("imgText", text(p.data, "name"));
				a.put("imgUrl", image);
				adverts.add(a);
			}
		}
		Map<String, Object> out = AccountApi.reply(true, "");
		out.put("advertList", adverts);
		out.put("cycletime", 3000);
		return out;
	}

	// ---------------------------------------------------------------- follows and collections

	/** {projectFocus, projectCode}: the session user follows the item. */
	private synchronized Object addFocus(Request r, User u) {
		Item item = item(r.param("projectCode"));
		if (item == null) {
			return AccountApi.reply(false, "项目已过期！");
		}
		follow(u.code, item.code);
		return AccountApi.reply(true, "关注成功");
	}

	/** The session user's follows, newest first, paged; rows of items gone since are left out. */
	private synchronized Object focusList(Request r, User u) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : list(follows, u.code)) {
			Item item = item((String) f.get("focusCode"));
			if (item != null) {
				Map<String, Object> row = recommend(item);
				row.put("focusCode", f.get("focusCode"));
				row.put("focusType", String.valueOf(item.typeCode));
				row.put("creatTimeFormat", format((Long) f.get("time")));
				rows.add(row);
			}
		}
		Map<String, Object> out = AccountApi.reply(true, "");
		out.put("page", page(rows, r));
		return out;
	}

	/** codeLists="12,34": the codes of the items to unfollow. */
	private synchronized Object delFocusList(Request r, User u) {
		Set<String> codes = codes(r.param("codeLists"));
		list(follows, u.code).removeIf(f -> codes.contains(f.get("focusCode")));
		return AccountApi.reply(true, "");
	}

	/** The user's (userCode) collections, newest first, paged, in obj. */
	private synchronized Object collectList(Request r) {
		String userCode = userCode(r);
		if (userCode == null) {
			return Users.notLoggedIn();
		}
		Map<String, Object> out = AccountApi.reply(true, "");
		out.put("obj", page(copies(list(collects, userCode)), r).get("results"));
		return out;
	}

	/** codeList="12,34", userCode: the collections to drop. */
	private synchronized Object delCollects(Request r) {
		String userCode = userCode(r);
		if (userCode == null) {
			return Users.notLoggedIn();
		}
		Set<String> codes = codes(r.param("codeList"));
		list(collects, userCode).removeIf(c -> codes.contains(c.get("code")));
		return AccountApi.reply(true, "");
	}

	/** {code}: the session user collects the article (once). */
	private synchronized Object addCollect(Request r, User u) {
		Item item = item(r.param("code"));
		if (item == null) {
			return AccountApi.reply(false, "资讯不存在");
		}
		for (Map<String, Object> c : list(collects, u.code)) {
			if (item.code.equals(c.get("code"))) {
				return AccountApi.reply(true, "已收藏");
			}
		}
		list(collects, u.code).add(0, content(item));
		return AccountApi.reply(true, "收藏成功");
	}

	// ---------------------------------------------------------------- 资讯: each item as an article

	/** The news list: every item as an article, newest first, paged. */
	private synchronized Object news(Request r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Item item : items()) {
			rows.add(content(item));
		}
		Map<String, Object> out = AccountApi.reply(true, "");
		out.put("page", page(rows, r));
		return out;
	}

	/** {code}: the article (counts a read). */
	private synchronized Object article(Request r) {
		Item item = item(r.param("code"));
		if (item == null) {
			return AccountApi.reply(false, "资讯不存在");
		}
		read(item.code);
		Map<String, Object> out = AccountApi.reply(true, "");
		out.put("content", content(item));
		return out;
	}

	/** An item as a ContentHomeEntity: its owner is the source, its core functions or abstract the text. */
	private Map<String, Object> content(Item item) {
		User owner = server.users.byCode(item.userCode);
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("code", item.code);
		c.put("headline", item.name);
		c.put("source", owner == null ? "" : owner.name);
		c.put("typename", TYPE_NAMES[item.typeCode]);
		c.put("publishtime", format(item.time));
		Object text = item.typeCode == 0 ? text(find(item.code).data, "coreFunctions")
				: item.source.get(item.typeCode == 1 ? "abstract_cn" : "patentAbstract");
		c.put("summary", text == null ? "" : text);
		List<Map<String, Object>> pics = new ArrayList<Map<String, Object>>();
		if (!item.imageUrl.isEmpty()) {
			Map<String, Object> pic = new LinkedHashMap<String, Object>();
			pic.put("pic_addr", item.imageUrl);
			pics.add(pic);
		}
		c.put("picList", pics);
		return c;
	}

	// ---------------------------------------------------------------- helpers

	/** Every project, and every paper and patent of the users' résumés. */
	private List<Item> items() {
		List<Item> out = new ArrayList<Item>();
		for (Project p : projects) {
			out.add(item(p));
		}
		ProfileApi profile = ProfileApi.of(server);
		if (profile != null) {
			for (User u : server.users.all()) {
				for (Map<String, Object> e : profile.entries(ProfileApi.PAPERS, u.code)) {
					out.add(entry(1, u.code, e, "paper"));
				}
				for (Map<String, Object> e : profile.entries(ProfileApi.PATENTS, u.code)) {
					out.add(entry(2, u.code, e, "title"));
				}
			}
		}
		out.sort((a, b) -> Long.compare(b.time, a.time));
		return out;
	}

	private Item item(String code) {
		for (Item item : items()) {
			if (item.code.equals(code)) {
				return item;
			}
		}
		return null;
	}

	private static Item item(Project p) {
		Item item = new Item();
		item.typeCode = 0;
		item.code = p.code;
		item.userCode = p.userCode;
		item.name = text(p.data, "name");
		item.imageUrl = text(p.data, "imageUrl");
		item.time = p.time;
		for (String list : new String[] { "classifyList", "techList" }) {
			if (p.data.has(list) && p.data.get(list).isJsonArray()) {
				for (JsonElement e : p.data.getAsJsonArray(list)) {
					item.features.add(text(e.getAsJsonObject(), list.equals("techList") ? "techName" : "classifyName"));
				}
			}
		}
		return item;
	}

	private Item entry(int typeCode, String userCode, Map<String, Object> e, String titleKey) {
		Item item = new Item();
		item.typeCode = typeCode;
		String code = String.valueOf(e.get("code"));
		if (!seen.containsKey(code)) {
			seen.put(code, now());
		}
		item.code = code;
		item.userCode = userCode;
		item.name = e.get(titleKey) == null ? "" : String.valueOf(e.get(titleKey));
		item.imageUrl = "";
		item.time = seen.get(code);
		if (e.get("field") != null) {
			for (String f : String.valueOf(e.get("field")).split(",")) {
				if (!f.trim().isEmpty()) {
					item.features.add(f.trim());
				}
			}
		}
		item.source = e;
		return item;
	}

	/** An item as a Recommend row. */
	private Map<String, Object> recommend(Item item) {
		User owner = server.users.byCode(item.userCode);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("typeCode", item.typeCode);
		m.put("code", item.code);
		m.put("name", item.name);
		m.put("userCode", item.userCode);
		m.put("userName", owner == null ? "" : owner.name);
		m.put("userImg", owner == null ? "" : owner.graphicUrl);
		m.put("commentCount", reads(item.code));
		m.put("timeFormat", format(item.time));
		m.put("creatTimeFormat", format(item.time));
		m.put("url", item.imageUrl);
		m.put("imageUrl", item.imageUrl);
		m.put("isHot", 0);
		return m;
	}

	/** A project with everything the detail and edit screens read. */
	private Map<String, Object> full(Project p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, JsonElement> e : p.data.entrySet()) {
			m.put(e.getKey(), e.getValue());
		}
		User owner = server.users.byCode(p.userCode);
		m.put("code", p.code);
		m.put("userCode", p.userCode);
		m.put("userName", owner == null ? "" : owner.name);
		m.put("createTimeFormat", format(p.time));
		m.put("commentCount", 0); // no comments are kept; the share lists need a number
		m.put("readCount", reads(p.code));
		m.put("attachList", copies(p.attachList));
		return m;
	}

	/** The hottest item of the type (most read and followed), or null when nothing has been read or followed. */
	private Item hottest(int type) {
		Item best = null;
		for (Item item : items()) {
			if ((type == -1 || item.typeCode == type) && heat(item) > 0 && (best == null || heat(item) > heat(best))) {
				best = item;
			}
		}
		return best;
	}

	private int heat(Item item) {
		int heat = reads(item.code);
		for (List<Map<String, Object>> list : follows.values()) {
			for (Map<String, Object> f : list) {
				heat += item.code.equals(f.get("focusCode")) ? 2 : 0;
			}
		}
		return heat;
	}

	private void read(String code) {
		reads.put(code, reads(code) + 1);
	}

	private int reads(String code) {
		Integer n = reads.get(code);
		return n == null ? 0 : n;
	}

	private Project find(String code) {
		for (Project p : projects) {
			if (p.code.equals(code)) {
				return p;
			}
		}
		return null;
	}

	private static List<Project> newestFirst(List<Project> list) {
		List<Project> out = new ArrayList<Project>(list);
		Collections.reverse(out);
		return out;
	}

	/** The user a request names with userCode, else the session's. */
	private String userCode(Request r) {
		String code = r.param("userCode");
		if (code != null && !code.isEmpty()) {
			return code;
		}
		User u = server.users.of(r);
		return u == null ? null : u.code;
	}

	/** {results} of the page pageNum (from 1) of pageSize rows. */
	private static Map<String, Object> page(List<Map<String, Object>> rows, Request r) {
		int num = Math.max(1, number(r.param("pageNum"), 1));
		int size = Math.max(1, number(r.param("pageSize"), 10));
		int from = Math.min(rows.size(), (num - 1) * size);
		Map<String, Object> page = new LinkedHashMap<String, Object>();
		page.put("results", new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(rows.size(), from + size))));
		page.put("pageNum", num);
		page.put("pageSize", size);
		page.put("totalCount", rows.size());
		return page;
	}

	private Set<String> set(String userCode) {
		Set<String> s = dismissed.get(userCode);
		if (s == null) {
			s = new LinkedHashSet<String>();
			dismissed.put(userCode, s);
		}
		return s;
	}

	private static List<Map<String, Object>> list(Map<String, List<Map<String, Object>>> map, String userCode) {
		List<Map<String, Object>> list = map.get(userCode);
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
			map.put(userCode, list);
		}
		return list;
	}

	private static List<Map<String, Object>> copies(List<Map<String, Object>> list) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : list) {
			out.add(new LinkedHashMap<String, Object>(m));
		}
		return out;
	}

	private static Set<String> codes(String joined) {
		Set<String> codes = new HashSet<String>();
		if (joined != null) {
			for (String c : joined.split(",")) {
				codes.add(c.trim());
			}
		}
		return codes;
	}

	private static Map<String, Object> classify(String code, String name, String parent) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("classifyCode", code);
		c.put("classifyName", name);
		c.put("classifyParentCode", parent);
		return c;
	}

	private static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString().trim() : "";
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** A time later than every earlier one, so "newest first" holds within the same millisecond. */
	private long now() {
		lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
		return lastTime;
	}

	private static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
