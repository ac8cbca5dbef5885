/*
 * Wraps three xUtils BitmapUtils instances, one each for list, banner and user images. Each caches
 * under its own subfolder of the given path and shows its own placeholder while loading and on
 * failure, and all decode to RGB_565. Callers pick display, displayBanner or displayUser by the
 * kind of image. The inner callback fades a loaded bitmap in over 500 ms, but the display methods
 * pass no callback, so it takes effect only where a caller hands it to a BitmapUtils, for example
 * the one from getBitmapUtils.
 */
package com.dravenex.kejigongshe.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.dravenex.kejigongshe.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

public class XUtilsImageLoader {
	@SuppressWarnings("deprecation")
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);
	private BitmapUtils bitmapUtils;
	private BitmapUtils bitmapUtilsBanner;
	private BitmapUtils bitmapUtilsUser;

	/**
	 * Each init method passes this context to its BitmapUtils, so it must be set before they run.
	 */
	private Context mContext;

	public XUtilsImageLoader(Context context, String filePath) {
		super();
		mContext = context;
		// For filePath "/cache" the three caches use "/cache/list", "/cache/banner" and
		// "/cache/user".
		initbitmapUtils(filePath+"/list");
		initbitmapUtilsBanner(filePath+"/banner");
		initbitmapUtilsUser(filePath+"/user");

	}

	private void initbitmapUtils(String filePath) {
		bitmapUtils = new BitmapUtils(mContext, filePath);
		bitmapUtils.configDefaultLoadingImage(R.drawable.app_list_to_load_logo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.app_list_to_load_logo);
		// RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888.
		bitmapUtils.configDefaultBitmapConfig(Config.RGB_565);
	}

	private void initbitmapUtilsBanner(String filePath) {
		bitmapUtilsBanner = new BitmapUtils(mContext, filePath);
		bitmapUtilsBanner.configDefaultLoadingImage(R.drawable.app_banner_to_load);
		bitmapUtilsBanner.configDefaultLoadFailedImage(R.drawable.app_banner_to_load);
		bitmapUtilsBanner.configDefaultBitmapConfig(Config.RGB_565);
	}
	private void initbitmapUtilsUser(String filePath) {
		bitmapUtilsUser = new BitmapUtils(mContext, filePath);
		bitmapUtilsUser.configDefaultLoadingImage(R.drawable.app_user_load);
		bitmapUtilsUser.configDefaultLoadFailedImage(R.drawable.app_user_load);
		bitmapUtilsUser.configDefaultBitmapConfig(Config.RGB_565);
	}

	/**
	 * Only the list instance is exposed; banner and user images are reached only through their
	 * display methods.
	 */
	public BitmapUtils getBitmapUtils() {
		return bitmapUtils;
	}

	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		// Layer 0 is transparent and layer 1 the bitmap, so startTransition cross-fades from
		// nothing to the image over 500 ms.
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] { TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}

	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {
		@SuppressWarnings("deprecation")
		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			// Shows the bitmap through the fade instead of setting it at once.
			fadeInDisplay(container, bitmap);
		}

		@Override
		public void onLoadFailed(ImageView container, String uri,
				Drawable drawable) {
		}

		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
		}
	}

	public void display(String url, ImageView receptacle) {
		bitmapUtils.display(receptacle, url);

	}

	public void displayBanner(String url, ImageView receptacle) {
		bitmapUtilsBanner.display(receptacle, url);

	}
	public void displayUser(String url, ImageView receptacle) {
		bitmapUtilsUser.display(receptacle, url);

	}
}
