/*
 * Part of the stand-in server (see StubServer): the app server's account endpoints (login, registration with SMS
 * codes and its résumé steps (kept by ProfileApi), password reset and change, phone binding, feedback).
 */
package com.dravenex.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;

import com.dravenex.stubserver.StubServer.Request;
import com.dravenex.stubserver.Users.User;

public class AccountApi {

	/** Registration steps: endpoint -> the résumé section (ProfileApi's) the entry goes to. */
	private static final String[][] REG_STEPS = {
			{ "sys/regUserEducation", ProfileApi.EDUCATIONS }, { "sys/regUserExperience", ProfileApi.EXPERIENCES },
			{ "sys/regUserPaper", ProfileApi.PAPERS }, { "sys/regUserPatent", ProfileApi.PATENTS },
			{ "sys/regUserAward", ProfileApi.AWARDS } };

	private static final String SMS = "短信 ";

	private static final Map<StubServer, AccountApi> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<StubServer, AccountApi>());

	/** An SMS code waiting to be used: for registration/binding ("reg") or for a password reset ("reset"). */
	private static class PendingCode {
		String code;
		String sessionId;
		String purpose;
	}

	private final StubServer server;
	private final Random random = new Random();
	private final Map<String, PendingCode> codes = new LinkedHashMap<String, PendingCode>();
	/** The feedback received, oldest first. */
	public final List<Map<String, Object>> feedback = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

	AccountApi(StubServer server) {
		this.server = server;
		BY_SERVER.put(server, this);
		server.route("mobileEntry/login", this::deviceLogin);
		server.route("sys/login", this::login);
		server.route("sys/getRegValidCode", r -> sendCode(r, "reg"));
		server.route("sys/getValidCode", r -> sendCode(r, "reset"));
		server.route("sys/register", this::register);
		server.route("sys/resetPwd", this::resetPwd);
		server.route("sys/bindMobile", this::bindMobile);
		server.route("sys/modifyPwd", this::modifyPwd);
		server.route("sys/feedback", this::feedback);
		for (String[] step : REG_STEPS) {
			final String section = step[1];
			server.route(step[0], r -> saveEntry(r, section));
		}
	}

	/** The account handlers of a running server. */
	public static AccountApi of(StubServer server) {
		return BY_SERVER.get(server);
	}

	/** The last SMS code the server "sent" to the phone (read from its log), or null. */
	public static String lastCode(StubServer server, String mobile) {
		List<String> log = server.log();
		String prefix = SMS + mobile + " 验证码 ";
		for (int i = log.size() - 1; i >= 0; i--) {
			if (log.get(i).startsWith(prefix)) {
				return log.get(i).substring(prefix.length());
			}
		}
		return null;
	}

	/** The anonymous login of a device: {loginName: device id, userType} -> obj.code. */
	private Object deviceLogin(Request r) {
		String device = r.param("loginName");
		if (device == null || device.isEmpty()) {
			return reply(false, "缺少设备号");
		}
		Map<String, Object> obj = new LinkedHashMap<String, Object>();
		obj.put("code", server.users.anonymousCode(device));
		obj.put("userType", r.param("userType"));
		Map<String, Object> out = reply(true, "");
		out.put("obj", obj);
		return out;
	}

	/** sys/login: {loginName, password} -> the user at top level with errno "0", or another errno and error. */
	private Object login(Request r) {
		User u = server.users.byLoginName(r.param("loginName"));
		if (u == null || !u.password.equals(r.param("password"))) {
			Map<String, Object> out = reply(false, "用户名或密码错误");
			out.put("errno", "1");
			out.put("error", "用户名或密码错误");
			return out;
		}
		server.users.signIn(u);
		Map<String, Object> out = user(u);
		out.put("success", true);
		out.put("errno", "0");
		out.put("error", "");
		return out;
	}

	/**
	 * sys/getRegValidCode (purpose "reg": the phone must be free) and sys/getValidCode (purpose "reset": the phone
	 * must belong to a user): {mobile} -> sessionId. The code is "sent" by the server's log. A logged-in caller's
	 * code is tied to its session, any other caller gets a new session id to send back with the code.
	 */
	private synchronized Object sendCode(Request r, String purpose) {
		String mobile = r.param("mobile");
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return fail("请输入正确的手机号码");
		}
		boolean taken = owner(mobile) != null;
		if ("reg".equals(purpose) && taken) {
			return fail("该手机号已注册");
		}
		if ("reset".equals(purpose) && !taken) {
			return fail("该手机号未注册");
		}
		User caller = server.users.of(r);
		PendingCode pending = new PendingCode();
		pending.code = String.format("%06d", random.nextInt(1000000));
		pending.sessionId = caller != null ? caller.sessionId : UUID.randomUUID().toString().replace("-", "");
		pending.purpose = purpose;
		codes.put(mobile, pending);
		server.log(SMS + mobile + " 验证码 " + pending.code);
		Map<String, Object> out = ok("验证码已发送");
		out.put("sessionId", pending.sessionId);
		return out;
	}

	/** sys/register: {mobile, validCode, password, confirmPassword}, ?sessionId of the code -> the new user, signed in. */
	private synchronized Object register(Request r) {
		String mobile = r.param("mobile");
		String password = r.param("password");
		if (mobile == null || owner(mobile) != null) {
			return fail("该手机号已注册");
		}
		if (!codeMatches(mobile, "reg", r.param("validCode"), r.param("sessionId"))) {
			return fail("验证码错误");
		}
		if (password == null || password.isEmpty()) {
			return fail("密码不能为空");
		}
		String confirm = confirmOf(r);
		if (confirm != null && !confirm.equals(password)) {
			return fail("两次密码不一致");
		}
		codes.remove(mobile);
		User u = server.users.create(mobile, password, mobile);
		server.users.signIn(u);
		Map<String, Object> out = user(u);
		out.putAll(ok("注册成功"));
		out.put("error", "");
		return out;
	}

	/** sys/resetPwd: {mobile, validCode, newPassword, confirmPassword}, ?sessionId of the code -> the new password. */
	private synchronized Object resetPwd(Request r) {
		String mobile = r.param("mobile");
		String password = r.param("newPassword");
		User u = mobile == null ? null : owner(mobile);
		if (u == null) {
			return fail("该手机号未注册");
		}
		if (!codeMatches(mobile, "reset", r.param("validCode"), r.param("sessionId"))) {
			return fail("验证码错误");
		}
		if (password == null || password.length() < 6) {
			return fail("密码长度不符合");
		}
		String confirm = confirmOf(r);
		if (confirm != null && !confirm.equals(password)) {
			return fail("两次密码不一致");
		}
		codes.remove(mobile);
		u.password = password;
		return ok("修改成功");
	}

	/** sys/bindMobile: form {mobile, validCode}, the session's user; the code must have been asked in that session. */
	private synchronized Object bindMobile(Request r) {
		User u = server.users.of(r);
		if (u == null) {
			return fail("请先登录");
		}
		String mobile = r.param("mobile");
		User owner = mobile == null ? null : owner(mobile);
		if (owner != null && owner != u) {
			return fail("该手机号已被绑定");
		}
		if (!codeMatches(mobile, "reg", r.param("validCode"), u.sessionId)) {
			return fail("验证码错误");
		}
		codes.remove(mobile);
		u.mobile = mobile;
		return ok("绑定成功");
	}

	/** sys/modifyPwd: {oldPassword, newPassword}, the session's user. */
	private Object modifyPwd(Request r) {
		User u = server.users.of(r);
		if (u == null) {
			return fail("请先登录");
		}
		String newPassword = r.param("newPassword");
		synchronized (u) {
			if (!u.password.equals(r.param("oldPassword"))) {
				return fail("原密码错误");
			}
			if (newPassword == null || newPassword.isEmpty()) {
				return fail("新密码不能为空");
			}
			u.password = newPassword;
		}
		return ok("修改成功");
	}

	/** sys/feedback: {userCode, feedTime, opinion, clientType}, kept with the session's user when there is one. */
	private Object feedback(Request r) {
		String opinion = r.param("opinion");
		if (opinion == null || opinion.trim().isEmpty()) {
			return fail("意见不能为空");
		}
		User u = server.users.of(r);
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("userCode", r.param("userCode"));
		item.put("sessionUser", u == null ? null : u.code);
		item.put("feedTime", r.param("feedTime"));
		item.put("opinion", opinion);
		item.put("clientType", r.param("clientType"));
		feedback.add(item);
		return ok("感谢您的反馈");
	}

	/** sys/regUser*: one résumé entry (JSON) saved under the session's user, in ProfileApi's section. */
	private Object saveEntry(Request r, String section) {
		User u = server.users.of(r);
		if (u == null) {
			return fail("请先登录");
		}
		if (r.json == null) {
			return fail("参数错误");
		}
		Map<String, Object> entry = new LinkedHashMap<String, Object>();
		for (String key : r.json.keySet()) {
			if (!r.json.get(key).isJsonNull()) {
				entry.put(key, r.param(key));
			}
		}
		ProfileApi.of(server).add(section, u.code, entry);
		return ok("保存成功");
	}

	/** The user whose login name or phone is the mobile, or null. */
	private User owner(String mobile) {
		for (User u : server.users.all()) {
			if (mobile.equals(u.loginName) || mobile.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	/** Whether the code is the one last sent to the phone for that purpose (and, when given, in that session). */
	private boolean codeMatches(String mobile, String purpose, String code, String sessionId) {
		PendingCode pending = mobile == null ? null : codes.get(mobile);
		return pending != null && pending.purpose.equals(purpose) && pending.code.equals(code)
				&& (sessionId == null || sessionId.isEmpty() || sessionId.equals(pending.sessionId));
	}

	/** The repeated password, when the client sends one. */
	private static String confirmOf(Request r) {
		return r.param("confirmPassword");
	}

	/** The user as the app reads it (UserEntity's fields). */
	public static Map<String, Object> user(User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(u.info);
		m.put("code", u.code);
		m.put("name", u.name);
		m.put("loginName", u.loginName);
		m.put("mobile", u.mobile);
		m.put("sessionId", u.sessionId);
		m.put("token", u.token);
		m.put("graphicUrl", u.graphicUrl);
		return m;
	}

	public static Map<String, Object> reply(boolean success, String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", success);
		m.put("msg", msg);
		return m;
	}

	/** A success the app reads either way: success true and errno "0". */
	private static Map<String, Object> ok(String msg) {
		Map<String, Object> m = reply(true, msg);
		m.put("errno", "0");
		return m;
	}

	/** A refusal: success false, errno "1", the message in msg and error. */
	private static Map<String, Object> fail(String msg) {
		Map<String, Object> m = reply(false, msg);
		m.put("errno", "1");
		m.put("error", msg);
		return m;
	}
}
