/*
 * Base fragment for the app's pages, with shared lifecycle wiring and network helpers. It builds a
 * loading dialog in onCreate, takes its view from the subclass's initViews, and runs initData once
 * the activity is created. Four request helpers are offered: a plain xUtils send, an xUtils send
 * that handles login and wraps the JSON reply in MyResponseInfo, a Volley version of that wrapper,
 * and a Volley GET that checks a "success" flag. When no network is connected, each helper sends
 * the no-network broadcast instead of a request and never calls its callback.
 */
package com.dravenex.kejigongshe.pager.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.chat.http.CallBack;
import com.dravenex.kejigongshe.chat.http.MyResponseInfo;
import com.dravenex.kejigongshe.chat.http.VolleyCallBack;
import com.dravenex.kejigongshe.entity.base.PageInfo;
import com.dravenex.kejigongshe.entity.base.StateEntity;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.http.ObjectCallback;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.NetworkUtils;
import com.dravenex.kejigongshe.ui.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cynora.thinkchatsdk.TCChatManager;

import org.json.JSONObject;

/**
 * 
 * fragment父类
 */
public abstract class BaseFragment extends Fragment
{
	public Activity mActivity;
	public AppContext appContext;
	public LoadingDialog loading;

	/**
	 * beforeAction is called before super.onCreate, so a subclass hook runs ahead of the base
	 * Fragment's own creation; mActivity is read from getActivity(), so the helpers below expect
	 * the fragment to be attached.
	 */
	public void onCreate(Bundle savedInstanceState) {
		beforeAction(savedInstanceState);
		super.onCreate(savedInstanceState);

		appContext = AppContext.getApplication();
		mActivity = getActivity();

		// One dialog per fragment; subclasses show and dismiss it around their own requests, and
		// tapping outside does not cancel it.
		loading = new LoadingDialog(mActivity);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.i("onCreateView");
		return initViews();// 初始化view
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order is onCreate, then initViews from onCreateView, then initData here, so initData can
		// use views and fields set in initViews.
		super.onActivityCreated(savedInstanceState);
		initData();// 初始化数据
	}

	/**
	 * Must return the fragment's root view.
	 */
	public abstract View initViews();

	public void initData() {}
	public void beforeAction(Bundle savedInstanceState) {}
	
	/**
	 * 加载数据
	 *
	 * @param method 请求方式
	 * @param url 地址
	 * @param params 参数
	 * @param callBack 回调
	 */
	protected void loadData(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		HttpUtils http = AppContext.getApplication().getHttpUtils();
		if (NetworkUtils.isNetworkConnected(mActivity)) {
			http.send(method, url, params, callBack);
		} else {
			mActivity.sendBroadcast(new Intent("com.dravenex.kjgs.no_network"));
		}
	}

