/*
 * Part of the stand-in server (see StubServer): the accounts of the app's server, in memory.
 */
package com.dravenex.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Users {

	public static class User {
		public String code;
		public String loginName;
		public String password;
		public String name;
		public String mobile;
		public String sessionId;
		public String token;
		public String graphicUrl;
		/** Profile fields the areas keep (sex, birthday, city, email ...), as the app names them. */
		public final Map<String, Object> info = new LinkedHashMap<String, Object>();
	}

	private final List<User> users = new ArrayList<User>();
	private final Map<String, String> anonymous = new LinkedHashMap<String, String>();

	/** Creates a user with a new code. */
	public synchronized User create(String loginName, String password, String name) {
		User u = new User();
		u.code = "U" + (10000 + users.size() + 1);
		u.loginName = loginName;
		u.mobile = loginName;
		u.password = password;
		u.name = name;
		users.add(u);
		return u;
	}

	public synchronized User byLoginName(String loginName) {
		for (User u : users) {
			if (u.loginName != null && u.loginName.equals(loginName)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User byCode(String code) {
		for (User u : users) {
			if (u.code.equals(code)) {
				return u;
			}
		}
		return null;
	}

	private synchronized User bySession(String sessionId) {
		for (User u : users) {
			if (sessionId != null && sessionId.equals(u.sessionId)) {
				return u;
			}
		}
		return null;
	}

	/** The user whose session the request carries, or null. */
	public User of(StubServer.Request request) {
		return bySession(request.param("sessionId"));
	}

	/** A handler of a request that needs the session's user. */
	public interface UserHandler {
		Object handle(StubServer.Request request, User user) throws Exception;
	}

	/** Calls the handler with the request's session user; without one the answer is "请先登录". */
	public StubServer.Handler loggedIn(UserHandler handler) {
		return r -> {
			User u = of(r);
			return u == null ? notLoggedIn() : handler.handle(r, u);
		};
	}

	static Map<String, Object> notLoggedIn() {
		return AccountApi.reply(false, "请先登录");
	}

	public synchronized List<User> all() {
		return new ArrayList<User>(users);
	}

	/** Opens a new session for the user. */
	public synchronized void signIn(User u) {
		u.sessionId = UUID.randomUUID().toString().replace("-", "");
		u.token = UUID.randomUUID().toString().replace("-", "");
	}

	/** The code of the anonymous user of a device: the same code for the same device. */
	public synchronized String anonymousCode(String deviceId) {
		String code = anonymous.get(deviceId);
		if (code == null) {
			code = "A" + (10000 + anonymous.size() + 1);
			anonymous.put(deviceId, code);
		}
		return code;
	}
}
