/*
 * Lets the user turn an image in 90-degree steps before sending it. The image from the "path"
 * extra is decoded at a reduced size, and each rotation builds a new bitmap from the current one.
 * The complete button writes the result as a JPEG in the cache directory and returns that file's
 * path. If the image cannot be decoded, the screen closes at once with a toast.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;
import com.dravenex.kejigongshe.chat.base.FeatureFunction;
import com.dravenex.kejigongshe.tools.LogUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 发送前旋转图片：extra "path" 为原图；完成时把(缩小、旋转后的)副本存为新文件，
 * 以 RESULT_OK 和 extra "path" 返回副本路径
 */
public class RotateImageActivity extends IndexActivity {

	/**
	 * Longest edge, in pixels, that the decoded image may keep.
	 */
	private static final int MAX_SIZE = 1280;

	private ImageView mImageView;
	private Bitmap mBitmap;

	@Override
	protected void initView() {
		setContentView(R.layout.rotate_image);
		setTitleContent(R.drawable.back_icon, R.drawable.title_complete_btn, mActivity.getString(R.string.rotate_image));
		mImageView = (ImageView) findViewById(R.id.imageview);
		findViewById(R.id.imageviewer_imageview_rotateleft).setOnClickListener(this);
		findViewById(R.id.imageviewer_imageview_rotateright).setOnClickListener(this);

		String path = getIntent().getStringExtra("path");
		if (path != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = getSampleSize(path, MAX_SIZE);
			mBitmap = BitmapFactory.decodeFile(path, options);
		}
		// Covers both a missing extra and a file that cannot be decoded.
		if (mBitmap == null) {
			showToast(mActivity.getString(R.string.file_not_exist));
			finish();
			return;
		}
		mImageView.setImageBitmap(mBitmap);
	}

	/**
	 * 让图片最长边不超过 maxSize 的缩小倍数
	 */
	static int getSampleSize(String path, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int size = 1;
		// Doubles the factor until the longest edge fits. A 4000x3000 image with maxSize 1280
		// gives 4000, then 2000, then 1000, so 4 is returned. If the bounds cannot be read, the
		// sizes are -1 and 1 is returned.
		while (Math.max(options.outWidth, options.outHeight) / size > maxSize) {
			size *= 2;
		}
		return size;
	}

	private void rotate(int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Each rotation builds on the current bitmap, so four quarter turns in one direction bring
		// back the starting orientation.
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
		mImageView.setImageBitmap(mBitmap);
	}

	private void save() {
		File dir = new File(getCacheDir(), "Thinkchat");
		FeatureFunction.newFolder(dir.getAbsolutePath());
		// The current time in milliseconds prefixes the file name, so saves made in different
		// milliseconds write to different files.
		File out = new File(dir, System.currentTimeMillis() + "_" + FeatureFunction.getPhotoFileName());
		try {
			FileOutputStream stream = new FileOutputStream(out);
			try {
				// Writes JPEG at quality 85, and the stream is closed even when compression
				// throws.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			// On a write error the screen stays open with a toast, and no result is set.
			LogUtils.e("保存图片失败: " + e.getMessage());
			showToast(mActivity.getString(R.string.file_not_exist));
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("path", out.getAbsolutePath());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rightlayout:
			save();
			break;
		case R.id.imageviewer_imageview_rotateleft:
			rotate(-90);
			break;
		case R.id.imageviewer_imageview_rotateright:
			rotate(90);
			break;
		default:
			break;
		}
	}
}
