/*
 * Shows and edits a user profile received as the "user" intent extra, then saves it to the server.
 * Each edit (sex, birthday, address, public flags, phone binding, avatar) is written into the
 * shared userIntent object, and UploadData later reads it back into a JSON body. Avatar changes
 * run camera or gallery, then a square crop, then a multipart upload; the returned URL is kept in
 * newPhotoUrl and sent only with the next save. A successful save updates the stored login user,
 * broadcasts the change, returns isRefresh=true and finishes. Closing or pressing back compares
 * the current state with baseline values and asks before discarding unsaved edits.
 */
package com.dravenex.kejigongshe.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.chat.widget.CircleImageView;
import com.dravenex.kejigongshe.entity.CityEntity;
import com.dravenex.kejigongshe.entity.UploadFileEntity;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.dravenex.kejigongshe.entity.base.MessagesEntity;
import com.dravenex.kejigongshe.global.DigSelDatas;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.tools.CityHelper;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.PhotoUtils;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.MySelfInfoItemNoSkipView;
import com.dravenex.kejigongshe.ui.MySelfInfoItemView;
import com.dravenex.kejigongshe.ui.imageshow.ImagePreviewActivity;
import com.dravenex.kejigongshe.ui.widget.ActionSheetDialog;
import com.dravenex.kejigongshe.ui.widget.ChangeAddressDialog;
import com.dravenex.kejigongshe.ui.widget.ChangeBirthDialog;
import com.dravenex.kejigongshe.ui.widget.ChangeSingleSelectDialog2;
import com.dravenex.kejigongshe.ui.widget.MyAlertDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 个人信息
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
	//头像
	@ViewInject(R.id.iv_icon) private CircleImageView rivIcon;
	@ViewInject(R.id.tv_upload_icon) private TextView tvUploadIcon;
	@ViewInject(R.id.miivo_name) private MySelfInfoItemNoSkipView name;//名字
	@ViewInject(R.id.miiv_sex) private MySelfInfoItemView sex;//性别
	@ViewInject(R.id.miiv_brithday)	private MySelfInfoItemView brithday;//生日
	@ViewInject(R.id.miiv_address) private MySelfInfoItemView address;//地址
	@ViewInject(R.id.miiv_bind_phone) private MySelfInfoItemView bindPhone;//绑定手机号
	@ViewInject(R.id.rl_ercode) private RelativeLayout rlErcode;
	@ViewInject(R.id.togbtn_open_phoneNum) private CheckBox togbtnOpenPhoneNum;//公开手机
	@ViewInject(R.id.miiv_bind_email) private MySelfInfoItemView email;//邮箱
	@ViewInject(R.id.togbtn_open_email) private CheckBox togbtnOpenEmail;//公开邮箱

	@ViewInject(parentId = R.id.hv_header, value = R.id.tv_head_right) private TextView tvSave;
	@ViewInject(parentId = R.id.hv_header, value = R.id.iv_head_left) private ImageView ivBack;

	/**
	 * Rebuilt from DigSelDatas.sexMap each time the sex dialog opens.
	 */
	public ArrayList<String> sexDatas = new ArrayList<String>();
	/**
	 * The profile being edited; the click handlers dereference it without a null check, so the
	 * "user" extra must be present for them to work.
	 */
	private UserEntity userIntent;
	/**
	 * The camera path points this and origUri at the same file; the crop step then repoints it at
	 * a separate crop output file.
	 */
	private Uri cropUri;
	/**
	 * Keeps the camera original, because the camera result intent is not read and onActivityResult
	 * crops from this URI instead.
	 */
	private Uri origUri;
	/**
	 * File that uploadNewPhoto sends; getUploadTempFile sets it to the crop output before
	 * cropping, and recycle clears it after each upload attempt.
	 */
	private File protraitFile;
	private String protraitPath;
	private Bitmap protraitBitmap = null;
	/**
	 * Set by dialog picks and toggles; name and phone edits are detected separately by comparing
	 * with nameStr and phoneStr in alertShow.
	 */
	private boolean isUpdate=false;//是否点击修改
	/**
	 * Set only by a successful upload; UploadData sends it as graphicUrl only when non-empty.
	 */
	private String newPhotoUrl;//新的头像地址
	/**
	 * Baseline for alertShow; a different trimmed name in the edit box counts as an unsaved
	 * change.
	 */
	private String nameStr="";//用户名称
	/**
	 * Baseline for alertShow; the receiver also updates it, so a phone bound elsewhere does not
	 * count as unsaved.
	 */
	private String phoneStr="";//手机号码

	/**
	 * Reads the serializable "user" extra; it is null if the extra is absent.
	 */
	@Override
	protected void init() {
		//获取传进来的用户对象
		userIntent=(UserEntity) getIntent().getSerializableExtra("user");
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_personal_info);
		// Injection must follow setContentView so the @ViewInject fields resolve against the
		// inflated layout; listeners are attached only after that.
		ViewUtils.inject(this);
		ivBack.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		rivIcon.setOnClickListener(this);
		tvUploadIcon.setOnClickListener(this);// 修改头像
		sex.setOnClickListener(this);
		brithday.setOnClickListener(this);
		address.setOnClickListener(this);
		bindPhone.setOnClickListener(this);
		togbtnOpenPhoneNum.setOnClickListener(this);
		togbtnOpenEmail.setOnClickListener(this);
		// Without a user the fields stay blank.
		if (userIntent != null) {
			initIntentData();
		}

		//注册绑定手机号广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dravenex.kjgs.binding_phone_num");
		registerReceiver(bindingPhoneBroadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(bindingPhoneBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The camera and crop apps run in other activities, so this one may be recreated; saving
		// the URIs keeps origUri available when the camera result arrives.
		super.onSaveInstanceState(outState);
		outState.putParcelable("origUri", origUri);
		outState.putParcelable("cropUri", cropUri);
		outState.putString("protraitPath", protraitPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		origUri = savedInstanceState.getParcelable("origUri");
		cropUri = savedInstanceState.getParcelable("cropUri");
		protraitPath = savedInstanceState.getString("protraitPath");
		// Only the path is saved, so the File is rebuilt from it.
		if (protraitPath != null) {
			protraitFile = new File(protraitPath);
		}
	}

	//初始化传进来的user对象的数据
	private void initIntentData() {
		// Loads the avatar, fills each row and records the name and phone baselines.
		appContext.getXUtilsImageLoader().displayUser(userIntent.getGraphicUrl(), rivIcon);
		name.etHint.setText(userIntent.getName());
		nameStr=userIntent.getName();
		// A null mobile becomes "", matching the empty text the phone row shows for null, so an
		// untouched phone row compares equal in alertShow.
		phoneStr=(userIntent.getMobile()==null)?"":userIntent.getMobile();
		// The stored sex value is a key of sexMap and is shown as its label; savePersonalInfo maps
		// the label back with getMapKey.
		sex.tvHint.setText(DigSelDatas.sexMap.get(userIntent.getSex()));
		brithday.tvHint.setText(userIntent.getBirthday());
		String c=userIntent.getCityName();
		// Prefers the stored city name and otherwise looks the city code up with getCity, which
		// yields "" when nothing matches.
		address.tvHint.setText(StringUtils.isEmpty(c)?getCity(userIntent.getCity()):c);
		bindPhone.tvHint.setText(userIntent.getMobile());
		email.tvHint.setText(userIntent.getEmail());
		// Only the string "1" checks the box; "0", null or any other value leaves it unchecked.
		if ("1".equals(userIntent.getOpenMobile())) {
			togbtnOpenPhoneNum.setChecked(true);
		} else {
			togbtnOpenPhoneNum.setChecked(false);
		}
		if ("1".equals(userIntent.getOpenEmail())) {
			togbtnOpenEmail.setChecked(true);
		} else {
			togbtnOpenEmail.setChecked(false);
		}
	}

	/**
	 * 开启相册
	 */
	private void startImagePick() {
		// Result comes back as request 5003 with the picked image's URI in the result data.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 5003);
	}

	/**
	 * 开启相机
	 */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the photo into the file made by getCameraTempFile; request 5002 then
		// crops origUri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 5002);
	}

	/**
	 * 拍照保存
	 */
	private Uri getCameraTempFile() {
		// Creates the save directory if needed so the camera can write into it.
		File savedir = new File(appContext.IMAGE_SAVE_PATH);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		// Seconds-resolution timestamp, so the name is "kjbd_camera_" plus 14 digits plus ".jpg".
		String cropFileName = "kjbd_camera_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
		protraitPath = appContext.IMAGE_SAVE_PATH + cropFileName;
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);
		origUri = this.cropUri;
		return this.cropUri;
	}

	/**
	 * 剪切图片
	 * @param data 源图片
	 */
	private void startActionCrop(Uri data) {
		// Starts a square (1:1) crop with scaling; the cropped image is written to the file from
		// getUploadTempFile, and completion arrives as request 5001.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		// Also repoints protraitFile at the crop output, which is the file uploadNewPhoto sends.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);// 黑边
		startActivityForResult(intent, 5001);
	}

	private Uri getUploadTempFile(Uri uri) {
		File savedir = new File(appContext.IMAGE_SAVE_PATH);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String thePath = PhotoUtils.getAbsolutePathFromNoStandardUri(uri);
		if (StringUtils.isEmpty(thePath)) {
			PhotoUtils.getAbsoluteImagePath(mActivity, uri);
		}
		// A separate "osc_crop_" name, so the crop output does not overwrite the camera original.
		String cropFileName = "osc_crop_" + timeStamp + ".jpg";
		protraitPath = appContext.IMAGE_SAVE_PATH + cropFileName;
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);
		return this.cropUri;
	}

	//回掉处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed results are ignored, leaving the avatar unchanged.
		if (resultCode == RESULT_OK) {
			// Request codes form a chain: 5002 (camera) and 5003 (gallery) both lead to the crop,
			// and 5001 (crop done) leads to the upload.
			switch (requestCode) {
				case 5001:// 剪切完成，上传图片
					uploadNewPhoto();
					break;
				case 5002:// 开始截切图片
					startActionCrop(origUri);
					break;
				case 5003:// 开始截切图片
					startActionCrop(data.getData());
					break;
			}
		}
	}

	//上传头像
	private void uploadNewPhoto() {
		loading.setLoadText("努力上传中...");
		loading.show();
		String url = ApiClient.getLoginUrl(appContext, "sys/uploadImage");
		RequestParams params = new RequestParams("UTF-8");
		// Sends the cropped file as the multipart part "image".
		params.addBodyParameter("image", protraitFile);
		loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// Clears the path and file before parsing, so every further upload needs a new
				// crop.
				recycle();
				if(loading != null) loading.dismiss();
				UploadFileEntity me = appContext.getGson().fromJson(result, UploadFileEntity.class);
				// On success the server's obj is the new URL; it is shown and stored on
				// userIntent, but the profile records it only when saved.
				if (me.isSuccess()) {
					newPhotoUrl = me.getObj();
					showPhoto(newPhotoUrl);
					userIntent.setGraphicUrl(newPhotoUrl);
					Toast.makeText(mActivity, me.getMsg(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mActivity, me.getMsg(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				recycle();
				if(loading.isShowing()) loading.dismiss();
				Toast.makeText(mActivity, "上传失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Recycles any held bitmap and drops the portrait file and path.
	 */
	private void recycle() {
		if (protraitBitmap != null && !protraitBitmap.isRecycled()) {
			protraitBitmap.recycle();
		}
		protraitBitmap = null;
		protraitFile = null;
		protraitPath = null;
	}

	//显示头像
	private void showPhoto(String url) {
		// An empty URL leaves the current avatar in place.
		if (!StringUtils.isEmpty(url)) {
			LogUtils.i(url);
			appContext.getXUtilsImageLoader().displayUser(url, rivIcon);
		}
	}

	//控件点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_head_left:// 关闭。
				alertShow();// 提示是否放弃编辑
				break;
			case R.id.tv_head_right:// 保存
				savePersonalInfo();// 保存用户资料
				break;
			//点击头像
			case R.id.iv_icon:
				// Opens a preview only when the user has an avatar URL; after an upload this is
				// the new URL.
				if (!StringUtils.isEmpty(userIntent.getGraphicUrl())) {
					ImagePreviewActivity.showImagePrivew(mActivity, 0, new String[]{userIntent.getGraphicUrl()});
				}
				break;
			//点击链接上传头像
			case R.id.tv_upload_icon:
				// Two-option sheet that cannot be dismissed by tapping outside: camera or gallery.
				new ActionSheetDialog(mActivity).builder().setCancelable(false).setCanceledOnTouchOutside(false)
						.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Black,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										startActionCamera();
									}
								})
						.addSheetItem("从手机相册中选取", ActionSheetDialog.SheetItemColor.Black,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										startImagePick();
									}
								}).show();
				break;
			case R.id.miiv_sex:
				sexDatas = DigSelDatas.Map2StrList(DigSelDatas.sexMap);
				ChangeSingleSelectDialog2 sexDialog=new ChangeSingleSelectDialog2(mActivity, sexDatas, "男", 0);
				sexDialog.setSelectDialogPosition();
				sexDialog.show();
				sexDialog.setOnSelectCListener(new ChangeSingleSelectDialog2.OnSelectCListener2() {
					@Override
					public void onClick(String select) {
						isUpdate = true;
						// Only the label changes here; savePersonalInfo converts it back to the
						// stored key.
						sex.tvHint.setText(select);
					}
				});
				break;
			case R.id.miiv_brithday://用户生日
				// This and the address dialog are both positioned the same way: full width, with y
				// set to the display height to push them to the bottom.
				ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(this);
				Window birthWindow = mChangeBirthDialog.getWindow();
				WindowManager.LayoutParams birthwl = birthWindow.getAttributes();
				birthwl.x = 0;//设置对话框位置
				birthwl.y = getWindowManager().getDefaultDisplay().getHeight();//对话框位于屏幕底部
				birthwl.width = WindowManager.LayoutParams.MATCH_PARENT;
				birthwl.height = WindowManager.LayoutParams.WRAP_CONTENT;
				mChangeBirthDialog.onWindowAttributesChanged(birthwl);

				mChangeBirthDialog.setDate(2015, 3);
				mChangeBirthDialog.show();
				mChangeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
					@Override
					public void onClick(String year, String month) {
						isUpdate = true;
						// Stored as year-month; for example year "1990" and month "5" give
						// "1990-5".
						brithday.tvHint.setText(year + "-" + month);
						userIntent.setBirthday(year + "-" + month);
					}
				});
				break;
			case R.id.miiv_address:
				ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(this);
				Window addressWindow = mChangeAddressDialog.getWindow();
				WindowManager.LayoutParams addresswl = addressWindow.getAttributes();
				addresswl.x = 0;//设置对话框位置
				addresswl.y = getWindowManager().getDefaultDisplay().getHeight();//对话框位于屏幕底部
				addresswl.width = WindowManager.LayoutParams.MATCH_PARENT;
				addresswl.height = WindowManager.LayoutParams.WRAP_CONTENT;
				mChangeAddressDialog.onWindowAttributesChanged(addresswl);

				mChangeAddressDialog.setAddress("北京", "海淀区");
				mChangeAddressDialog.show();
				mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
					@Override
					public void onClick(String province, String city) {
						isUpdate = true;
						// handleCity returns "provinceCode-provinceName,cityCode-cityName". For
						// "P1-Prov,C1-City", t[0] gives provinceName "Prov", and t[1] gives
						// cityCode "C1" and cityName "City".
						String strs = handleCity(province, city);
						if (!"".equals(strs)) {
							String[] t = strs.split(",");
							String provinceName = t[0].split("-")[1];
							String cityCode = t[1].split("-")[0];
							String cityName = t[1].split("-")[1];
							address.tvHint.setText(provinceName + " " + cityName);
							userIntent.setCity(cityCode);
							userIntent.setProvinceName(province);
							userIntent.setCityName(city);
						} else {
							address.tvHint.setText(province + " " + city);
							userIntent.setProvinceName(province);
							userIntent.setCityName(city);
						}
					}
				});
				break;
			case R.id.miiv_bind_phone://绑定手机号码
				Intent intent = null;
				// No bound phone opens the binding screen, otherwise the rebinding screen with the
				// current number; either result arrives through the broadcast receiver.
				if (StringUtils.isEmpty(userIntent.getMobile())) {// 如果没有绑定手机跳转到绑定手机界面
					intent = new Intent(mActivity, BindingPhoneNumActivity.class);
				}else {// 如果绑定了手机跳转到换绑
					intent = new Intent(mActivity, ChangeBindphoneActivity.class);
					intent.putExtra("bindPhoneNum", userIntent.getMobile());
				}
				startActivity(intent);
				break;
			case R.id.togbtn_open_phoneNum://是否是公开手机号
				isUpdate = true;
				// The click fires after the toggle, so isChecked already gives the new state.
				if (togbtnOpenPhoneNum.isChecked()) {
					userIntent.setOpenMobile("1");
				} else {
					userIntent.setOpenMobile("0");
				}
				break;
			case R.id.togbtn_open_email://是否公开邮箱
				isUpdate = true;
				if (togbtnOpenEmail.isChecked()) {
					userIntent.setOpenEmail("1");
				} else {
					userIntent.setOpenEmail("0");
				}
				break;
		}
	}

	//保存个人信息
	private void savePersonalInfo() {
		// A non-empty trimmed name is required before anything is saved.
		String strname = name.etHint.getText().toString().trim();
		if (!StringUtils.isEmpty(strname)) {
			userIntent.setName(strname);
			String strSex=sex.tvHint.getText().toString().trim();
			// An empty sex label keeps the existing key on userIntent.
			if (!StringUtils.isEmpty(strSex)) {
				userIntent.setSex(DigSelDatas.getMapKey(DigSelDatas.sexMap,sex.tvHint.getText().toString()));
			}
			// The encoding exception comes from building the StringEntity in UploadData and is
			// only printed.
			try {
				UploadData(userIntent);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(mActivity, "姓名不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	//上传数据
	private void UploadData(UserEntity user) throws UnsupportedEncodingException {
		if (loading != null) {
			loading.setLoadText("正在保存···");
			loading.show();
		}
		String url = ApiClient.getLoginUrl(appContext, "sys/savePersonalInfo");
		RequestParams params = new RequestParams("UTF-8");
		// Builds the JSON body from userIntent; "code" is added only when userIntent is non-null,
		// and the name is read from the edit box.
		Map<String, Object> userMap = new HashMap<String, Object>();
		if (userIntent != null) {
			userMap.put("code", userIntent.getCode());
		}
		userMap.put("name", name.etHint.getText().toString().trim());
		userMap.put("sex", userIntent.getSex());
		userMap.put("birthday", userIntent.getBirthday());
		userMap.put("provinceName", userIntent.getProvinceName());
		userMap.put("cityName", userIntent.getCityName());
		userMap.put("city", userIntent.getCity());
		userMap.put("mobile", userIntent.getMobile());// 绑定手机
		userMap.put("openMobile", userIntent.getOpenMobile());// 是否公开
		userMap.put("email", userIntent.getEmail());
		userMap.put("openEmail", userIntent.getOpenEmail());// 是否公开
		// Without a new upload the graphicUrl key is omitted from the body.
		if (!StringUtils.isEmpty(newPhotoUrl)) {
			userMap.put("graphicUrl", newPhotoUrl);
		}
		params.setContentType("application/json;charset=UTF-8");
		params.setBodyEntity(new StringEntity(appContext.getGson().toJson(userMap), "UTF-8"));
		loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 更新个人中心信息
				String result = responseInfo.result;
				LogUtils.i(result);
				if(loading.isShowing()) loading.dismiss();
				MessagesEntity saveData = appContext.getGson().fromJson(result, MessagesEntity.class);
				// A null parse result or a failure shows the server message, or the raw result,
				// and keeps the screen open for another try.
				if (saveData == null || !saveData.isSuccess()) {
					Toast.makeText(mActivity, saveData != null ? saveData.getMsg() : result, Toast.LENGTH_SHORT).show();
					return;
				}
				// 保存登录用户信息
				UserEntity loginuser = Common.getLoginResult(mActivity);
				if (!TextUtils.isEmpty(newPhotoUrl)) {
					loginuser.setGraphicUrl(newPhotoUrl);
				}
				String nameStr=name.etHint.getText().toString().trim();
				if (!TextUtils.isEmpty(nameStr)) {
					loginuser.setNickname(nameStr);
				}
				Common.saveLoginResult(mActivity, loginuser);
				// Broadcasts the avatar change only when there is a new URL; the info-update
				// broadcast is always sent.
				if (!StringUtils.isEmpty(newPhotoUrl)) {
					userIntent.setGraphicUrl(newPhotoUrl);
					sendUserImageBroadcastReceiver(newPhotoUrl);
				}
				sendUserIInfoBroadcastReceiver();
				// Reports isRefresh=true to the caller, unlike the discard paths in alertShow,
				// which report false.
				Intent intent=new Intent();
				intent.putExtra("isRefresh",true);
				mActivity.setResult(RESULT_OK,intent);
				mActivity.finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(loading.isShowing()) loading.dismiss();
				Toast.makeText(mActivity, "保存失败", Toast.LENGTH_SHORT).show();
				error.printStackTrace();
			}
		});
	}

	//按省市名称查找编号，返回"省编号-省名,市编号-市名"，找不到返回空串
	private String handleCity(String province, String city) {
		// Substring matching: the first province whose region contains the given name wins, then
		// the first child region containing the city. The outer loop stops after that province
		// even if no child matched, and "" is returned unless both were found.
		String province_ = "", city_ = "";
		List<CityEntity> CityList = CityHelper.getInst().paseCityData();
		for (CityEntity cityEntity : CityList) {
			if (cityEntity.getRegion().contains(province)) {
				province_ = cityEntity.getCode() + "-" + cityEntity.getRegion();
				for (CityEntity districtEntity : cityEntity.getList()) {
					if (districtEntity.getRegion().contains(city)) {
						city_ = districtEntity.getCode() + "-" + districtEntity.getRegion();
						break;
					}
				}
				break;
			}
		}
		if ("".equals(province_) || "".equals(city_)) {
			return "";
		}
		return province_ + "," + city_;
	}

	//通过编号获取省市区
	private String getCity(String code) {
		// A code may match a province, giving just its region, or one of its children, giving
		// "province child"; no match gives "".
		List<CityEntity> CityList = CityHelper.getInst().paseCityData();
		for (CityEntity cityEntity : CityList) {
			if (cityEntity.getCode().equals(code)) {
				return cityEntity.getRegion();
			} else {
				for (CityEntity districtEntity : cityEntity.getList()) {
					if (districtEntity.getCode().equals(code)) {
						return cityEntity.getRegion()+ " " + districtEntity.getRegion();
					}
				}
			}
		}
		return "";
	}

	//系统按物理返回键处理
	@Override
	public void onBackPressed() {
		alertShow();
	}

	//判断是否需要提示保存数据
	private void alertShow() {
		// Prompts when a dialog or toggle set isUpdate, or when the name or phone text differs
		// from its baseline; otherwise closes at once.
		if(isUpdate || !name.etHint.getText().toString().trim().equals(nameStr) ||  !bindPhone.tvHint.getText().toString().trim().equals(phoneStr) ){
			new MyAlertDialog(mActivity).builder().setMsg("您编辑的信息还未保存，是否放弃保存？")
					.setPositiveButton("放弃", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.putExtra("isRefresh",false);
							mActivity.setResult(RESULT_OK,intent);
							mActivity.finish();
						}
					}).setNegativeButton("继续编辑", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
		}else {
			Intent intent=new Intent();
			intent.putExtra("isRefresh", false);
			mActivity.setResult(RESULT_OK,intent);
			mActivity.finish();
		}
	}

	//发送用户更改头像广播
	private void sendUserImageBroadcastReceiver(String imageUrl) {
		// Carries the new avatar URL as the "imageUrl" extra.
		Intent intent = new Intent("com.dravenex.kjgs.change_user_image");
		intent.putExtra("imageUrl", imageUrl);
		sendBroadcast(intent);
	}

	//发送用户更新信息广播
	private void sendUserIInfoBroadcastReceiver() {
		Intent intent = new Intent("com.dravenex.kjgs.update_user_info");
		sendBroadcast(intent);
	}

	//绑定手机号码广播
	private BindingPhoneBroadcastReceiver bindingPhoneBroadcastReceiver = new BindingPhoneBroadcastReceiver();
	/**
	 * Inner class so it can update this activity's views and fields directly.
	 */
	public class BindingPhoneBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Ignores any intent whose action differs from the registered one.
			if ("com.dravenex.kjgs.binding_phone_num".equals(action)) {
				String phone = intent.getStringExtra("phone");
				bindPhone.tvHint.setText(phone);
				userIntent.setMobile(phone);
				// Updating the baseline keeps a completed binding from triggering the unsaved
				// prompt, and setting userIntent's mobile makes the next save send the number and
				// the next click open rebinding.
				phoneStr=phone;
			}
		}
	}
}
