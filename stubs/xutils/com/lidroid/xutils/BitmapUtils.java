// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: BitmapUtils.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Loads an image (an http(s) URL through HttpURLConnection, or a file path) on a worker thread,
 * decodes it with BitmapFactory and shows it on the main thread; the loading image shows
 * meanwhile, the failure image for an empty URI or a failed load. No cache is kept, so the disk
 * cache folder given to the constructor is not used.
 */
public class BitmapUtils {
	private static final int TIMEOUT = 15000;
	private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "xutils-bitmap");
		t.setDaemon(true);
		return t;
	});

	private final Context context;
	private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();
	private final DefaultBitmapLoadCallBack<ImageView> callBack = new DefaultBitmapLoadCallBack<ImageView>();
	/** The URI each view waits for (a list row may be given another before the first arrives); main thread only. */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context;
	}

	@SuppressWarnings("deprecation")
	public BitmapUtils configDefaultLoadingImage(int resId) {
		defaultConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
		return this;
	}

	@SuppressWarnings("deprecation")
	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		defaultConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		defaultConfig.setBitmapConfig(config);
		return this;
	}

	/** Call on the main thread. */
	public void display(final ImageView view, final String uri) {
		if (TextUtils.isEmpty(uri)) {
			pending.remove(view);
			callBack.onLoadFailed(view, uri, defaultConfig.getLoadFailedDrawable());
			return;
		}
		pending.put(view, uri);
		view.setImageDrawable(defaultConfig.getLoadingDrawable());
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			Bitmap bitmap = load(uri);
			main.post(() -> {
				if (!uri.equals(pending.get(view))) {
					return;
				}
				pending.remove(view);
				if (bitmap != null) {
					callBack.onLoadCompleted(view, uri, bitmap, defaultConfig, BitmapLoadFrom.URI);
				} else {
					callBack.onLoadFailed(view, uri, defaultConfig.getLoadFailedDrawable());
				}
			});
		});
	}

	private Bitmap load(String uri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = defaultConfig.getBitmapConfig();
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				if (conn.getResponseCode() >= 300) {
					return null;
				}
				try (InputStream in = conn.getInputStream()) {
					return BitmapFactory.decodeStream(in, null, options);
				}
			}
			return BitmapFactory.decodeFile(uri.startsWith("file://") ? uri.substring(7) : uri, options);
		} catch (IOException | RuntimeException e) {
			Log.w("BitmapUtils", "cannot load " + uri, e);
			return null;
		}
	}
}
