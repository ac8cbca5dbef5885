/*
 * Test screen that pages a list of B records from a fixed HTTP endpoint into a RefreshListView,
 * using the same refresh and load-more flow as the share list. getDataFromServer sends pageNum and
 * pageSize as query parameters through loadData. parseData parses the response into A and either
 * refills lista with a new MyAdpter or appends to lista and notifies the adapter. itemNum keeps
 * the last page size for the load-more check. MyAdpter builds each row from lista.
 */
package com.dravenex.kejigongshe.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.entity.A;
import com.dravenex.kejigongshe.entity.B;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.ui.RefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity {
	/**
	 * Shared between parseData, which fills it, and MyAdpter, which reads it for the count and
	 * each row's text.
	 */
	private List<B> lista =new ArrayList<B>();
	private RefreshListView listView;
	private MyAdpter adpter;
	// 增加的页数
	private int pageNum = 1;

	// 动态的增加一页中数据的个数
	private int pageSize = 10;
	// 集合中数据的个数
	private int itemNum;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_test);
		listView = (RefreshListView) findViewById(R.id.prlv_share_project);
		 listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
					// 当刷新触发,抓取数据
					@Override
					public void onRefresh() {
						// 抓取数据
						getDataFromServer(false);
					}

					// 加载更多方法触发时,首先判断是否是最后一页数据
					@Override
					public void onLoadMore() {
						/*
						 * 最后一页数据时,集合中的数据个数与每页的数据个数不同
						 */
						if (itemNum == pageSize) {
							// 不是最后一页数据,去抓取数据
							getDataFromServer(true);
						} else {
							Toast.makeText(mActivity, "最后一页了",
									Toast.LENGTH_SHORT).show();
							// A short last page, e.g. 4 items against pageSize 10, stops further
							// fetching; the load-more state is still ended here.
							listView.onRefreshComplete(false);
						}

					}
				});

	}

	@Override
	public void initData() {
		getDataFromServer(false);
	}

	/**
	 * 抓取后台数据的操作
	 * 
	 * @param isMore 是否为加载更多
	 */
	private void getDataFromServer(final boolean isMore) {
		// A refresh restarts from page 1; load-more keeps the pageNum advanced by the last
		// successful parse.
		if (!isMore) {
			pageNum = 1;
		}
		loading.show();
		String url = "http://203.0.113.22:8080/Love/Srx";
		LogUtils.i("pageNum--------------------------------------"+"" + pageNum);
		LogUtils.i("pageSize--------------------------------------"+"" + pageSize);
		// The paging values go out as query parameters, e.g. pageNum=1 and pageSize=10 on a
		// refresh.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageNum", String.valueOf(pageNum));
		params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
		LogUtils.d(url + "?" +
				params.getQueryStringParams().toString());
		loadData(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (loading.isShowing()) {
					loading.dismiss();
				}
				// 获取返回的字符串
				String result = responseInfo.result;
				// 解析数据
				parseData(result, isMore);
				listView.onRefreshComplete(true);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (loading.isShowing()) {
					loading.dismiss();
				}
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
				error.printStackTrace();
				// Failure does not touch pageNum or lista, so the next load-more asks for the same
				// page again.
				listView.onRefreshComplete(false);
			}
		});
	}
	
	/**
	 * 对抓取到的数据进行解析,并赋值给当前的界面
	 * 
	 * @param result 返回的数据
	 * @param isMore 是否为加载更多
	 */
	protected void parseData(String result, boolean isMore) {
		LogUtils.i(result);
		 A projectDate = appContext.getGson().fromJson(result, A.class);
		// A null parse or a missing list sets itemNum to 0, so the next load-more shows the
		// last-page toast instead of fetching. pageNum is not advanced in this case.
		if(projectDate==null||  projectDate.getList() ==null){
			 itemNum=0;
			return;
		}
		
		
		 
		// 如果不是加载更多的话，就清空集合并保存新的数据
		pageNum++;
		if (!isMore) {
			
			// Clearing and refilling keeps the same list object that MyAdpter reads.
			lista.clear();
			lista .addAll(projectDate.getList());
			itemNum =lista.size();
			if(lista!=null){
				 adpter = new MyAdpter();
				 listView.setAdapter(adpter);
			}
			
		} else {
			// 加载更多的操作，将解析的数据添加到集合中
			List<B> projects =projectDate.getList(); 
			itemNum = projects.size();
			lista.addAll(projects);
			// Load-more relies on the adapter created by an earlier refresh.
			adpter.notifyDataSetChanged();
		}

	}
	
	/**
	 * Inner adapter that reads the enclosing activity's lista directly.
	 */
	class MyAdpter extends BaseAdapter{

		@Override
		public int getCount() {
			return lista.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no item object and every id is 0; only getCount and getView are used to
			// draw the list.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so a new TextView 200 pixels high is made for each row. It
			// shows the record's num directly followed by its name.
			TextView tv =new TextView(mActivity);
			tv.setHeight(200);
			tv.setText(lista.get(position).getNum()+lista.get(position).getName());
			return tv;
		}
		
	}

	
}
