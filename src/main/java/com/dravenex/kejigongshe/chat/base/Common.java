/*
 * Holds chat login state. The logged-in user is stored as Gson JSON under one key, while uid and
 * token are cached in static fields. getUid and getToken fall back to the stored user when their
 * cache is empty, and return "" when nothing is stored. Chat type, notification time, and the
 * sound and message flags live in the same preferences file.
 */
package com.dravenex.kejigongshe.chat.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravenex.kejigongshe.entity.UserEntity;
import com.google.gson.Gson;

/**
 * 聊天的登录结果和设置(保存在SharedPreferences "login_shared")
 */
public class Common {

	private static final String SHARED = "login_shared";
	private static final String LOGIN = "login";

	private static String uid = "";
	private static String token = "";
	private static boolean netWorkState = true;

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
	}

	/**
	 * 保存登录结果, null清除
	 */
	public static void saveLoginResult(Context context, UserEntity user) {
		SharedPreferences.Editor editor = preferences(context).edit();
		if (user == null) {
			editor.remove(LOGIN);
		} else {
			editor.putString(LOGIN, new Gson().toJson(user));
		}
		// commit writes synchronously, so the change is on disk when this returns.
		editor.commit();
	}

	public static UserEntity getLoginResult(Context context) {
		String json = preferences(context).getString(LOGIN, null);
		return json == null ? null : new Gson().fromJson(json, UserEntity.class);
	}

	public static boolean isLogin(Context context) {
		// Logged in means a non-empty uid, taken from the cache or from the stored user.
		return !TextUtils.isEmpty(getUid(context));
	}

	public static void setUid(String id) {
		uid = id;
	}

	public static String getUid(Context context) {
		if (TextUtils.isEmpty(uid)) {
			UserEntity user = getLoginResult(context);
			// The fallback does not fill the cache, so each call parses the stored JSON again
			// until setUid is called.
			return user == null ? "" : user.getUid();
		}
		return uid;
	}

	public static void setToken(String value) {
		token = value;
	}

	public static String getToken(Context context) {
		if (TextUtils.isEmpty(token)) {
			UserEntity user = getLoginResult(context);
			return user == null ? "" : user.getmToken();
		}
		return token;
	}

	/**
	 * 当前打开的聊天类型
	 */
	public static void setChatType(Context context, int chatType) {
		preferences(context).edit().putInt("chatType", chatType).commit();
	}

	public static int getChatType(Context context) {
		// Returns -1 when no chat type has been saved.
		return preferences(context).getInt("chatType", -1);
	}

	public static long getNotificationTime(Context context) {
		return preferences(context).getLong("notificationTime", 0);
	}

	public static void saveNotificationTime(Context context, long time) {
		preferences(context).edit().putLong("notificationTime", time).commit();
	}

	public static boolean getOpenSound(Context context) {
		return preferences(context).getBoolean("openSound", true);
	}

	public static boolean getAcceptMsgAuth(Context context) {
		return preferences(context).getBoolean("acceptMsgAuth", true);
	}

	public static void setNetWorkState(boolean state) {
		netWorkState = state;
	}

}