	/**
	 * 加载数据
	 *
	 * @param method 请求方式
	 * @param url 地址
	 * @param params 参数
	 * @param loginType 登陆类型，1 必须登录，2 已登录时带上uid
	 * @param callBack 回调
	 */
	protected void loadData(HttpRequest.HttpMethod method, String url, RequestParams params, int loginType,
							final CallBack callBack) {
		String oursUrl = ApiClient.getOpenFireUrl(appContext, url);

		if(loginType == 1){
			if(TextUtils.isEmpty(Common.getUid(mActivity))){
				Common.saveLoginResult(mActivity, null);
				Common.setUid("");

				Intent intent1 = new Intent("com.dravenex.kejigongshe.action.ACTION_SHOW_TOAST");
				intent1.putExtra("toast_msg", mActivity.getString(R.string.please_login));
				mActivity.sendBroadcast(intent1);

				TCChatManager.getInstance().logoutXmpp();
				mActivity.sendBroadcast(new Intent("com.cynora.thinkchat.intent.action.ACTION_FINISH"));
				mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.ACTION_LOGIN_OUT"));
				return;
			} else {
				// params must be non-null here and in the loginType 2 branch, since uid is added
				// to it as a query parameter.
				params.addQueryStringParameter("uid", Common.getUid(mActivity));
			}
		} else if(loginType == 2){
			if(!TextUtils.isEmpty(Common.getUid(mActivity))){
				params.addQueryStringParameter("uid", Common.getUid(mActivity));
			}
		}

		HttpUtils http = appContext.getHttpUtils();
		// Zero cache expiry is set on the shared HttpUtils before sending this request.
		http.configCurrentHttpCacheExpiry(0);

		if (NetworkUtils.isNetworkConnected(mActivity)) {
			http.send(method, oursUrl, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.i(responseInfo.result);
					// "data" is kept as raw JSON text and left unset when absent, while "state"
					// and "pageInfo" are deserialized; Gson returns null for a null JsonElement,
					// so a missing "state" or "pageInfo" becomes null.
					JsonObject jsonObject = appContext.getGson().fromJson(responseInfo.result, JsonObject.class);

					MyResponseInfo responseInfo1 = new MyResponseInfo();
					if (jsonObject.get("data") != null)
						responseInfo1.data = jsonObject.get("data").toString();
					responseInfo1.state = appContext.getGson().fromJson(jsonObject.get("state"), StateEntity.class);
					responseInfo1.pageInfo = appContext.getGson().fromJson(jsonObject.get("pageInfo"), PageInfo.class);

					callBack.onSuccess(responseInfo1);
				}

				@Override
				public void onFailure(HttpException e, String s) {
					// xUtils failures are passed through unchanged.
					callBack.onFailure(e, s);
				}
			});
		}else{
			mActivity.sendBroadcast(new Intent("com.dravenex.kjgs.no_network"));
		}
	}

	/**
	 * 加载数据
	 * 使用volley的方式
	 * @param method 请求方式
	 * @param url 地址
	 * @param context 上下文
	 * @param loginType  登陆类型
	 * @param callBack 回调
	 */
	protected void loadData(int method, String url, final Context context, int loginType,
							final VolleyCallBack callBack){
		String oursUrl = ApiClient.getOpenFireUrl(appContext, url);

		if(loginType == 1){
			if(TextUtils.isEmpty(Common.getUid(mActivity))){
				Common.saveLoginResult(mActivity, null);
				Common.setUid("");

				Intent intent1 = new Intent("com.dravenex.kejigongshe.action.ACTION_SHOW_TOAST");
				intent1.putExtra("toast_msg", mActivity.getString(R.string.please_login));
				mActivity.sendBroadcast(intent1);

				TCChatManager.getInstance().logoutXmpp();
				mActivity.sendBroadcast(new Intent("com.cynora.thinkchat.intent.action.ACTION_FINISH"));
				mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.ACTION_LOGIN_OUT"));
				return;
			}
		} else if(loginType == 2){
			if(!TextUtils.isEmpty(Common.getUid(mActivity))){
				oursUrl += "&uid=" + Common.getUid(mActivity);
			}
		}

		if (NetworkUtils.isNetworkConnected(mActivity)) {
			// Each call creates a new request queue, stopped once the request completes.
			final RequestQueue mQueue = Volley.newRequestQueue(context);
			JsonObjectRequest request = new JsonObjectRequest(method,oursUrl,null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							// Both listeners stop the queue first, so it is shut down whether the
							// reply succeeds or fails.
							mQueue.stop();
							String result = jsonObject.toString();

							LogUtils.i("result----:" + result);
							JsonObject jsonObject1 = appContext.getGson().fromJson(result, JsonObject.class);
							MyResponseInfo myResponseInfo = new MyResponseInfo();
							if (jsonObject1.get("data") != null)
								myResponseInfo.data = jsonObject1.get("data").toString();
							myResponseInfo.state = appContext.getGson().fromJson(jsonObject1.get("state"), StateEntity.class);
							myResponseInfo.pageInfo = appContext.getGson().fromJson(jsonObject1.get("pageInfo"), PageInfo.class);

							callBack.onSuccess(myResponseInfo);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							mQueue.stop();
							callBack.onFailure(volleyError);
						}
					});
			mQueue.add(request);
		}else{
			mActivity.sendBroadcast(new Intent("com.dravenex.kjgs.no_network"));
		}
	}

	/**
	 * 直接解析JSONObject
	 * @param url
	 * @param callBack
     * @param <T>
	 */
	protected <T> void getData(final String url, final ObjectCallback<T> callBack){
		LogUtils.i(url);

		if (NetworkUtils.isNetworkConnected(mActivity)) {
			final RequestQueue mQueue = Volley.newRequestQueue(mActivity);
			JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							mQueue.stop();
							String result = jsonObject.toString();
							LogUtils.i("result----:" + result);
							JsonParser parser = new JsonParser();
							JsonElement el = parser.parse(result);
							JsonObject jsonObj = el.getAsJsonObject();
							JsonPrimitive success = jsonObj.getAsJsonPrimitive("success");
							boolean flag = success.getAsBoolean();
							if (flag) {
								if (callBack != null) {
									T t = new Gson().fromJson(result, callBack.getDataClass());
									callBack.onSuccess(t);
								}
							} else {
								JsonPrimitive msgJson =  jsonObj.getAsJsonPrimitive("msg");
								String msg = msgJson.getAsString();
								if (callBack != null) {
									callBack.onFailure(msg);
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							mQueue.stop();
							// Network and HTTP errors are logged and passed to the callback.
							LogUtils.e("VolleyError:" + volleyError.getMessage());
							if (callBack != null) {
								callBack.onFailure(volleyError.getMessage());
							}
						}
					});
			mQueue.add(objectRequest);
		}else{
			mActivity.sendBroadcast(new Intent("com.dravenex.kjgs.no_network"));
		}
	}
}
