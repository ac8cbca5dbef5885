/*
 * Part of the stand-in server (see StubServer): the app server's profile endpoints (personal info, avatar upload,
 * the résumé sections, a user's home page and the download list), on what the server holds for the session's user.
 */
package com.dravenex.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.dravenex.stubserver.StubServer.Part;
import com.dravenex.stubserver.StubServer.Request;
import com.dravenex.stubserver.Users.User;
import com.google.gson.JsonElement;

public class ProfileApi {

	/** The résumé sections, by the key the app's MyHomePageData reads them from. */
	public static final String EDUCATIONS = "userEducations";
	public static final String EXPERIENCES = "userExperiences";
	public static final String PAPERS = "userPapers";
	public static final String PATENTS = "userPatents";
	public static final String AWARDS = "userAwards";

	/** Profile fields kept in User.info. */
	private static final String[] INFO_FIELDS = { "sex", "birthday", "provinceName", "cityName", "city", "openMobile",
			"email", "openEmail" };

	private static final Map<StubServer, ProfileApi> INSTANCES = Collections
			.synchronizedMap(new WeakHashMap<StubServer, ProfileApi>());

	private final StubServer server;
	/** section -> user code -> entries (the fields as the app names them). */
	private final Map<String, Map<String, List<Map<String, Object>>>> sections = new LinkedHashMap<String, Map<String, List<Map<String, Object>>>>();
	/** user code -> downloads ({contentType, name, url ...}). */
	private final Map<String, List<Map<String, Object>>> downloads = new LinkedHashMap<String, List<Map<String, Object>>>();
	private int nextCode = 1;

	ProfileApi(StubServer server) {
		this.server = server;
		INSTANCES.put(server, this);
		server.route("sys/getPersonalInfo", server.users.loggedIn(this::getPersonalInfo));
		server.route("sys/savePersonalInfo", server.users.loggedIn(this::savePersonalInfo));
		server.route("sys/uploadImage", server.users.loggedIn(this::uploadImage));
		server.route("sys/getPersonalResume", server.users.loggedIn(this::getPersonalResume));
		server.route("project/getUserAllInfo", this::getUserAllInfo);
		server.route("user/download/getUserDownloadList", server.users.loggedIn(this::downloadList));
		section("sys/userEducationList", "sys/saveUserEducation", "sys/userEducationDel", EDUCATIONS);
		section("sys/userExperienceList", "sys/userExperienceSave", "sys/userExperienceDel", EXPERIENCES);
		section("sys/userPaperList", "sys/userPaperSave", "sys/userPaperDel", PAPERS);
		section("sys/userPatentList", "sys/userPatentSave", "sys/userPatentDel", PATENTS);
		section("sys/userAwardList", "sys/userAwardSave", "sys/userAwardDel", AWARDS);
	}

	/** The profile handlers of a running server (for tests and other areas). */
	public static ProfileApi of(StubServer server) {
		return INSTANCES.get(server);
	}

	private void section(String list, String save, String del, final String key) {
		server.route(list, server.users.loggedIn((r, u) -> list(r, u, key)));
		server.route(save, server.users.loggedIn((r, u) -> save(r, u, key)));
		server.route(del, server.users.loggedIn((r, u) -> delete(r, u, key)));
	}

