/*
 * Fragment page that lists download names. initViews inflates the layout and keeps the ListView.
 * initData then requests the user download list for the fixed contentType through the base class's
 * loadData. On success, the JSON reply's obj array is reduced to each item's name and bound to the
 * list. On failure, the progress dialog is closed and the message is shown as a toast. lv is only
 * assigned in initViews, and the success callback reads it.
 */
package com.dravenex.kejigongshe.pager;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.pager.base.BaseFragment;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

   public class BaseDownPager extends BaseFragment{

	   private ListView lv;
	   /**
	    * Sent as the contentType query parameter. Nothing in this class changes it, so every
	    * request asks for type 2.
	    */
	   private int contentType = 2;
	@Override
	public View initViews() {
		View view = View.inflate(mActivity, R.layout.download_paer, null);
		lv = (ListView) view.findViewById(R.id.lv);
		return view;
	}

	@Override
	public void initData() {
		getDataFromServer();
	}

	/**
	 * 方法描述：BaseDownPager类的 getDataFromServer方法,根据contentType获得下载列表数据
	 */
	private void getDataFromServer() {
		// 设置进度狂可见
		if (loading != null) {
			loading.show();
		}
		String url = ApiClient.getLoginUrl(appContext, "user/download/getUserDownloadList");
		RequestParams params = new RequestParams();
		// The empty-string concatenation turns the int into text, so the query carries
		// contentType=2.
		params.addQueryStringParameter("contentType", ""+contentType);
		loadData(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 进度狂不可见
				if (loading.isShowing()) {
					loading.dismiss();
				}
				String result = responseInfo.result;
				LogUtils.i(result);
				List<String> names = new ArrayList<String>();
				// The body must be a JSON object whose obj member is an array of objects, each
				// with a name string. A reply without that shape throws here, before the adapter
				// is set.
				for (JsonElement download : new JsonParser().parse(result).getAsJsonObject().getAsJsonArray("obj")) {
					names.add(download.getAsJsonObject().get("name").getAsString());
				}
				// Each name fills the tv_fujian_title view of one list_my_download_item row, in
				// the order the server sent them.
				lv.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.list_my_download_item, R.id.tv_fujian_title, names));
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// 进度狂不可见
				if (loading != null && loading.isShowing()) {
					loading.dismiss();
				}
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
				error.printStackTrace();
			}
		});
	}

}
