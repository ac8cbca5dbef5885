/*
 * Start screen that, when the network is up, signs in before opening the home screen: a stored
 * login name and password go to the account login, otherwise the device id is registered as an
 * anonymous user. A Handler polls the isFirst flag, first after 2600 ms and then every second, and
 * the login callbacks clear that flag so the next tick opens HomeActivity. A failed account login
 * goes through toFinish instead, which cancels polling and opens the login screen over the home
 * screen.
 */
package com.dravenex.kejigongshe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.homepage.HomeActivity;
import com.dravenex.kejigongshe.app.AppManager;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.entity.NoUserEntity;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.dravenex.kejigongshe.entity.request.UserLoginEntity;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.tools.CommonUtils;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.NetworkUtils;
import com.dravenex.kejigongshe.tools.SharedPreferencesUtils;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class AppCacheActivity extends IndexActivity {
    /**
     * Stays true until a login callback finishes; while true the handler keeps the start screen
     * open.
     */
    private boolean isFirst = true;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_app_cache);
    }

    @Override
    protected void initData() {
        // Without a network nothing is scheduled, so the screen stays open with only the toast.
        boolean isNetworkConnected = NetworkUtils.isNetworkConnected(mActivity);
        if (isNetworkConnected) {
            String loginName = (String) SharedPreferencesUtils.initSharedPreferences(mActivity).get("loginName", "");
            String password = (String) SharedPreferencesUtils.initSharedPreferences(mActivity).get("password", "");
            try {
                // The timer starts before the request, so the screen shows for at least 2.6 s.
                // Example: a reply at 3.0 s is seen by the tick at 3.6 s, which opens the home
                // screen.
                handler.postDelayed(runnable, 2600);
                // Either missing credential means anonymous entry.
                if ("".equals(loginName) || "".equals(password)) {
                    noLogin();
                } else {
                    login(loginName, password);
                }
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(mActivity, "网络不给力，请稍候再试", Toast.LENGTH_SHORT).show();
        }

    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendMessage(new Message());
        }
    };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Re-arms itself every 1000 ms until a callback clears isFirst.
            if (isFirst) {
                handler.postDelayed(runnable, 1000);
            } else {
                handler.removeCallbacks(runnable);
                startActivity(new Intent(mActivity, HomeActivity.class));
                finish();
            }
        }

    };

    public void toFinish() {
        // Cancels the pending tick so the handler cannot open HomeActivity a second time; starting
        // LoginActivity after HomeActivity puts login on top with home beneath it.
        handler.removeCallbacks(runnable);
        startActivity(new Intent(mActivity, HomeActivity.class));
        startActivity(new Intent(mActivity, LoginActivity.class));
        finish();
    }

    private void login(String loginName, String password) throws Exception {
        LogUtils.i(loginName);
        String url = ApiClient.getLoginUrl(appContext, "sys/login");
        UserLoginEntity user = new UserLoginEntity();
        user.setLoginName(loginName);
        user.setPassword(password);
        RequestParams params = new RequestParams("UTF-8");
        params.setContentType("application/json;charset=UTF-8");
        params.setBodyEntity(new StringEntity(appContext.getGson().toJson(user), "UTF-8"));
        loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if (result != null && !StringUtils.isEmpty(result)) {
                    UserEntity user = appContext.getGson().fromJson(result, UserEntity.class);
                    if (user != null) {
                        // Only errno "0" together with Common.isLogin being true stores the user
                        // and lets polling go on to home; other replies and failures end in
                        // toFinish.
                        if ("0".equals(user.getErrno())) {
                            if (Common.isLogin(mActivity)) {
                                sendBroadcast(new Intent("com.dravenex.kejigongshe.action.ACTION_INIT_SERVER"));
                                appContext.saveLoginInfo(user);
                                isFirst = false;
                            } else {
                                toFinish();
                            }
                        } else {
                            toFinish();
                        }
                    }
                } else {
                    toFinish();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                toFinish();
                error.printStackTrace();
            }
        });
    }

    private void noLogin() throws Exception {
        RequestParams params = new RequestParams("UTF-8");
        params.setContentType("application/json;charset=UTF-8");
        Map<String, Object> map = new HashMap<String, Object>();
        // The device id serves as the login name, with user type "2".
        map.put("loginName", CommonUtils.getDEVICE_ID(mActivity));
        map.put("userType", "2");
        params.setBodyEntity(new StringEntity(appContext.getGson().toJson(map), "UTF-8"));
        loadData(HttpRequest.HttpMethod.POST, "http://www.app-server.example/changedigweb/mobileEntry/login", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if (result != null && !StringUtils.isEmpty(result)) {
                    NoUserEntity user = appContext.getGson().fromJson(result, NoUserEntity.class);
                    // The returned code is stored only when the reply has an obj; isFirst is
                    // cleared in each branch and on failure, so anonymous entry moves on to the
                    // home screen.
                    if (user != null && user.getObj() != null) {
                        appContext.saveNoLoginInfo(user.getObj().getCode());
                    }
                    isFirst = false;
                } else {
                    Toast.makeText(mActivity, "网络不给力，请稍候再试", Toast.LENGTH_SHORT).show();
                    isFirst = false;
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                isFirst = false;
                error.printStackTrace();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back logs out and exits the app instead of only closing this screen.
        appContext.Logout();
        AppManager.getAppManager().AppExit(mActivity);
    }

}
