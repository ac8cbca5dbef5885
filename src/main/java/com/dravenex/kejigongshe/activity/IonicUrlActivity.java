/*
 * Cordova host activity that loads a bundled web page. When AppContext reports ionicFirst, it
 * opens SelectLaunchActivity on top and loads index.html. Otherwise it loads the url extra, or
 * 404.html when the extra is absent, shows a watermark loading dialog and registers a receiver for
 * two broadcast actions. The receiver finishes this screen when a delete broadcast carries the
 * same delPrCode it was started with, and closes the dialog on a dismiss broadcast. onResume
 * finishes any instance that fell back to 404.html.
 */
package com.dravenex.kejigongshe.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.app.AppManager;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.ui.LoadingDialogWatermark;

import org.apache.cordova.CordovaActivity;

public class IonicUrlActivity extends CordovaActivity {
	private String url;
	DeleteMyProjectBroadcastReceiver deleteMyProjectBroadcastReceiver = new DeleteMyProjectBroadcastReceiver();
	private String delPrCode = "";
	/**
	 * Set only after registerReceiver, so onDestroy never unregisters a receiver that was not
	 * registered, which would throw IllegalArgumentException.
	 */
	private boolean registered;
    public LoadingDialogWatermark loading; 
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	LogUtils.e("IonicUrlActivity onCreate.");
    	LogUtils.e("AppContext.getApplication().ionicFirst ="+AppContext.getApplication().ionicFirst);
    	super.onCreate(savedInstanceState);
    	LogUtils.e("IonicUrlActivity savedInstanceState.");
    	AppManager.getAppManager().addActivity(this);
    	
    	// In this branch loading stays null and the receiver is not registered, so onDestroy
    	// leaves it alone.
    	if(AppContext.getApplication().ionicFirst){
    		Intent intent1 = new Intent(this, SelectLaunchActivity.class);
			startActivity(intent1);    		
    		
    		url = "file:///android_asset/www/index.html";
    		loadUrl(url);
    		
    		
    	}else{
    		
            loading = new LoadingDialogWatermark(this);
            loading.setLoadText("努力加载中");
            loading.setCanceledOnTouchOutside(false);
            
    		Intent intent = getIntent();
    		if(intent != null){
    			url = intent.getStringExtra("url");
    			if(url == null){
    				url = "file:///android_asset/www/404.html";
    				loading.hide();
    			}
    			delPrCode = intent.getStringExtra("delPrCode");
    		}
    		loadUrl(url);
    		// The dialog stays up until a dismiss_loading broadcast arrives or onDestroy closes
    		// it.
    		loading.show();
    		
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.dravenex.kjgs.delete_my_project");
			filter.addAction("com.dravenex.kjgs.dismiss_loading");
			registerReceiver(deleteMyProjectBroadcastReceiver, filter);
			registered = true;
    	}
     }
    
	@Override
	public void onDestroy() {
		if(registered)
			unregisterReceiver(deleteMyProjectBroadcastReceiver);
		if(loading != null && loading.isShowing()){
			loading.dismiss();
		}
		super.onDestroy();
	}
	
	
	@Override
	protected void onResume() {
		// An instance started without a url extra finishes as soon as it resumes, so the 404 page
		// is not left open.
		if(url!=null&&url.equals("file:///android_asset/www/404.html")){
			finish();
		}
		super.onResume();
	}

	public class DeleteMyProjectBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.dravenex.kjgs.delete_my_project".equals(action)){
				String delPrCode_ = intent.getStringExtra("delPrCode");
				 // A null delPrCode, from a launch without that extra, never matches, so such
				 // screens ignore delete broadcasts.
				 if(IonicUrlActivity.this.delPrCode != null && IonicUrlActivity.this.delPrCode.equals(delPrCode_)){
					 finish();
				 }
			}else if("com.dravenex.kjgs.dismiss_loading".equals(action)){
				// loading is non-null here because the receiver is only registered in the branch
				// that creates it.
				if(loading.isShowing()){
					loading.dismiss();
				}
			}
		}
	} 
    
}
