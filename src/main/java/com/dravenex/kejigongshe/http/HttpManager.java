/*
 * Sends HTTP requests through xUtils and turns the server's JSON envelope into callbacks. One
 * shared instance keeps the Context used for the network check and toasts. loadData checks
 * connectivity, sends the request with caching off, and reads the reply's success flag. When
 * success is true, Gson maps the whole body onto the callback's data class and onSuccess is
 * called. When it is false, or on a transport error, the message goes to onFailure.
 */
package com.dravenex.kejigongshe.http;

import android.content.Context;
import android.widget.Toast;

import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.NetworkUtils;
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

public class HttpManager {
	private static HttpManager instance;
	private Context context;

	private HttpManager(Context context) {
		this.context = context;
	}

	/**
	 * The first caller's Context is kept for the life of the process, and later calls ignore their
	 * argument.
	 */
	public static HttpManager getInstance(Context context) {
		if (null == instance) {
			synchronized (HttpManager.class) {
				if (null == instance) {
					instance = new HttpManager(context);
				}
			}

		}
		return instance;
	}

	/**
	 * When the device is offline only a toast is shown, so the callback receives neither onSuccess
	 * nor onFailure.
	 */
	public void loadData(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final ObjectCallback callback) {
		// 定义xutils对象
		HttpUtils http = new HttpUtils();
		// An expiry of 0 stops xUtils from answering repeated GETs from its cache.
		http.configCurrentHttpCacheExpiry(0);
		// 判断是否可以连接网络
		if (NetworkUtils.isNetworkConnected(context)) {
			// 进入这里说明联网
			LogUtils.i("请求url" + url);
			http.send(method, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JsonParser parser = new JsonParser(); // 创建JSON解析器
					// The body must be a JSON object with a boolean success field, and a msg field
					// when success is false; otherwise this callback throws.
					JsonElement el = parser.parse(responseInfo.result); // 创建JsonElement对象
					JsonObject jo = el.getAsJsonObject(); // 返回JsonObject对象
					JsonPrimitive succ = jo.getAsJsonPrimitive("success");
					boolean result = succ.getAsBoolean();
					if (result) {
						if (null != callback) {
							Gson gson = new Gson();
							Object t = gson.fromJson(responseInfo.result, callback.getDataClass());
							callback.onSuccess(t);
						}
					} else {
						JsonPrimitive message = jo.getAsJsonPrimitive("msg"); // 返回key:msg对应的value
						String msg = message.getAsString();
						if (null != callback) {
							callback.onFailure(msg);
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// 异常处理
					LogUtils.e("服务器异常：" + error.getExceptionCode() + "--------------" + msg);
					if (null != callback) {
						callback.onFailure(msg);
					}
				}
			});
		} else {
			// 进入这里提示没有联网
			Toast.makeText(this.context, "请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
		}
	}
}
