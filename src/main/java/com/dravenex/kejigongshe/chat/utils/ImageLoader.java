/*
 * Loads chat images off the main thread and shows them on an ImageView. getBitmap shows a cached
 * bitmap at once if it has not been recycled. Otherwise it shows the progress bar, runs load on a
 * shared worker thread, and posts the result to the main looper, where it is cached by URL and
 * passed to show.
 */
package com.dravenex.kejigongshe.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dravenex.kejigongshe.tools.LogUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 聊天图片异步加载：网络地址(http)下载，其它当作本地文件；结果缓存在 getImageBuffer()，
 * 只有当 ImageView 的 tag 仍是该地址时才显示到它上面
 */
public class ImageLoader {

	/**
	 * Static, so all loaders share it and at most three loads run at once.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final HashMap<String, Bitmap> mImageBuffer = new HashMap<String, Bitmap>();

	public HashMap<String, Bitmap> getImageBuffer() {
		return mImageBuffer;
	}

	public void getBitmap(Context context, final ImageView imageView, final ProgressBar progressBar, final String url,
			int type, boolean isRound, boolean isScale) {
		// Null or empty URLs do nothing, not even with the progress bar.
		if (url == null || url.length() == 0) {
			return;
		}
		Bitmap cached = mImageBuffer.get(url);
		if (cached != null && !cached.isRecycled()) {
			show(imageView, progressBar, url, cached);
			return;
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							// Failed loads are not cached, so the next request for the URL tries
							// again.
							mImageBuffer.put(url, bitmap);
						}
						show(imageView, progressBar, url, bitmap);
					}
				});
			}
		});
	}

	private void show(ImageView imageView, ProgressBar progressBar, String url, Bitmap bitmap) {
		// Hidden on every outcome, including a failed load.
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		// An untagged view always takes the bitmap, and a tagged one only when its tag equals this
		// URL, so a reused row keeps its newer image.
		if (imageView != null && bitmap != null && (imageView.getTag() == null || url.equals(imageView.getTag()))) {
			imageView.setImageBitmap(bitmap);
		}
	}

	private Bitmap load(String url) {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			return BitmapFactory.decodeFile(url);
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != 200) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogUtils.e("图片加载失败: " + url + " " + e.getMessage());
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
