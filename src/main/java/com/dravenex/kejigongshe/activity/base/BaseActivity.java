/*
 * Base screen for the app: onCreate fills the shared fields (activity, application context,
 * loading dialog, double-click-exit helper), registers the activity with AppManager, and then
 * calls the init, initView and initData hooks in that order. onResume keeps the screen in
 * portrait, and onDestroy stops the lazily made Volley queue and removes the activity from
 * AppManager. Subclasses get four request helpers: a raw xUtils call, an xUtils call parsed into
 * MyResponseInfo, a Volley call parsed the same way, and a generic Volley GET that checks a
 * success flag. Each helper checks connectivity before sending and shows a toast instead when
 * offline.
 */
package com.dravenex.kejigongshe.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.app.AppManager;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.chat.http.CallBack;
import com.dravenex.kejigongshe.chat.http.MyResponseInfo;
import com.dravenex.kejigongshe.chat.http.VolleyCallBack;
import com.dravenex.kejigongshe.entity.base.PageInfo;
import com.dravenex.kejigongshe.entity.base.StateEntity;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.http.ObjectCallback;
import com.dravenex.kejigongshe.tools.DoubleClickExitHelper;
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
 * 基础Activity
 */
public class BaseActivity extends FragmentActivity {
    /** 加载对话框 */
    public LoadingDialog loading;
    /** 当前上下文的Activity */
    public Activity mActivity;
    /**
     * Cast from getApplication(), so the application class must be AppContext or onCreate throws
     * ClassCastException.
     */
    public AppContext appContext;
    /** * 双击返回 */
    public DoubleClickExitHelper mDoubleClickExitHelper;
    /**
     * Null until getRequestQueue first needs it, and set back to null in onDestroy.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because the helpers created below, and every request method, take mActivity.
        mActivity = this;
        appContext = (AppContext) getApplication();
        mDoubleClickExitHelper = new DoubleClickExitHelper(mActivity);
        loading = new LoadingDialog(mActivity);
        loading.setLoadText("努力加载中...");
        loading.setCanceledOnTouchOutside(false);
        // Paired with finishActivity in onDestroy, so AppManager's record of this screen is
        // dropped when it is destroyed.
        AppManager.getAppManager().addActivity(mActivity);
        // Subclasses rely on this order: a subclass can build a view object in init that initView
        // then sets as the content view, and initData can use views injected in initView.
        init();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        /** 强制为竖屏 */
        if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){  
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            // Stopping the queue halts its dispatch threads, and clearing the field means a later
            // getRequestQueue call would build a fresh queue.
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        AppManager.getAppManager().finishActivity(this);
    }

    /** The activity's Volley queue, made on first use and stopped when the activity is destroyed. */
    protected RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mActivity);
        }
        return mRequestQueue;
    }
    
	/**
	 * 显示脚部控件
	 */
	public void showFooter(){
		Intent intent = new Intent("com.dravenex.button_footer_group");
		// The footer is not touched here; the broadcast carries type "1" for whichever receiver
		// listens on this action.
		intent.putExtra("type", "1");
		mActivity.sendBroadcast(intent);
	}
    /**
     * 初始化数据, 在onCreate()中、initView()之前调用
     */
    protected void init() {
    }

    /**
     * 初始化布局控件、事件监听等
     */
    protected void initView() {
    }

    /**
     * 获取数据, 在onCreate()中、initView()之后调用
     */
    protected void initData() {
    }
    

    /**
     * 加载数据(XUtils)
     * 
     * @param method
     *            请求方式
     * @param url
     *            路径
     * @param params
     *            参数
     * @param callBack
     *            回调
     */
    protected void loadData(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        HttpUtils http = appContext.getHttpUtils();
        http.configCurrentHttpCacheExpiry(0); // 不缓存
        // Without a network only a toast is shown and the loading dialog is dismissed; callBack
        // is never invoked.
        if (NetworkUtils.isNetworkConnected(mActivity)) {
            LogUtils.i("请求url" + url);
            // xUtils calls callBack with the raw response string on success, or with the
            // HttpException on failure.
            http.send(method, url, params, callBack);
        } else {
            if (loading.isShowing()) {
                loading.dismiss();
            }
            Toast.makeText(mActivity, "请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 加载数据(XUtils)，并解析为MyResponseInfo
     * 
     * @param method
     *            请求方式
     * @param url
     *            url路径
     * @param params
     *            参数
     * @param loginType
     *            (1必须登录并附带uid) <br/>
     *            (2已登录时附带uid)
     * @param callBack
     *            返回接口
     */
    protected void loadData(HttpRequest.HttpMethod method, String url, RequestParams params, int loginType, CallBack callBack) {
        // 拼接URL
        url = ApiClient.getOpenFireUrl(appContext, url);
        // Type 1 needs a logged-in user: with no uid, the saved login is cleared, a please-login
        // toast is broadcast, IM is logged out, and the method returns without sending a request
        // or calling callBack.
        if(loginType == 1){
            if(TextUtils.isEmpty(Common.getUid(mActivity))){
                Common.saveLoginResult(mActivity, null);
                Common.setUid("");
                Intent toastIntent = new Intent("com.dravenex.kejigongshe.action.ACTION_SHOW_TOAST");
                toastIntent.putExtra("toast_msg", mActivity.getString(R.string.please_login));
                mActivity.sendBroadcast(toastIntent);
                TCChatManager.getInstance().logoutXmpp(); // 退出IM
                mActivity.sendBroadcast(new Intent("com.cynora.thinkchat.intent.action.ACTION_FINISH")); // 关闭IM页面
                mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.ACTION_LOGIN_OUT")); // 发送退出登录广播
                return;
            }
            // params must be non-null here, because the uid is added to it as a query parameter.
            params.addQueryStringParameter("uid", Common.getUid(mActivity));
        }else if(loginType == 2){
            // Type 2 adds the uid only when one exists; any other loginType sends the request
            // without a uid.
            if(!TextUtils.isEmpty(Common.getUid(mActivity)))
                params.addQueryStringParameter("uid", Common.getUid(mActivity));
        }
        
        HttpUtils http = appContext.getHttpUtils();
        http.configCurrentHttpCacheExpiry(0); // 不缓存
        // Setting the default expiry as well affects every later request made through the shared
        // HttpUtils, not just this one.
        http.configDefaultHttpCacheExpiry(0);
        if (NetworkUtils.isNetworkConnected(mActivity)) {
            http.send(method, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // 返回的json数据
                    JsonObject jRseResultInfo = appContext.getGson().fromJson(responseInfo.result, JsonObject.class);
                    MyResponseInfo myResponseInfo = new MyResponseInfo();
                    // The payload is the "data" element as JSON text, or else "projectNews"; for
                    // example {"projectNews":[1,2],"state":{...}} gives data "[1,2]", and with
                    // neither key data is left unset.
                    if (jRseResultInfo.get("data") != null)
                        myResponseInfo.data = jRseResultInfo.get("data").toString();
                    else if (jRseResultInfo.get("projectNews") != null) {
                        myResponseInfo.data = jRseResultInfo.get("projectNews").toString();
                    }
                    // Gson returns null for a missing element, so state or pageInfo is null when
                    // the response lacks that key.
                    myResponseInfo.state = appContext.getGson().fromJson(jRseResultInfo.get("state"), StateEntity.class);
                    myResponseInfo.pageInfo = appContext.getGson().fromJson(jRseResultInfo.get("pageInfo"), PageInfo.class);
                    callBack.onSuccess(myResponseInfo);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    callBack.onFailure(error, msg);
                }
            });
        } else {
            // When offline only the toast is shown: callBack is not called, and unlike the first
            // overload the loading dialog is left as it is.
            Toast.makeText(mActivity, "请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 加载数据（Volley）
     * @param method
     * @param url 链接地址
     * @param context 上下文
     * @param loginType 需要uid
     * @param callBack 返回数据
     */
    protected void loadData(int method, String url, Context context, int loginType, final VolleyCallBack callBack) {
        // The URL is rewritten the same way as in the xUtils overload before the login checks run.
        url = ApiClient.getOpenFireUrl(appContext, url);
        // Same logout path as the xUtils overload when type 1 finds no uid; callBack is not
        // called.
        if(loginType == 1){
            if(TextUtils.isEmpty(Common.getUid(mActivity))){
                Common.saveLoginResult(mActivity, null);
                Common.setUid("");
                Intent toastIntent = new Intent("com.dravenex.kejigongshe.action.ACTION_SHOW_TOAST");
                toastIntent.putExtra("toast_msg", mActivity.getString(R.string.please_login));
                mActivity.sendBroadcast(toastIntent);
                TCChatManager.getInstance().logoutXmpp(); // 退出IM
                mActivity.sendBroadcast(new Intent("com.cynora.thinkchat.intent.action.ACTION_FINISH")); // 关闭IM页面
                mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.ACTION_LOGIN_OUT")); // 发送退出登录广播
                return;
            }
        }else if(loginType == 2){
            if(!TextUtils.isEmpty(Common.getUid(mActivity))){
                // The uid is appended as a raw query pair, so the URL must already hold a query
                // string: "list?page=1" becomes "list?page=1&uid=42".
                url+="&uid="+Common.getUid(mActivity);
            }
        }
        // The activity's shared RequestQueue is used for every call.
        RequestQueue mQueue = getRequestQueue();
        if(NetworkUtils.isNetworkConnected(mActivity)){
            // No request body is sent; Volley delivers the response and error callbacks on the
            // main thread.
            mQueue.add(new JsonObjectRequest(method, url, null,
                    new Response.Listener<JSONObject>() {
    
                        @Override
                        public void onResponse(JSONObject response) {
                            // The JSONObject is turned back into text and reparsed with Gson; only
                            // "data" is read here, with no "projectNews" fallback.
                            String result = response.toString();
                            LogUtils.i("result----:"+ result);
                            // 返回的json数据
                            JsonObject jRseResultInfo = appContext.getGson().fromJson(result, JsonObject.class);
                            MyResponseInfo myResponseInfo = new MyResponseInfo();
                            if (jRseResultInfo.get("data") != null)
                                myResponseInfo.data = jRseResultInfo.get("data").toString();
                            myResponseInfo.state = appContext.getGson().fromJson(jRseResultInfo.get("state"), StateEntity.class);
                            myResponseInfo.pageInfo = appContext.getGson().fromJson(jRseResultInfo.get("pageInfo"), PageInfo.class);
                            callBack.onSuccess(myResponseInfo);
                        }
    
                    }, new Response.ErrorListener() {
    
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The VolleyError is passed on unchanged.
                            callBack.onFailure(error);
                        }
                    })
            );
        }else{
            Toast.makeText(mActivity, "请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 获取数据，回调接口，统一处理msg错误信息
     * @param url
     * @param callback 回调接口
     * @param <T> 泛型
     */
    protected <T> void getData(String url, final ObjectCallback<T> callback){
        // Unlike loadData, this method uses the URL exactly as given, with no rewriting and no
        // uid.
        RequestQueue mQueue = getRequestQueue();
        if(NetworkUtils.isNetworkConnected(mActivity)){
            mQueue.add(new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
    
                        @Override
                        public void onResponse(JSONObject response) {
                            String result = response.toString();
                            LogUtils.i("result----:"+ result);
                            JsonParser parser = new JsonParser();  //创建JSON解析器
                            JsonElement element = parser.parse(result);  //创建JsonElement
                            JsonObject root = element.getAsJsonObject();  //从JsonElement中获取JsonObject
                            // The body must hold a boolean "success" field; without it flagJson is
                            // null and the next line throws.
                            JsonPrimitive flagJson = root.getAsJsonPrimitive("success");
                            boolean flag = flagJson.getAsBoolean();
                            if(flag){
                                if(callback!=null){
                                    Gson gson = new Gson();
                                    // The whole response is mapped to callback.getDataClass(), not
                                    // just a data field, so {"success":true,"list":[...]} must
                                    // match that class's fields.
                                    T obj = gson.fromJson(result, callback.getDataClass());
                                    callback.onSuccess(obj);
                                }
                            }else{
                                // When success is false, the "msg" string goes to onFailure, so
                                // such responses must include it.
                                JsonPrimitive msgJson = root.getAsJsonPrimitive("msg");
                                String msg = msgJson.getAsString();
                                if(callback!=null){
                                    callback.onFailure(msg);
                                }
                            }
                        }
    
                    }, new Response.ErrorListener() {
    
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network errors are logged and passed to the callback.
                            LogUtils.e("VolleyError:" + error.getMessage());
                            if (callback != null) {
                                // error.getMessage() can be null, so onFailure may receive null.
                                callback.onFailure(error.getMessage());
                            }
                        }
                        
                    })
            );
        }else{
            // When offline only a toast is shown, and the callback is not called.
            Toast.makeText(mActivity, "请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
        }
    }
}
