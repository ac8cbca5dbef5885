package com.dravenex.kejigongshe.tools;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片工具: 打开相册、由 Uri 取得图片路径、按尺寸压缩。
 */
public class PhotoUtils {
	/** 相册选图的请求码 (调用者在 onActivityResult 里按 5002 处理) */
	public static final int REQUEST_CODE_GALLERY = 5002;
	/** 压缩后图片的最长边 */
	private static final int MAX_SIDE = 800;

	/**
	 * 打开本地相册
	 */
	public static void openLocalImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// CATEGORY_OPENABLE asks for Uris that openInputStream can read, which the cache-copy
		// fallback relies on.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CODE_GALLERY);
	}

	/**
	 * 取得 Uri 指向图片的文件路径; 内容提供者的图片先复制到缓存目录
	 */
	public static String getImagePath(Uri uri, Activity activity) {
		if (uri == null) {
			return null;
		}
		String path = getAbsolutePathFromNoStandardUri(uri);
		if (StringUtils.isEmpty(path)) {
			path = getAbsoluteImagePath(activity, uri);
		}
		// A media-store path may be missing or point to no file. The existence check sends both
		// cases to the stream copy, and null comes back only when all three steps fail.
		if (StringUtils.isEmpty(path) || !new File(path).exists()) {
			path = copyToCache(activity, uri);
		}
		return path;
	}

	/**
	 * file:// 的 Uri 直接给出路径, 其它返回 null
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri != null && "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * 从媒体库查询图片路径, 查不到返回 null
	 */
	public static String getAbsoluteImagePath(Activity activity, Uri uri) {
		if (uri == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// getColumnIndex returns -1 when the provider has no DATA column.
				return index < 0 ? null : cursor.getString(index);
			}
		} catch (Exception e) {
			LogUtils.e("getAbsoluteImagePath: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 按最长边 800 像素采样读取图片
	 */
	public static Bitmap compressPath(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The bounds-only decode fills outWidth and outHeight without allocating pixels. For an
		// unreadable file they are -1, so the sample stays 1 and the final decode returns null.
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// Doubles the sample until the longest side fits. For 3000x2000 it tries 3000 and 1500,
		// then stops at sample 4, giving about 750x500; 1601 stops at sample 2, since integer
		// division gives exactly 800.
		while (side / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private static String copyToCache(Activity activity, Uri uri) {
		// Each pick gets a new millisecond-stamped name ending in .jpg, whatever the real format;
		// nothing here deletes these copies.
		File file = new File(activity.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = activity.getContentResolver().openInputStream(uri);
			// A provider that yields no stream returns null before any output file is created.
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			LogUtils.e("copyToCache: " + e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				LogUtils.e("copyToCache: " + e);
			}
		}
	}
}
