/*
 * Hosts the Cordova web view: it loads the launch URL, keeps a loading dialog that other code can
 * show, and listens for two broadcast actions. One action finishes the activity and the other
 * dismisses the loading dialog. The receiver is registered at the end of onCreate and unregistered
 * in onDestroy. The back key is reported as handled while the web view has history; otherwise it
 * goes to DoubleClickExitHelper.
 */
package com.dravenex.kejigongshe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dravenex.kejigongshe.app.AppManager;
import com.dravenex.kejigongshe.tools.DoubleClickExitHelper;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.ui.LoadingDialog;

import org.apache.cordova.CordovaActivity;

public class CordovaApp extends CordovaActivity {
	public LoadingDialog loading;
	private DoubleClickExitHelper mDoubleClickExitHelper;
	/**
	 * Kept as a field so that the same instance passed to registerReceiver can be passed to
	 * unregisterReceiver in onDestroy.
	 */
	CordovaAppFinishBroadcastReceiver cordovaAppFinishBroadcastReceiver = new CordovaAppFinishBroadcastReceiver();
	public class CordovaAppFinishBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if("com.dravenex.kjgs.cordova_app_finish".equals(action)){
				finish();
			}else if("com.dravenex.kjgs.dismiss_loading".equals(action)){
				// The dialog is dismissed only when it is showing, so a repeated dismiss broadcast
				// does nothing.
				if (loading.isShowing()) {
					loading.dismiss();
				}
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtils.e("onCreate-----------"+this.getClass().getSimpleName()+": "+new Throwable().getStackTrace()[0].getMethodName());
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mDoubleClickExitHelper = new DoubleClickExitHelper(this);
		// The dialog is built before the receiver is registered, so the dismiss branch never sees
		// a null loading.
		loading = new LoadingDialog(CordovaApp.this);
    	loading.setLoadText("努力加载中...");
    	loading.setCanceledOnTouchOutside(false);
		loadUrl(launchUrl);
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.dravenex.kjgs.cordova_app_finish");
		filter.addAction("com.dravenex.kjgs.dismiss_loading");
		registerReceiver(cordovaAppFinishBroadcastReceiver, filter);
	}
	@Override
	protected void onResume() {
		super.onResume();
 	}
	@Override
	public void onDestroy() {
		unregisterReceiver(cordovaAppFinishBroadcastReceiver);
		super.onDestroy();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		// With web history, true is returned without calling super. Without history, the helper
		// decides whether this press exits.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(appView!=null && appView.canGoBack()){
				result=true;
			}else{
				result=mDoubleClickExitHelper.onKeyDown(keyCode, event);
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
