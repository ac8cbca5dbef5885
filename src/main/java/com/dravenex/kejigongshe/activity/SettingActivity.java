package com.dravenex.kejigongshe.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.app.AppManager;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.tools.FileUtils;
import com.dravenex.kejigongshe.tools.MethodsCompat;
import com.dravenex.kejigongshe.tools.SharedPreferencesUtils;
import com.dravenex.kejigongshe.ui.MySelfInfoItemView;
import com.dravenex.kejigongshe.ui.widget.MyAlertDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cynora.thinkchatsdk.TCChatManager;

import java.io.File;

/**
 * 设置页面
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	// Activity返回销毁
	@ViewInject(parentId = R.id.hv_header, value = R.id.iv_head_left)
	private ImageView back;
	// 登录密码修改
	@ViewInject(R.id.miiv_change_password)
	private MySelfInfoItemView changePassword;
	// 账户安全
	@ViewInject(R.id.miiv_account_security)
	private MySelfInfoItemView accountSecurity;
	// 意见反馈
	@ViewInject(R.id.miiv_feedback)
	private MySelfInfoItemView feedback;
	// 清理缓存
	@ViewInject(R.id.miiv_cleane_cache)
	private MySelfInfoItemView cleaneCache;
	// 版本信息
	@ViewInject(R.id.miiv_version_info)
	private MySelfInfoItemView versionInfo;
	// 版权声明
	@ViewInject(R.id.miiv_copyright)
	private MySelfInfoItemView copyright;
	// 退出
	@ViewInject(R.id.btn_exit)
	private Button btnExit;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_setting);
		ViewUtils.inject(this);

		back.setOnClickListener(this);// 点击Activity返回销毁
		changePassword.setOnClickListener(this);// 登录密码修改指向设置密码页面
		accountSecurity.setOnClickListener(this);// 账户安全跳转到绑定手机号页
		feedback.setOnClickListener(this);// 跳转到意见反馈
		cleaneCache.setOnClickListener(this);// 清理缓存
		versionInfo.setOnClickListener(this);// 版本信息
		copyright.setOnClickListener(this);// 版权声明
		btnExit.setOnClickListener(this);// 退出
	}

	@Override
	protected void initData() {
		// getPackageInfo returns null if the lookup throws.
		versionInfo.tvHint.setHint("V" + getPackageInfo().versionName);
		cleaneCache.tvHint.setHint(getCacheSize());

		if (!appContext.isLogin()) {// 如果未登录，则隐藏修改密码、账户安全、安全退出选项
			changePassword.setVisibility(View.GONE);
			accountSecurity.setVisibility(View.GONE);
			btnExit.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.miiv_change_password:// 登录密码修改
			intent = new Intent(mActivity, SettingPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.miiv_account_security:// 账户安全
			intent = new Intent(mActivity, BindingPhoneNumActivity.class);
			startActivity(intent);
			break;
		case R.id.miiv_feedback:// 意见反馈
			intent = new Intent(mActivity, IdeaFeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.miiv_cleane_cache:// 清理缓存
			// In this dialog the button labelled "取消" is passed as the positive button and does
			// nothing; "确认" is the negative button and clears the cache.
			new MyAlertDialog(mActivity).builder().setMsg("您确认要清理缓存吗？")
					.setPositiveButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}).setNegativeButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clearAppCache();
						}
					}).show();
			break;
		case R.id.miiv_copyright:// 版权声明
			intent = new Intent(mActivity, CopyrightActivity.class);
			startActivity(intent);
			break;

		case R.id.btn_exit:// 退出当前用户
			// Here the labels are the other way round from the cache dialog: the positive "确认"
			// logs out and the negative "取消" does nothing.
			new MyAlertDialog(mActivity).builder().setMsg("您确认要退出当前帐号吗？")
					.setPositiveButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							outLogin();
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
			break;
		case R.id.iv_head_left:
			mActivity.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void outLogin() {
		// Credentials are cleared before the activity stack is torn down: the saved login entry,
		// the chat uid and token, the stored login result, the XMPP session, and then the saved
		// name, password and profile.
		SharedPreferences preferences = mActivity.getSharedPreferences(
				"login_shared", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("login");
		editor.commit();
		Common.setUid("");
		Common.setToken("");
		Common.saveLoginResult(mActivity, null);
		// 退出登录XMPP
		TCChatManager.getInstance().logoutXmpp();
		// Tells other components listening for "cordova_app_finish" to close.
		mActivity.sendBroadcast(new Intent("com.dravenex.kjgs.cordova_app_finish"));
		// 删除登录用户的登录名，登录密码，个人信息
		SharedPreferencesUtils.initSharedPreferences(this).remove("loginName")
				.remove("password").remove("personalInfo");

		appContext.Logout();
		AppManager.getAppManager().finishAllActivity();
		// After finishAllActivity the app restarts through the launch router, which picks the
		// guide or AppCacheActivity again.
		startActivity(new Intent(mActivity, SelectLaunchActivity.class));
		finish();
	}

	private PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}

	/**
	 * Adds the size of the app's ROOT_PATH directory and, on FROYO and later, the external cache
	 * directory. A total of 0 keeps the "0KB" text rather than formatting it.
	 */
	private String getCacheSize() {
		long fileSize = 0;
		String cacheSize = "0KB";
		File filesDir = new File(appContext.ROOT_PATH);
		fileSize += FileUtils.getDirSize(filesDir);
		if (appContext.isMethodsCompat(Build.VERSION_CODES.FROYO)) {
			File externalCacheDir = MethodsCompat.getExternalCacheDir(this);
			fileSize += FileUtils.getDirSize(externalCacheDir);
		}
		if (fileSize != 0)
			cacheSize = FileUtils.formatFileSize(fileSize);
		return cacheSize;
	}

	@SuppressLint("HandlerLeak")
	private void clearAppCache() {
		loading.setLoadText("清理中，请稍候...");
		loading.show();

		// A Handler created without a Looper binds to the calling thread's looper. This method
		// runs from a click, so the Handler lets the worker thread update the UI through messages.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (loading.isShowing()) {
						loading.dismiss();
					}

					cleaneCache.tvHint.setHint("0KB");
					Toast.makeText(mActivity, "清除成功！", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(mActivity, "清除失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The worker waits 1.6 s before clearing. what is 1 on success and −1 if
					// anything throws; only the success branch dismisses the loading dialog.
					Thread.sleep(1600);
					clearCache();
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void clearCache() {
		File filesDir = new File(appContext.ROOT_PATH);
		// Both directories measured by getCacheSize are passed to FileUtils.clearCacheFolder with
		// the current time.
		FileUtils.clearCacheFolder(filesDir, System.currentTimeMillis());

		if (appContext.isMethodsCompat(Build.VERSION_CODES.FROYO)) {
			File externalCacheDir = MethodsCompat.getExternalCacheDir(this);
			FileUtils.clearCacheFolder(externalCacheDir,
					System.currentTimeMillis());
		}
	}

}
