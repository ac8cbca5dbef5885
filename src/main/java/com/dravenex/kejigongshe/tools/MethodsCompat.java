/*
 * Returns the app's external cache directory, which Android gives as null when external storage is
 * unavailable.
 */
package com.dravenex.kejigongshe.tools;

import java.io.File;

import android.content.Context;

/**
 * 方法兼容
 */
public class MethodsCompat {

	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
