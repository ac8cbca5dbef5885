/*
 * Lets the user take a photo or pick one from the gallery, uploads it, and hands the resulting
 * image URL back to the caller. An optional "imageUrl" extra preloads an existing image, and the
 * header's right button returns the current imageUrl with RESULT_OK. A pick goes through
 * imageChooseItem, then onActivityResult (code 5001 for the camera, 5002 for the gallery), then
 * uploadNewPhoto. uploadNewPhoto compresses and posts the image on a worker thread and reports
 * back through handler on the main thread. protraitPath, protraitFile and protraitBitmap are
 * shared by these steps, and recycle clears them after every upload attempt.
 */
package com.dravenex.kejigongshe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.entity.UploadFileEntity;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.tools.NetworkUtils;
import com.dravenex.kejigongshe.tools.PhotoUtils;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.tools.UploadImage;
import com.dravenex.kejigongshe.ui.imageshow.ImagePreviewActivity;
import com.dravenex.kejigongshe.ui.widget.ActionSheetDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 上传图片
 */

public class UploadImageEditActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(parentId = R.id.hv_header, value = R.id.iv_head_left)
	private ImageView ivBack;
	
	@ViewInject(R.id.btn_upload_iv)
	private Button btnUpLoadIV;
	
	@ViewInject(R.id.iv)
	private ImageView iv;
	
	@ViewInject(parentId = R.id.hv_header, value = R.id.tv_head_right)
	private TextView okUpload;

	// 上传图片
	private String protraitPath;
	private Bitmap protraitBitmap = null;
	private File protraitFile;

	/**
	 * URL of the image currently shown: set from the intent extra or from a successful upload,
	 * cleared on a failed one, and returned to the caller on submit.
	 */
	private String imageUrl;

	@Override
	protected void initView() {
		
		setContentView(R.layout.activity_upload_image_edit);
		
		ViewUtils.inject(this);
		
		btnUpLoadIV.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		iv.setOnClickListener(this);
		okUpload.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();

		imageUrl = getIntent().getStringExtra("imageUrl");
		if (imageUrl != null && !StringUtils.isEmpty(imageUrl)) {
			// The submit button appears only once there is a URL to return, either here or after a
			// successful upload.
			okUpload.setVisibility(View.VISIBLE);
			showPhoto(imageUrl);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv:// 图片
			// Preview works only for an uploaded or passed-in URL, not for a local file that has
			// not been uploaded yet.
			if (imageUrl != null && !StringUtils.isEmpty(imageUrl)) {
				// 图片预览
				ImagePreviewActivity.showImagePrivew(mActivity, 0,
						new String[] { imageUrl });
			}
			break;
		case R.id.btn_upload_iv://上传图片
			imageChooseItem();
			break;
		case R.id.iv_head_left:// 返回
			finish();
			break;
		case R.id.tv_head_right://提交
			Intent intent = new Intent();
			intent.putExtra("imageUrl", imageUrl);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	public void imageChooseItem() {
		// 底部弹出框(拍照，从相册中选取)
		new ActionSheetDialog(mActivity).builder().setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {// 拍照
						startActionCamera();// 打开相机
					}
				}).addSheetItem("从手机相册中选取", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {// 从手机相册中选取
						PhotoUtils.openLocalImage(UploadImageEditActivity.this);
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery pick uploads nothing and leaves the previous path as it
		// was.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		// For the camera, protraitPath and protraitFile were set by getCameraTempFile before
		// launch, or restored by onRestoreInstanceState if the activity was recreated meanwhile.
		case 5001:
			uploadNewPhoto();
			break;
		case 5002:
			// The gallery returns a content URI, so it is resolved to a file path before the
			// upload reads the file.
			protraitPath = PhotoUtils.getImagePath(data.getData(), mActivity);
			protraitFile = new File(protraitPath);
			uploadNewPhoto();
			break;
		}
	}

	/**
	 * 相机拍照
	 */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full-size picture to this file URI instead of returning only a
		// thumbnail in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 5001);
	}

	/**
	 * 相机拍照图片
	 * 
	 * @return
	 */
	private Uri getCameraTempFile() {
		File savedir = new File(appContext.IMAGE_SAVE_PATH);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		// The millisecond timestamp gives each shot its own file, named kjgs_camera_<millis>.jpg
		// under IMAGE_SAVE_PATH.
		String cropFileName = "kjgs_camera_" + System.currentTimeMillis() + ".jpg";
		protraitPath = appContext.IMAGE_SAVE_PATH + cropFileName;
		protraitFile = new File(protraitPath);

		// 指定存储路径，这样就可以保存原图了
		return Uri.fromFile(protraitFile);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The 5001 camera result carries no path, so the target path must survive recreation while
		// the camera app is in front.
		outState.putString("protraitPath", protraitPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		protraitPath = savedInstanceState.getString("protraitPath");
		if (protraitPath != null) {
			protraitFile = new File(protraitPath);
		}
	}

	/**
	 * 显示图片
	 */
	private void showPhoto(String url) {
		if (!StringUtils.isEmpty(url)) {
			appContext.getXUtilsImageLoader().display(url, iv);
		}
	}

	/**
	 * 上传照片
	 */
	private void uploadNewPhoto() {
		if (loading != null) {
			loading.setLoadText("正在上传···");
			loading.show();
		}
		final String url = ApiClient.getLoginUrl(appContext, "project/uploadFile");
		new Thread() {
			@Override
			public void run() {
				// Compression needs an existing file; otherwise the bitmap stays null and the
				// message below goes out with what -1 and no obj.
				if (!StringUtils.isEmpty(protraitPath) && protraitFile.exists()) {
					protraitBitmap = PhotoUtils.compressPath(protraitPath);
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							loading.setLoadText("图像不存在，上传失败");
							loading.hide();
						}
					});
				}
				// 网络操作相关的子线程
				Message msg = new Message();
				try {
					if (protraitBitmap != null) {
						List<Bitmap> Files = new ArrayList<Bitmap>();
						Files.add(protraitBitmap);
						// With no connection, msg.obj stays null while what is still 1, so
						// handleMessage shows the network error toast.
						if (NetworkUtils.isNetworkConnected(appContext)) {
							msg.obj = appContext.getGson().fromJson(
									UploadImage.images_post(url, new HashMap<String, String>(), Files),
									UploadFileEntity.class);
						}
						msg.what = 1;
					} else {
						msg.what = -1;
					}
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}

		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Path, file and bitmap are cleared before the result is handled, so every further
			// upload needs a new pick.
			recycle();
			if (loading != null) {
				loading.dismiss();
			}

			// A null obj covers no network, a missing image and a thrown exception alike, and all
			// of them are reported as 网络异常.
			UploadFileEntity me = (UploadFileEntity) msg.obj;
			if (me != null) {
				switch (msg.what) {
				case 1:
					// Only the state "SUCCESS" counts as success; only then is the returned URL
					// displayed and kept for submit.
					if ("SUCCESS".equals(me.getState())) {
						showPhoto(me.getUrl());
						imageUrl = me.getUrl();
						okUpload.setVisibility(View.VISIBLE);
						Toast.makeText(mActivity, "上传成功", Toast.LENGTH_LONG).show();
					} else {
						imageUrl = null;
						Toast.makeText(mActivity, "操作失败，请稍候再试", Toast.LENGTH_LONG).show();
					}
					break;
				default:
					imageUrl = null;
					Toast.makeText(mActivity, "系统异常！请稍候再试！", Toast.LENGTH_LONG).show();
					break;
				}
			} else {
				Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 清空资源
	 */
	private void recycle() {
		// Frees the compressed bitmap's pixels. The bitmap is held only for the upload, because
		// the display loads the URL, not this bitmap.
		if (protraitBitmap != null && !protraitBitmap.isRecycled()) {
			protraitBitmap.recycle();
		}
		protraitBitmap = null;
		protraitFile = null;
		protraitPath = null;
	}
}
