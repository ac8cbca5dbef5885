/*
 * Provides device helpers: dp and pixel conversion using the system display density, and a device
 * identifier with fallbacks.
 */
package com.dravenex.kejigongshe.tools;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 通用工具
 */
public class CommonUtils {

	public static int dip2px(int dp) {
		// Adding 0.5 before the int cast rounds to nearest for non-negative input: 3 dp at density
		// 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(int px) {
		// With the same rounding, 5 px at density 1.5 gives 3.33 + 0.5, truncated to 3 dp.
		return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 设备号(匿名登录的登录名)
	 */
	@SuppressWarnings("deprecation")
	public static String getDEVICE_ID(Context context) {
		String id = null;
		// Any failure of the telephony lookup, including a null service, is logged and falls
		// through to the next source.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (Exception e) {
			LogUtils.e("getDeviceId:" + e);
		}
		// Blank as well as null counts as missing. The order is telephony ID, then ANDROID_ID,
		// then SERIAL plus MODEL.
		if (StringUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (StringUtils.isEmpty(id)) {
			id = android.os.Build.SERIAL + android.os.Build.MODEL;
		}
		return id;
	}
}
