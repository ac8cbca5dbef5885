/*
 * Broadcasts the app's unread count to launchers that listen for the generic badge action, tagged
 * with this package and, when it resolves, the launch activity.
 */
package com.dravenex.kejigongshe.chat.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标：发送启动器通用的角标广播
 */
public class BadgeUtil {

	public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

	public static void setBadgeCount(Context context, int count) {
		// Negative counts are sent as 0.
		if (count < 0) {
			count = 0;
		}
		Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class-name extra is left out when the package has no launch activity.
		if (launch != null && launch.getComponent() != null) {
			intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
		}
		context.sendBroadcast(intent);
	}
}
