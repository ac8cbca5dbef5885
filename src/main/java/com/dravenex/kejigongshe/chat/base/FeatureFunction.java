/*
 * Static, independent helpers for chat: file names, storage checks, dp conversion, chat timestamp
 * text and foreground detection.
 */
package com.dravenex.kejigongshe.chat.base;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 聊天用到的公共方法：文件名、SD卡、尺寸换算、时间显示、前后台判断
 */
public class FeatureFunction {

	/**
	 * 拍照用的文件名，按时间生成，如 IMG_20240101_120000.jpg
	 */
	public static String getPhotoFileName() {
		SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
		return format.format(new Date()) + ".jpg";
	}

	/**
	 * 创建文件夹，文件夹存在时返回true
	 */
	public static boolean newFolder(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		// A failed mkdirs is not reported directly; the final exists check gives the result.
		return file.exists();
	}

	/**
	 * 扩展名(带点，如".jpg")是否为图片
	 */
	public static boolean isPic(String ext) {
		if (ext == null) {
			return false;
		}
		String name = ext.toLowerCase(Locale.US);
		// Exact match only, so the dot is required: ".JPG" passes after lower-casing, but "jpg"
		// does not.
		return name.equals(".jpg") || name.equals(".jpeg") || name.equals(".png") || name.equals(".gif")
				|| name.equals(".bmp");
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 由url生成固定的文件名(MD5)
	 */
	public static String generator(String url) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(url.getBytes("UTF-8"));
			// %032x pads with leading zeros, so names are always 32 hex characters even when the
			// digest starts with zero bytes; if hashing fails, the string hash code is used
			// instead.
			return String.format("%032x", new BigInteger(1, bytes));
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}

	/**
	 * 回收全部图片并清空
	 */
	public static void freeBitmap(HashMap<String, Bitmap> cache) {
		if (cache == null || cache.isEmpty()) {
			return;
		}
		for (Bitmap bitmap : cache.values()) {
			if (bitmap != null && !bitmap.isRecycled()) {
				// Bitmaps already recycled are skipped; the map is cleared afterwards so it holds
				// no recycled bitmaps.
				bitmap.recycle();
			}
		}
		cache.clear();
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, which
		// becomes 5.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 聊天时间显示：今天显示时分，昨天显示"昨天 时分"，今年显示月日，更早显示年月日
	 */
	public static String getEMCCSecondTime(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		// Within one year, the day-of-year difference decides: 0 shows HH:mm, 1 adds the yesterday
		// prefix, and anything else, including future days, shows month and day.
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return getFormatTime(time, "HH:mm");
			} else if (days == 1) {
				return "昨天 " + getFormatTime(time, "HH:mm");
			}
			return getFormatTime(time, "MM-dd HH:mm");
		}
		// Across a year boundary, such as now on a year's first day and the time on the previous
		// year's last day, stepping back one day still catches yesterday; older times show the
		// full year.
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + getFormatTime(time, "HH:mm");
		}
		return getFormatTime(time, "yyyy-MM-dd HH:mm");
	}

	public static String getFormatTime(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/**
	 * 下拉刷新的更新时间
	 */
	public static String getRefreshTime() {
		return getFormatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
	}

	/**
	 * 应用是否在前台
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		// Only a process named exactly like the package and at IMPORTANCE_FOREGROUND counts; a
		// null process list counts as background.
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(packageName)
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 应用是否在后台
	 */
	public static boolean isBackground(Context context) {
		return !isAppOnForeground(context);
	}
}
