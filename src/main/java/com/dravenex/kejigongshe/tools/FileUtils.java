/*
 * Provides recursive helpers for measuring a directory, showing a byte count in readable units,
 * and deleting files older than a cutoff.
 */
package com.dravenex.kejigongshe.tools;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 目录大小(字节)
	 */
	public static long getDirSize(File dir) {
		// A missing path counts 0 and a plain file counts its own length.
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (!dir.isDirectory()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		// An unreadable directory, where listFiles returns null, adds nothing to the total.
		if (files != null) {
			for (File file : files) {
				size += file.isDirectory() ? getDirSize(file) : file.length();
			}
		}
		return size;
	}

	/**
	 * 文件大小的显示: B、KB、MB、G
	 */
	public static String formatFileSize(long fileS) {
		// Uses binary steps of 1024 with two fixed decimals: 1536 gives "1.50KB" and 5 gives
		// "5.00B". Zero alone is special-cased to "0KB".
		DecimalFormat df = new DecimalFormat("#.00");
		if (fileS == 0) {
			return "0KB";
		} else if (fileS < 1024) {
			return df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			return df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			return df.format((double) fileS / 1048576) + "MB";
		}
		return df.format((double) fileS / 1073741824) + "G";
	}

	/**
	 * 清除目录中修改时间早于curTime的文件, 返回删除的文件数
	 */
	public static int clearCacheFolder(File dir, long curTime) {
		int deletedFiles = 0;
		if (dir == null || !dir.isDirectory()) {
			return 0;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return 0;
		}
		// A subdirectory's contents are cleared first, then the directory itself is tried.
		// File.delete succeeds on a directory only when it is empty, so it is counted only then.
		// The cutoff is inclusive: an entry modified exactly at curTime is removed.
		for (File child : files) {
			if (child.isDirectory()) {
				deletedFiles += clearCacheFolder(child, curTime);
			}
			if (child.lastModified() <= curTime && child.delete()) {
				deletedFiles++;
			}
		}
		return deletedFiles;
	}
}
