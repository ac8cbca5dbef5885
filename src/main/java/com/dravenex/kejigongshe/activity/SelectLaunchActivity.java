/*
 * Routes the app at launch. It clears the application's ionicFirst flag and closes any open
 * IonicUrlActivity through AppManager. It then opens the guide screen on a first launch, or
 * AppCacheActivity otherwise, and finishes itself.
 */
package com.dravenex.kejigongshe.activity;

import android.content.Intent;
import android.view.View;

import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.app.AppManager;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.SharedPreferencesUtils;

public class SelectLaunchActivity extends BaseActivity {

	@Override
	protected void init() {
		AppContext.getApplication().ionicFirst = false;
		LogUtils.i("SelectLaunchActivity finish IonicUrlActivity in init()");
		AppManager.getAppManager().finishActivity(IonicUrlActivity.class);
		// When "isFirstIn" has never been stored the default true applies, so a fresh install goes
		// to the guide; this class never writes the flag.
		boolean isFirstIn = (Boolean) SharedPreferencesUtils.initSharedPreferences(mActivity).get(
				"isFirstIn", true);
		if (isFirstIn) {
			// 如果是第一次启动，则先进入功能引导页
			Intent intent = new Intent(mActivity, GuideActivity.class);
			startActivity(intent);
		} else {
			startActivity(new Intent(mActivity, AppCacheActivity.class));
		}
		finish();
	}

	@Override
	protected void initView() {
		// An empty View is enough here, since this screen only forwards to another activity.
		setContentView(new View(mActivity));
	}

}
