/*
 * Answers calls from the app's web pages through Cordova: execute matches the action name and
 * reads login state from AppContext, sends UI broadcasts, shows a toast, exits or opens native
 * screens. Replies go back through the CallbackContext as Gson JSON or plain text, and several
 * actions send none. Sharing runs through kjqshare, which validates with checkNecessaryArgs, fills
 * a Bundle and then opens AddressBoxActivity on the UI thread.
 */
package com.dravenex.kejigongshe.cordova;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dravenex.kejigongshe.activity.AddPaperActivity;
import com.dravenex.kejigongshe.activity.AddPatentActivity;
import com.dravenex.kejigongshe.activity.AddShareProjectActivity;
import com.dravenex.kejigongshe.activity.LoginActivity;
import com.dravenex.kejigongshe.activity.MyHomepageActivity;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.app.AppManager;
import com.dravenex.kejigongshe.chat.activity.AddressBoxActivity;
import com.dravenex.kejigongshe.cordova.entity.H5_SessionIdEntity;
import com.dravenex.kejigongshe.cordova.entity.LoginInfo;
import com.dravenex.kejigongshe.entity.ShareEntity;
import com.dravenex.kejigongshe.tools.LogUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangedigPlugin extends CordovaPlugin {
	/**
	 * Application context fetched once in the constructor; supplies stored properties, the Gson
	 * instance and broadcast sending.
	 */
	private AppContext appContext;
	private CallbackContext currentCallbackContext;

	public ChangedigPlugin() {
		appContext = AppContext.getApplication();
	}

	/**
	 * Action names match exactly and case-sensitively; a JSONException from reading args
	 * propagates out of this method.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		LogUtils.i("接收到请求类型：" + action);
		// every known action reports itself as handled; an unknown one gets INVALID_ACTION
		boolean flag = true;
		if (action.equals("getSessionId")) {
			flag = true;
			// A missing or empty stored session id is reported as an expired identity; otherwise
			// the id is wrapped with errno 0 and an empty message.
			String sessionStr = appContext.getProperty("user.sessionId");
			if (null == sessionStr || "".equals(sessionStr)) {
				callbackContext.error("身份过期");
			} else {
				H5_SessionIdEntity session = new H5_SessionIdEntity();
				session.setErrno(0);
				session.setMsg("");
				session.setSessionId(sessionStr);
				callbackContext.success(appContext.getGson().toJson(session));
			}
		} else if (action.equals("hideFooter")) {
			// The type extra tells listeners of this broadcast to hide ("0") or show ("1") the
			// footer group.
			Intent intent = new Intent("com.dravenex.button_footer_group");
			intent.putExtra("type", "0");
			appContext.sendBroadcast(intent);
			callbackContext.success("hideFooter success!");
		} else if (action.equals("showFooter")) {
			Intent intent = new Intent("com.dravenex.button_footer_group");
			intent.putExtra("type", "1");
			appContext.sendBroadcast(intent);
		} else if (action.equals("showToast")) {
			// The message comes from the first argument when one is given, else a fixed default
			// prompt is shown.
			String msg = null;
			if (null != args && args.length() > 0) {
				msg = args.getString(0);
			}
			if (null == msg) {
				msg = "再按一次退出程序";
			}
			Toast.makeText(cordova.getActivity(), msg, 2000).show();
		} else if (action.equals("exitApp")) {
			// Logs out through AppContext before AppManager exits the app from the current
			// activity.
			appContext.Logout();
			// 退出程序
			AppManager.getAppManager().AppExit(cordova.getActivity());
		} else if (action.equals("backToNative")) {
			cordova.getActivity().finish();
		} else if (action.equals("shareToKJQ")) {
			kjqshare(args, callbackContext);
		} else if (action.equals("getLoginInfo")) {
			// When logged out, status is false and the session id empty, but the stored user code
			// is still returned.
			LoginInfo loginInfo = new LoginInfo();
			if (appContext.isLogin()) {
				loginInfo.setStatus(true);
				loginInfo.setSessionId(appContext.getProperty("user.sessionId"));
				loginInfo.setUserCode(appContext.getProperty("user.code"));
			} else {
				loginInfo.setStatus(false);
				loginInfo.setSessionId("");
				loginInfo.setUserCode(appContext.getProperty("user.code"));
			}
			callbackContext.success(appContext.getGson().toJson(loginInfo));
			LogUtils.i("getLoginInfo:useCode：" + loginInfo.getUserCode());
		} else if (action.equals("login")) {
			Intent intent = new Intent(cordova.getActivity(), LoginActivity.class);
			cordova.getActivity().startActivity(intent);
		} else if (action.equals("updateMyPInfo")) {
			// Expects an object with code and type; type "0", "1" or "2" opens the project, paper
			// or patent editor with code as an extra, and any other type opens nothing.
			JSONObject json = args.getJSONObject(0);
			String code = json.getString("code");
			String type = json.getString("type");
			if("0".equals(type)){
				Intent intent = new Intent(cordova.getActivity(), AddShareProjectActivity.class);
				intent.putExtra("code", code);
				cordova.getActivity().startActivity(intent);
			} else if("1".equals(type)){
				Intent intent = new Intent(cordova.getActivity(), AddPaperActivity.class);
				intent.putExtra("code", code);
				cordova.getActivity().startActivity(intent);
			} else if("2".equals(type)){
				Intent intent = new Intent(cordova.getActivity(), AddPatentActivity.class);
				intent.putExtra("code", code);
				cordova.getActivity().startActivity(intent);
			}
		} else if(action.equals("getUserHomeInfo")){
			JSONObject json = args.getJSONObject(0);
			String code = json.getString("code");
			Intent intent = new Intent(cordova.getActivity(), MyHomepageActivity.class);
			intent.putExtra("code", code);
			cordova.getActivity().startActivity(intent);
		} else if (action.equals("hidenLoadingDialog")) {
			// Dismisses the loading indicator and hides the advisory title with two separate
			// broadcasts.
			Intent intent = new Intent("com.dravenex.kjgs.dismiss_loading");
			appContext.sendBroadcast(intent);
			appContext.sendBroadcast(new Intent("com.dravenex.kjgs.hide_advisory_title"));
		} else if (action.equals("hidenSplash")) {
			appContext.sendBroadcast(new Intent("com.dravenex.kjgs.splash_scrren_dialog_hide"));
		} else if (action.equals("updateNavFields")) {
			appContext.sendBroadcast(new Intent("com.dravenex.kjgs.update_nav_fields"));
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * Returns false when validation already finished the callback with an error, true once the
	 * share screen is posted; execute ignores this value.
	 */
	private boolean kjqshare(JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		currentCallbackContext = callbackContext;
		JSONObject json = args.getJSONObject(0);

		// 检查必传字段
		checkNecessaryArgs(json, callbackContext);
		// checkNecessaryArgs reports failures only by calling error, which finishes the callback,
		// so isFinished is how this method learns validation failed.
		if (callbackContext.isFinished()) {
			return false;
		}

		// optString with a null fallback yields null only when imageUrl is absent, which selects a
		// fixed default image.
		String imgUrl = json.optString("imageUrl", null);

		if (imgUrl == null) {
			imgUrl = "http://www.share-host.example/web/images/sharelogo.png";
		}
		// Strips JSON array and escape characters, so a value sent as ["a\/b.png"] becomes
		// a/b.png.
		imgUrl = imgUrl.replace("\\", "").replace("\"", "").replace("[", "")
				.replace("]", "");

		final Bundle params = new Bundle();

		params.putString("imageUrl", imgUrl);
		params.putString("title", json.getString("title"));
		// type must be numeric for getInt; it is kept as a string in the Bundle and parsed back
		// with Integer.valueOf on the UI thread.
		params.putString("type", "" + json.getInt("type"));
		params.putString("description", json.getString("description"));
		params.putString("url", json.getString("url"));
		params.putString("code", json.getString("code"));
		if (json.has("appName")
				&& !json.getString("appName").equalsIgnoreCase("")) {
			params.putString("appName", json.getString("appName"));
		}

		cordova.setActivityResultCallback(this);

		// The screen is started on the UI thread; params is final so the Runnable can read it
		// after kjqshare returns.
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ShareEntity shareEntity = new ShareEntity();
				shareEntity.shareId = params.getString("code");
				shareEntity.shareTitle = params.getString("title");
				shareEntity.shareContent = params.getString("description");
				shareEntity.sharePic = params.getString("imageUrl");
				// shareType is fixed at 2 for shares coming from the web page.
				shareEntity.shareType = 2;
				shareEntity.type = Integer.valueOf(params.getString("type"));
				shareEntity.url = params.getString("url");

				Intent shareIntent = new Intent(cordova.getActivity(), AddressBoxActivity.class);
				shareIntent.putExtra("data", shareEntity);
				cordova.getActivity().startActivity(shareIntent);
			}
		});
		return true;
	}

	/**
	 * Reports an error for a null or empty object, an empty title or an empty url; a missing title
	 * or url key makes getString throw JSONException instead.
	 */
	private void checkNecessaryArgs(JSONObject json,
			CallbackContext callbackContext) throws JSONException {
		if (json == null || json.length() == 0) {
			callbackContext.error("param incorrect");
		} else {
			if (json.getString("title").equalsIgnoreCase("")) {
				callbackContext.error("share title is empty");
			}

			if (json.getString("url").equalsIgnoreCase("")) {
				callbackContext.error("share url is empty");
			}
		}
	}
}
