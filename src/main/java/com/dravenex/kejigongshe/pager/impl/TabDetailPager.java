/*
 * Fragment for the user tab's watched projects: it inflates its layout and, on initData, requests
 * the collect list through the base class's plain xUtils loadData.
 */
package com.dravenex.kejigongshe.pager.impl;

import android.view.View;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.adapter.WatchProjectAapter;
import com.dravenex.kejigongshe.entity.Project;
import com.dravenex.kejigongshe.entity.ProjectDate;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.pager.base.BaseFragment;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.ui.RefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * 用户tab下关注项目的详情页面
 *
 */
public class TabDetailPager extends BaseFragment {
	private RefreshListView rlvWatch;
	private ArrayList<Project> mProjectList;
	private int pageNum = 1;
	private static int pageSize = 5;
	private int itemNum;

	private WatchProjectAapter mAapter;
	private ProjectDate projectDate;

	public TabDetailPager() {}

	@Override
	public View initViews() {
		View view = View.inflate(mActivity, R.layout.tab_detail_pager, null);
		view.findViewById(R.id.prlv_list_view);
		return view;
	}
	
	@Override
	public void initData() {
		getDataFromServer();
	}

	private void getDataFromServer() {
		String url = ApiClient.getLoginUrl(appContext, "info/collect/collectList");

		// No parameters are passed. On success the loading dialog is dismissed if it is showing
		// and the raw body is logged; on failure the message is shown as a toast and the stack
		// trace is printed.
		loadData(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (loading.isShowing()) {
					loading.dismiss();
				}

				String result = responseInfo.result;
				LogUtils.i(result);
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Toast.makeText(mActivity, s, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		});
	}
}
