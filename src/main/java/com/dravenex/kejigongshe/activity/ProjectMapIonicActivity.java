/*
 * Opens a bundled Cordova page for a project topology, passing the project and user codes in its
 * hash route, and covers it with a loading dialog. The dialog stays up until a broadcast with the
 * dismiss action arrives or the activity is destroyed. The receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.dravenex.kejigongshe.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dravenex.kejigongshe.app.AppManager;
import com.dravenex.kejigongshe.ui.LoadingDialog;

import org.apache.cordova.CordovaActivity;

public class ProjectMapIonicActivity extends CordovaActivity {
	public LoadingDialog loading;
	private String userCode;
	private String projectCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
		Intent intent = getIntent();
		if (intent != null) {
			userCode = intent.getStringExtra("userCode");
			projectCode = intent.getStringExtra("projectCode");
		}
		// Null extras end up as the text "null" in the route segments.
		String url = "file:///android_asset/www/project.html#/topo/" + projectCode + "/" + userCode;
		super.loadUrl(url);
		loading.show();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dravenex.kjgs.dismiss_loading");
		registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * Created together with the activity instance, so it already exists when onCreate registers
	 * it.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Other actions are ignored, and a dialog that is already hidden is left alone.
			if ("com.dravenex.kjgs.dismiss_loading".equals(action)) {
				if (loading != null && loading.isShowing()) {
					loading.dismiss();
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		// Matches the registerReceiver call in onCreate; the dialog is also dismissed so it is not
		// left attached to a finished window.
		unregisterReceiver(broadcastReceiver);
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		super.onDestroy();
	}
}