	/** A copy of a user's entries of a section. */
	public synchronized List<Map<String, Object>> entries(String section, String userCode) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : own(section, userCode)) {
			out.add(new LinkedHashMap<String, Object>(e));
		}
		return out;
	}

	/** Adds an entry to a user's section, giving it a code; returns the code. */
	public synchronized String add(String section, String userCode, Map<String, Object> fields) {
		Map<String, Object> e = new LinkedHashMap<String, Object>(fields);
		// a number, as the app parses follow codes (ProjectApi lists papers and patents under this code), apart
		// from the project codes
		String code = String.valueOf(5000000 + nextCode++);
		e.put("code", code);
		e.put("userCode", userCode);
		own(section, userCode).add(e);
		return code;
	}

	/** Records a download of the user's ({contentType, name, url ...}). */
	public synchronized void addDownload(String userCode, Map<String, Object> download) {
		List<Map<String, Object>> list = downloads.get(userCode);
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
			downloads.put(userCode, list);
		}
		list.add(new LinkedHashMap<String, Object>(download));
	}

	private List<Map<String, Object>> own(String section, String userCode) {
		Map<String, List<Map<String, Object>>> byUser = sections.get(section);
		if (byUser == null) {
			byUser = new LinkedHashMap<String, List<Map<String, Object>>>();
			sections.put(section, byUser);
		}
		List<Map<String, Object>> list = byUser.get(userCode);
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
			byUser.put(userCode, list);
		}
		return list;
	}

	/** The user as the profile screens read it: the account fields, the info fields and the address shown. */
	private static Map<String, Object> profile(User u) {
		Map<String, Object> m = AccountApi.user(u);
		m.remove("sessionId");
		m.remove("token");
		String province = (String) u.info.get("provinceName");
		String city = (String) u.info.get("cityName");
		if (province != null || city != null) {
			m.put("address", (province == null ? "" : province) + (city == null ? "" : " " + city));
		}
		return m;
	}

	private Object getPersonalInfo(Request r, User u) {
		Map<String, Object> out = AccountApi.reply(true, "");
		out.put("obj", profile(u));
		return out;
	}

	/** {code?, name, sex, birthday, provinceName, cityName, city, mobile, openMobile, email, openEmail, graphicUrl?}. */
	private Object savePersonalInfo(Request r, User u) {
		String name = r.param("name");
		if (name == null || name.trim().isEmpty()) {
			return AccountApi.reply(false, "姓名不能为空");
		}
		synchronized (server.users) {
			u.name = name.trim();
			if (r.param("mobile") != null && !r.param("mobile").isEmpty()) {
				u.mobile = r.param("mobile");
			}
			if (r.param("graphicUrl") != null) {
				u.graphicUrl = r.param("graphicUrl");
			}
			for (String f : INFO_FIELDS) {
				if (r.param(f) != null) {
					u.info.put(f, r.param(f));
				}
			}
		}
		return AccountApi.reply(true, "保存成功");
	}

	/** Multipart "image": stores the file and answers its URL (obj), which then serves the image. */
	private Object uploadImage(Request r, User u) {
		Part image = r.files.get("image");
		if (image == null || image.data.length == 0) {
			return AccountApi.reply(false, "请选择图片");
		}
		if (image.contentType == null) {
			image.contentType = "image/jpeg";
		}
		Map<String, Object> out = AccountApi.reply(true, "上传成功");
		out.put("obj", server.store(image));
		return out;
	}

	private Object getPersonalResume(Request r, User u) {
		return allInfo(u, false);
	}

	/** A user's home page: query userCode (none: the session's own user). */
	private Object getUserAllInfo(Request r) {
		String code = r.param("userCode");
		User u = code == null || code.isEmpty() ? server.users.of(r) : server.users.byCode(code);
		if (u == null) {
			return AccountApi.reply(false, code == null || code.isEmpty() ? "请先登录" : "用户不存在");
		}
		return allInfo(u, true);
	}

	private synchronized Map<String, Object> allInfo(User u, boolean projects) {
		Map<String, Object> out = AccountApi.reply(true, "");
		out.put("user", profile(u));
		for (String key : new String[] { EDUCATIONS, EXPERIENCES, PAPERS, PATENTS, AWARDS }) {
			out.put(key, entries(key, u.code));
		}
		if (projects) {
			ProjectApi shared = ProjectApi.of(server);
			out.put("userProjects", shared == null ? new ArrayList<Map<String, Object>>() : shared.projects(u.code));
		}
		return out;
	}

	private synchronized Object list(Request r, User u, String key) {
		Map<String, Object> out = AccountApi.reply(true, "");
		out.put("obj", entries(key, u.code));
		return out;
	}

	/** JSON body: the entry's fields, with "code" when an existing entry is edited. */
	private synchronized Object save(Request r, User u, String key) {
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		if (r.json != null) {
			for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
				if (!e.getValue().isJsonNull()) {
					fields.put(e.getKey(), r.param(e.getKey()));
				}
			}
		} else {
			fields.putAll(r.form);
		}
		fields.remove("sessionId");
		String code = (String) fields.remove("code");
		if (code == null || code.isEmpty()) {
			Map<String, Object> out = AccountApi.reply(true, "保存成功");
			out.put("code", add(key, u.code, fields));
			return out;
		}
		for (Map<String, Object> e : own(key, u.code)) {
			if (code.equals(e.get("code"))) {
				e.putAll(fields);
				e.put("userCode", u.code);
				return AccountApi.reply(true, "保存成功");
			}
		}
		return AccountApi.reply(false, "记录不存在");
	}

	/** Form "code". */
	private synchronized Object delete(Request r, User u, String key) {
		String code = r.param("code");
		List<Map<String, Object>> list = own(key, u.code);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).get("code").equals(code)) {
				list.remove(i);
				return AccountApi.reply(true, "删除成功");
			}
		}
		return AccountApi.reply(false, "记录不存在");
	}

	/** Query contentType: the user's downloads of that type. */
	private synchronized Object downloadList(Request r, User u) {
		String type = r.param("contentType");
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> all = downloads.get(u.code);
		if (all != null) {
			for (Map<String, Object> d : all) {
				if (type == null || type.equals(String.valueOf(d.get("contentType")))) {
					out.add(new LinkedHashMap<String, Object>(d));
				}
			}
		}
		server.log("download list of " + u.code + " (contentType " + type + "): " + out.size());
		Map<String, Object> reply = AccountApi.reply(true, "");
		reply.put("obj", out);
		return reply;
	}
}
