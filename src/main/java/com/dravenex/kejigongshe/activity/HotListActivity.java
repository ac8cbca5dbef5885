package com.dravenex.kejigongshe.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.adapter.ProjectCommunityAdapter;
import com.dravenex.kejigongshe.entity.HotListData;
import com.dravenex.kejigongshe.entity.Recommend;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.listener.ProjectIistener;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.ui.HeadView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class HotListActivity extends BaseActivity implements View.OnClickListener,ProjectIistener {
	/**
	 * Filled by ViewUtils.inject in initView, together with listView; both are null until then.
	 */
	@ViewInject(R.id.hv_header)
	private HeadView hv_header;
	
	@ViewInject(R.id.hot_list)
	private ListView listView;
	
	private ProjectCommunityAdapter communityAdapter;
	private HotListData hotData;
	/**
	 * Replaced as a whole by parseData rather than appended to; the click handler indexes
	 * whichever list is current.
	 */
	private List<Recommend> recommendList = new ArrayList<Recommend>();
	

	@Override
	protected void initView() {
		setContentView(R.layout.activity_hot_list);
		ViewUtils.inject(this);
		
		hv_header.iv_Head_Left.setOnClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(position>= 0){
					Recommend recommend = recommendList.get(position);
					int typeCode = recommend.getTypeCode();
					Intent intent = new Intent(mActivity, IonicUrlActivity.class);
					// Builds a route into the bundled web app, e.g. typeCode 1 with code abc gives
					// project.html#/project-paper/abc; any other typeCode leaves the url ending at
					// #/.
					String url = "file:///android_asset/www/project.html#/";
					if(typeCode == 0){//项目
						url += "project/"+recommend.getCode();
					}else if(typeCode==1){//论文
						url += "project-paper/"+recommend.getCode();
					}else if(typeCode==2){//专利
						url += "project-patent/"+recommend.getCode();
					}
					intent.putExtra("url",url);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void initData() {
		getDataFromServer();
	}
	
	/**
	 * Sent on every request as the query parameters type=-1 and count=8.
	 */
	String type = "-1";
	String count = "8";
	private void getDataFromServer(){
		// loading comes from BaseActivity and stays visible until one of the callbacks below
		// dismisses it.
		if(loading!=null){
			loading.show();
		}
		
		String url = ApiClient.getLoginUrl(appContext,"project/neo/hotList");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("count", count);
		loadData(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Dismissed before parsing, so the dialog closes even if parseData throws.
				if(loading.isShowing()){
					loading.dismiss();
				}
				String result = responseInfo.result;
				LogUtils.i(result);
				parseData(result);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
				error.printStackTrace();
				if(loading.isShowing()){
					loading.dismiss();
				}
			}
		});
	}
	
	protected void parseData(String result) {
		// Gson returns null for an empty body, which leaves the current list and adapter
		// untouched; malformed JSON throws from fromJson.
		hotData = appContext.getGson().fromJson(result, HotListData.class);
		if(hotData!=null){
			recommendList = hotData.getHotList();
			
			communityAdapter = new ProjectCommunityAdapter(mActivity, 
					recommendList,appContext);
			// Set on each new adapter so delete actions from its rows reach delRcommend.
			communityAdapter.setProjectIistener(this);
			listView.setAdapter(communityAdapter);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_head_left: // 返回按钮
			finish();
			break;
		default:
			break;
		}
	}



	/**
	 * Posts the item's typeCode and code as a JSON body to project/delRecommend; the local list
	 * and adapter are not changed here, whatever the response.
	 */
	@Override
	public void delRcommend(Recommend recommend,String type) {
		String url = ApiClient.getLoginUrl(appContext,"project/delRecommend");
		RequestParams params = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("typeCode", recommend.getTypeCode());
		map.put("code", recommend.getCode());
		params.setContentType("application/json;charset=UTF-8");
		try {
			params.setBodyEntity(new StringEntity(appContext.getGson().toJson(map),
					"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.statusCode+"");
				String result = responseInfo.result;
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
				error.printStackTrace();
			}
		});
	}
	
}
