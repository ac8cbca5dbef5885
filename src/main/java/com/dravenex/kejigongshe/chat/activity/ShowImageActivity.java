/*
 * Shows one chat image full screen from the "imageurl" extra. http and https addresses are loaded
 * through ImageLoader with the progress bar. Anything else is decoded from local storage and
 * shrunk until its longest edge fits 1280 pixels. Tapping the image closes the screen.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;
import com.dravenex.kejigongshe.chat.utils.ImageLoader;

/**
 * 全屏查看聊天图片：extra "imageurl" 为网络地址或本地路径，点击图片关闭
 */
public class ShowImageActivity extends IndexActivity {

	private final ImageLoader mImageLoader = new ImageLoader();

	@Override
	protected void initView() {
		setContentView(R.layout.view_image);
		ImageView imageView = (ImageView) findViewById(R.id.imageview);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.imageprogress);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String url = getIntent().getStringExtra("imageurl");
		if (url == null) {
			// Without a url, the screen stays open with an empty image view.
			return;
		}
		imageView.setTag(url);
		if (url.startsWith("http://") || url.startsWith("https://")) {
			mImageLoader.getBitmap(mActivity, imageView, progressBar, url, 0, false, false);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Uses the same downscale rule as RotateImageActivity, for example factor 4 for a
			// 4000x3000 file.
			options.inSampleSize = RotateImageActivity.getSampleSize(url, 1280);
			imageView.setImageBitmap(BitmapFactory.decodeFile(url, options));
		}
	}
}
