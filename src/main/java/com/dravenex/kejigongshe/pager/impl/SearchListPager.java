/*
 * Shows search results of one type as a paged list with pull-to-refresh and load-more. Keywords
 * come from initDataSearch before the fragment starts, or from a project_search broadcast that
 * reruns the search. Each page of five items has its highlight tags stripped, is mapped to
 * SearchResultDate, and then replaces the list or is merged into it. Every parse broadcasts the
 * per-type counts, and after a broadcast-triggered search a success broadcast is sent as well.
 */
package com.dravenex.kejigongshe.pager.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.IonicUrlActivity;
import com.dravenex.kejigongshe.adapter.ProjectCommunityAdapter;
import com.dravenex.kejigongshe.entity.Recommend;
import com.dravenex.kejigongshe.entity.SearchResultDate;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.pager.base.BaseFragment;
import com.dravenex.kejigongshe.ui.RefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 搜索结果列表的详情页面
 * 
 */
public class SearchListPager extends BaseFragment
{
	/**
	 * Next page to request: reset to 1 on refresh and incremented after each reply that has a
	 * page.
	 */
	private int pageNum = 1;
	private static int pageSize = 5;
	private  RefreshListView listView;
	/**
	 * Size of the last page received; onLoadMore treats itemNum == pageSize as a sign that more
	 * may exist, so a last page of 3 shows the last-page toast.
	 */
	private int itemNum;
	private List<Recommend> recommendList = new ArrayList<>();
	private ProjectCommunityAdapter communityAdapter;
	private String mkeywords;
	private String type = "";
	/**
	 * Set when a search comes from a broadcast; the next reply with a page sends
	 * project_search_success once, and then the flag is cleared.
	 */
	private boolean isBro_ = false;
	private List<SearchResultDate.SearchResultCount> typesCount = new ArrayList<>();
	private ProjectSearchBroadcastReceiver broadcastReceiver;

	@Override
	public void onDestroy() {
		// Pairs with the registration in initViews.
		mActivity.unregisterReceiver(broadcastReceiver);

		super.onDestroy();
	}

	@Override
	public View initViews() {
		broadcastReceiver = new ProjectSearchBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dravenex.kjgs.project_search");
		mActivity.registerReceiver(broadcastReceiver, filter);
		
		// Arguments must be set before the view is created; "type" is sent as a query parameter on
		// each search.
		type = this.getArguments().getString("type");
		View view = View.inflate(mActivity, R.layout.search_result_pager, null);
		listView = (RefreshListView)view.findViewById(R.id.prlv_list_view);

		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			public void onRefresh() {
				getDataFromServer(false);
			}
			
			public void onLoadMore() {
				if( itemNum == pageSize){
					getDataFromServer(true); //判断有没有下一页，
				}else{
					Toast.makeText(mActivity, "最后一页了!", Toast.LENGTH_SHORT).show();
					listView.onRefreshComplete(false);
				}

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(position>=0){//在成型后读的数据。所以不加1
					Intent intent = new Intent();
					Recommend project = recommendList.get(position);
					int typeCode = project.getTypeCode();
					intent = new Intent(mActivity,IonicUrlActivity.class);
					String url = "file:///android_asset/www/project.html#/";
					// typeCode picks the route: 0 is project/, 1 is project-paper/, 2 is
					// project-patent/, and other codes open the base URL. Code "abc" with typeCode
					// 1 gives …project.html#/project-paper/abc.
					if (typeCode == 0) {
						url += "project/"+project.getCode();
					}else if (typeCode == 1) {
						url += "project-paper/"+project.getCode();
					}else if (typeCode == 2) {
						url += "project-patent/"+project.getCode();
					}
					intent.putExtra("url", url);
					startActivity(intent);
				}

			}
		});

		return view;
	}

	@Override
	public void initData() {
		// The adapter receives the keyword string held at this moment; reassigning mkeywords later
		// does not change the adapter's copy.
		communityAdapter = new ProjectCommunityAdapter(mActivity, recommendList, 
				appContext,mkeywords,true);
		listView.setAdapter(communityAdapter);
		getDataFromServer(false);
	}

	public void initDataSearch(String keywords){
		mkeywords = keywords;
	}
	
	/**
	 * isMore false restarts at page 1 and replaces the list; isMore true asks for pageNum and
	 * merges into the list.
	 */
	private void getDataFromServer(final boolean isMore) {
		if (!isMore) {
			pageNum = 1;
		}
		loading.show();
		String url = ApiClient.getLoginUrl(appContext, "project/search");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageNum", String.valueOf(pageNum));
		params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
		params.addQueryStringParameter("sortType", "0");
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("keywords", mkeywords);
		// Uses the plain loadData overload, so no login check or uid is added.
		loadData(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (loading.isShowing()) {
					loading.dismiss();
				}
				String result = responseInfo.result;
				parseData(result,isMore);
	            listView.onRefreshComplete(true);
			} 

			@Override 
			public void onFailure(HttpException error, String msg) {
				if (loading.isShowing()) {
					loading.dismiss();
				}
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
				error.printStackTrace();
				listView.onRefreshComplete(false);
			}
		});
	}

	protected void parseData(String result,boolean isMore) {
		// 去掉高亮标签，只保留标签内的文字
		Pattern patt = Pattern.compile("<[^>]+>([^<]*)</[^>]+>");
		Matcher m = patt.matcher(result);
		while (m.find()) {
			result = result.replaceFirst("<[^>]+>([^<]*)</[^>]+>", Matcher.quoteReplacement(m.group(1).toString()));
		}
		
		SearchResultDate result_r = appContext.getGson().fromJson(result, SearchResultDate.class);
		// A null result or page counts as empty: a refresh clears the list, and itemNum 0 stops
		// load-more.
		if (result_r != null && result_r.getPage() != null) {
			if (isBro_) {
				mActivity.sendBroadcast(new Intent("com.dravenex.kjgs.project_search_success"));
			}
			isBro_ = false;
			typesCount.clear();
			typesCount.addAll(result_r.getTypesCount());
			
			pageNum++;
			if (!isMore) {
				recommendList.clear();
				recommendList.addAll(result_r.getPage().getResults());
				itemNum = recommendList.size();
			}else {
				List<Recommend> projects = result_r.getPage().getResults();
				// itemNum counts the page before duplicates are removed, so a page of 5 that
				// repeats 2 codes still adds 3 items and allows another load-more.
				itemNum = projects.size();
				for (Recommend p1 : projects) {
					boolean b = false;
					for (Recommend p2 : recommendList) {
						if (p1.getCode().equals(p2.getCode())) {
							b = true;
							break;
						}
					}
					if (!b) {
						recommendList.add(p1);
					}
				}
			}
		}else {
			if (!isMore) {
				recommendList.clear();
			}
			itemNum = 0;
		}
		
		// Runs on both paths; in the empty branch typesCount keeps its previous values.
		communityAdapter.notifyDataSetChanged();
		
		Intent intent = new Intent("com.dravenex.kjgs.set_search_result");
		// typesCount is an ArrayList, which is Serializable; its elements must be Serializable too
		// for the extra to be written.
		intent.putExtra("typesCount", (Serializable)typesCount);
		mActivity.sendBroadcast(intent);
	}
	
	public class ProjectSearchBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if("com.dravenex.kjgs.project_search".equals(action)){
				String key = intent.getStringExtra("keywords");
				// A missing keyword becomes an empty search, and the list is refreshed from page
				// 1.
				if (key == null) {
					key = "";
				}
				isBro_ = true;
				mkeywords = key;
				getDataFromServer(false);

			}
		}
	}
}
