/*
 * Builds server URLs and sends blocking HTTP requests, returning the raw response body as a string
 * for callers to parse. Each public call packs its arguments into an ordered map or entity, post
 * turns that into JSON with the app's Gson, and request performs the exchange and throws on status
 * 400 and above. Logged-in endpoints get their address from getLoginUrl, which appends the session
 * ID held in the app properties. Login, code requests and reset by find key pass a null session
 * instead. DOMAIN_NAME and the path constants come from the implemented ChangeDigApi interface.
 * Every call blocks on the network, so it must run off the UI thread.
 */
package com.dravenex.kejigongshe.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.chat.http.NetApi;
import com.dravenex.kejigongshe.entity.Project;
import com.dravenex.kejigongshe.tools.LogUtils;

/**
 * 服务器接口: 地址拼接和同步请求(在子线程调用, 返回服务器的JSON)
 */
public class ApiClient implements ChangeDigApi {

	/**
	 * Every URL built by url() ends with this query prefix, and the session value is appended
	 * directly after it.
	 */
	private static final String SESSION = "?sessionId=";

	/**
	 * 主服务器地址, 带当前用户的会话(已含"?", 调用者可再拼"&...")
	 */
	public static String getLoginUrl(AppContext appContext, String path) {
		return url(path, appContext.getProperty("user.sessionId"));
	}

	/**
	 * 聊天(物流)服务器地址, 带令牌(已含"?", 调用者可再拼"&uid=...")
	 */
	public static String getOpenFireUrl(AppContext appContext, String path) {
		// A missing token is sent as an empty value rather than the text "null".
		String token = Common.getToken(appContext);
		return NetApi.LOGISTIC_SERVER + "/" + path + "?token=" + (token == null ? "" : token);
	}

	/**
	 * Drops one leading slash, so a path written with or without it gives the same URL. The
	 * session query is always appended, even for a null ID: "/user/info" with null gives
	 * DOMAIN_NAME + "user/info?sessionId=".
	 */
	private static String url(String path, String sessionId) {
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		return DOMAIN_NAME + path + SESSION + (sessionId == null ? "" : sessionId);
	}

	public static String login(AppContext appContext, String loginName, String password) throws Exception {
		// A LinkedHashMap keeps insertion order, so the JSON keys appear in the order they are put
		// here and in the methods below.
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("loginName", loginName);
		body.put("password", password);
		return post(url(SYS_LOGIN, null), appContext, body);
	}

	public static String register(AppContext appContext, String mobile, String validCode, String pass,
			String confirm_pass, String sessionId) throws Exception {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("mobile", mobile);
		body.put("validCode", validCode);
		body.put("password", pass);
		body.put("confirmPassword", confirm_pass);
		// The caller supplies the sessionId rather than it being read from app properties. A null
		// ID gives an empty sessionId parameter.
		return post(url(SYS_REGISTER, sessionId), appContext, body);
	}

	public static String getRegValidCode(AppContext appContext, String mobile) throws Exception {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("mobile", mobile);
		return post(url(GET_REGVALIDCODE, null), appContext, body);
	}

	public static String getValidCode(AppContext appContext, String mobile) throws Exception {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("mobile", mobile);
		return post(url(SYS_GETVALIDCODE, null), appContext, body);
	}

	/**
	 * 验证码校验并重设密码
	 */
	public static String verificationCode(AppContext appContext, String mobile, String validCode,
			String newPassword, String confirm_pass, String sessionId) throws Exception {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("mobile", mobile);
		body.put("validCode", validCode);
		body.put("newPassword", newPassword);
		body.put("confirmPassword", confirm_pass);
		return post(url(SYS_RESETRWD, sessionId), appContext, body);
	}

	public static String forgetPass(AppContext appContext, String find_key, String mobile, String validCode,
			String newPassword) throws Exception {
		// Posts to the same reset endpoint as verificationCode, but adds findKey, sends no
		// session, and repeats newPassword as confirmPassword, so the two always match.
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("findKey", find_key);
		body.put("mobile", mobile);
		body.put("validCode", validCode);
		body.put("newPassword", newPassword);
		body.put("confirmPassword", newPassword);
		return post(url(SYS_RESETRWD, null), appContext, body);
	}

	public static String saveProject(AppContext appContext, Project project) throws Exception {
		// The whole Project object is turned into the JSON body by the app's Gson.
		return post(getLoginUrl(appContext, ADD_PROJECT), appContext, project);
	}

	public static String getPersonalInfo(AppContext appContext) throws Exception {
		// The profile and list reads below are plain GETs with no body; only the session in the
		// URL identifies the user.
		return get(getLoginUrl(appContext, GET_PERSONAL_INFO));
	}

	public static String getAwardList(AppContext appContext) throws Exception {
		return get(getLoginUrl(appContext, USER_AWARD_LIST));
	}

	public static String getEducationList(AppContext appContext) throws Exception {
		return get(getLoginUrl(appContext, USER_EDUCATION_LIST));
	}

	public static String getExperienceList(AppContext appContext) throws Exception {
		return get(getLoginUrl(appContext, USER_EXPERIENCE_LIST));
	}

	public static String getPaperList(AppContext appContext) throws Exception {
		return get(getLoginUrl(appContext, USER_PAPER_LIST));
	}

	public static String getPatentList(AppContext appContext) throws Exception {
		return get(getLoginUrl(appContext, USER_PATENT_LIST));
	}

	private static String get(String url) throws Exception {
		return request("GET", url, null);
	}

	/**
	 * POST JSON
	 */
	private static String post(String url, AppContext appContext, Object body) throws Exception {
		// Gson produces the JSON text; request then writes it as UTF-8 bytes.
		return request("POST", url, appContext.getGson().toJson(body));
	}

	private static String request(String method, String url, String json) throws Exception {
		LogUtils.i(method + " " + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The connect timeout is 15 s and each read may wait 30 s.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			// A body, and with it the JSON Content-Type header, is sent only when json is
			// non-null, which is the case for POST but not GET.
			if (json != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				try {
					out.write(json.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			// For status 400 and above the body comes from the error stream, which can be null;
			// the loop then reads nothing.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			try {
				// read returns -1 at end of stream, and the > 0 test also stops on a zero-length
				// read.
				for (int n; in != null && (n = in.read(buffer)) > 0;) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				if (in != null) {
					in.close();
				}
			}
			// The body is drained and the stream closed before the throw. The exception carries
			// only the status, e.g. "HTTP 500", not the response text.
			if (code >= 400) {
				throw new Exception("HTTP " + code);
			}
			return bytes.toString("UTF-8");
		} finally {
			// Runs on every path, including the exceptions above.
			conn.disconnect();
		}
	}
}
