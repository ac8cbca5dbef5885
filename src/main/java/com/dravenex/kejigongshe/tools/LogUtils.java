/*
 * Wraps android.util.Log under one shared tag; String.valueOf logs a null message as the text
 * "null".
 */
package com.dravenex.kejigongshe.tools;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {

	private static final String TAG = "kejigongshe";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
