/*
 * Shows one news channel as a paged, pull-to-refresh list, with an auto-rolling banner as the list
 * header. The channel name and code come from the fragment arguments and choose which feeds are
 * requested. onResume reloads page one of the list and the banner each time the fragment comes
 * back. Every list reply goes through parseData and then setViewStateOf, which switches between
 * the list and a hint view. A broadcast receiver registered in initViews and removed in onDestroy
 * shows a hint when the no-network action arrives. "Not interested" clicks from the adapter come
 * back through delAdvisory and are posted to the server.
 */
package com.dravenex.kejigongshe.pager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.IonicUrlActivity;
import com.dravenex.kejigongshe.activity.WebActivity;
import com.dravenex.kejigongshe.adapter.NewsAdapter;
import com.dravenex.kejigongshe.entity.BannerContentData;
import com.dravenex.kejigongshe.entity.BannerContentEntity;
import com.dravenex.kejigongshe.entity.ContentHomeData;
import com.dravenex.kejigongshe.entity.ContentHomeEntity;
import com.dravenex.kejigongshe.entity.base.MessagesEntity;
import com.dravenex.kejigongshe.http.ObjectCallback;
import com.dravenex.kejigongshe.listener.AdvisoryDeleteIistener;
import com.dravenex.kejigongshe.pager.base.BaseFragment;
import com.dravenex.kejigongshe.tools.CommonUtils;
import com.dravenex.kejigongshe.ui.BackgroundNotHintUserView;
import com.dravenex.kejigongshe.ui.RefreshListView;
import com.dravenex.kejigongshe.ui.RollViewPager;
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

/**
 * 新闻中心
 */
public class NewsFragment extends BaseFragment implements AdvisoryDeleteIistener{
	public String text;// 标题 ,也是新闻频道类型
	private String code;// 新闻频道
	private RefreshListView mListView;
	private NewsAdapter mAdapter;

	/**
	 * Given to the adapter and changed in place, so each notifyDataSetChanged shows the current
	 * contents without passing a new list.
	 */
	private List<ContentHomeEntity> newsList = new ArrayList<ContentHomeEntity>();
	/**
	 * Page to ask for next: set back to 1 before a refresh and raised by one after each reply that
	 * has a page.
	 */
	private int pageNum = 1;// 当前页数
	private int pageSize = 10;// 每页数量

	private RollViewPager mViewPager;
	@ViewInject(R.id.top_news_viewpager)
	private LinearLayout mViewPagerLay;
	@ViewInject(R.id.top_news_title)
	private TextView topNewsTitle;
	@ViewInject(R.id.dots_ll)
	private LinearLayout dotLl;

	// 装点的ArrayList
	private ArrayList<View> dotList;
	private ArrayList<String> urlList;
	private ArrayList<String> titleList;
	private View topBannerView;
	/**
	 * Size of the last page received, including entries dropped as duplicates; onLoadMore compares
	 * it with pageSize to decide whether more pages may exist.
	 */
	private int itemNum;
	private RelativeLayout newView;
	private BackgroundNotHintUserView back;
	/**
	 * 刷新计数器
	 */
	private int refCount = 0;
	
	public static final int SET_NEWSLIST=0;

	@Override
	public void beforeAction(Bundle savedInstanceState) {
		// Without arguments both fields become empty strings, so a channel request with an empty
		// name is sent.
		Bundle bundle = getArguments();
		text = bundle != null ? bundle.getString("channelName") : "";
		code = bundle != null ? bundle.getString("channelCode") : "";
	}

	@Override
	public View initViews() {
		View rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.news_fragment, null);
		topBannerView = View.inflate(mActivity, R.layout.advisory_banner_view,
				null);
		// Fills the @ViewInject fields from the banner header layout, not from rootView, since
		// those views live only in topBannerView.
		ViewUtils.inject(this,topBannerView);
		mListView = (RefreshListView) rootView.findViewById(R.id.mListView);
		newView = (RelativeLayout)rootView.findViewById(R.id.new_view);
		mAdapter = new NewsAdapter(appContext, mActivity, newsList, this);
		mAdapter.setChannelName(text);
		mListView.setAdapter(mAdapter);
		
		// Registered on the activity, so it must be unregistered in onDestroy while mActivity is
		// still set.
		newBroadcastReceiver = new NewBroadcastReceiver();
		IntentFilter new_filter = new IntentFilter();
		
		new_filter.addAction("com.dravenex.kjgs.no_network");
		
		
		mActivity.registerReceiver(newBroadcastReceiver, new_filter);
		back = new BackgroundNotHintUserView(mActivity);
		back.setButtonVisibility(View.GONE);
		// 请求下拉刷新数据
		mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getRecommendData(false);
			}

			// Only a full last page suggests more data: with pageSize 10, a last page of 7 items
			// shows the last-page toast and stops the footer instead of sending a request.
			public void onLoadMore() {
				// 判断item的数量不小于每页数量时，在请求数据
				if (itemNum == pageSize) {
					getRecommendData(true);
				} else {
					Toast.makeText(mActivity, "最后一页了!", Toast.LENGTH_SHORT).show();
					mListView.onRefreshComplete(false);
				}
			}
		});
		// 点击条目的跳转
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The read flag is set on the shared entity before notifying, so the row redraws
				// as read when the user comes back.
				ContentHomeEntity con = newsList.get(position);
				con.setReadState("1");
				String url = "file:///android_asset/www/content.html#/content/"
						+ con.getCode();
				mAdapter.notifyDataSetChanged();
				Intent intent = new Intent(mActivity, IonicUrlActivity.class);
				intent.putExtra("url", url);
				mActivity.startActivity(intent);
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from a detail screen resets the list to page one and
		// rebuilds the banner.
		getRecommendData(false);
		getBannerList();
	}

	/**
	 * 获取banner数据
	 */
	private void getBannerList() {
		String url = "http://www.news-portal.example/changedigweb/banner/bannerList?channelCode="
				+ code;
		getData(url, new ObjectCallback<BannerContentData>() {
			@Override
			public void onSuccess(BannerContentData data) {
				// An empty or missing banner list leaves any banner already shown unchanged.
				if (data != null && data.getBannerList() != null
						&& data.getBannerList().size() > 0) {
					initBanner(data.getBannerList());
				}
			}

			@Override
			public void onFailure(String msg) {
				Toast.makeText(mActivity, "轮播图初始化失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 推荐接口数据
	 */
	private void getRecommendData(final boolean isMore) {
		// refCount becomes 1 on the first call and is never set back to 0, so the loading dialog
		// only appears for the first request; later refreshes rely on the list's own indicator.
		if (refCount == 0) {
			loading.show();
			refCount ++;
		}
		if (!isMore) {
			pageNum = 1;
		}
		// The channel titled 推荐 uses the recommendation endpoint with no channelName; every other
		// channel uses the channel endpoint filtered by its name.
		boolean isReco = "推荐".equals(text);
		String url = isReco ? "http://www.news-portal.example/changedigweb/info/home/recommendApp"
				: "http://www.news-portal.example/changedigweb/info/home/channelApp";
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("pageNum", String.valueOf(pageNum));
		params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
		params.addQueryStringParameter("userCode",
				appContext.getProperty("user.code"));
		if (!isReco) {
			params.addQueryStringParameter("channelName", text);
		}
		loadData(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				ContentHomeData contentHomeData = appContext.getGson()
						.fromJson(result, ContentHomeData.class);
				// Parsing runs before the footer or header is reset, so the list already holds the
				// new rows when the refresh state ends.
				parseData(contentHomeData, isMore);
				mListView.onRefreshComplete(true);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the hint view replaces the list even if rows are already loaded.
				setViewStateOf("服务器出现异常，请稍候再试", 1);
				mListView.onRefreshComplete(false);
				error.printStackTrace();
			}
		});
	}

	/**
	 * 请求后填充数据到list中
	 * 
	 * @param contentHomeData
	 */
	protected void parseData(ContentHomeData contentHomeData, boolean isMore) {
		// A reply without a page object counts as an empty page: a refresh clears the list, and
		// itemNum 0 stops further load-more requests.
		if (contentHomeData != null && contentHomeData.getPage() != null) {
			pageNum++;
			if (!isMore) {
				newsList.clear();
				// A refresh replaces the whole list, so entries removed through delAdvisory can
				// come back if the server returns them again.
				newsList.addAll(contentHomeData.getPage().getResults());
				itemNum = newsList.size();
			} else {
				List<ContentHomeEntity> recommends = contentHomeData.getPage()
						.getResults();
				itemNum = recommends.size();
				// Entries whose code is already in the list are skipped, so pages that shift
				// between requests don't show the same item twice. The scan costs list size times
				// page size.
				for (ContentHomeEntity recommend : recommends) {
					boolean isadded = false;
					for (ContentHomeEntity news : newsList) {
						if (recommend.getCode().equals(news.getCode())) {
							isadded = true;
							break;
						}
					}
					if (!isadded) {
						newsList.add(recommend);
					}
				}
			}
		} else {
			if (!isMore) {
				newsList.clear();
			}
			itemNum=0;
		}
		// Shows the list when it holds any row, including rows kept from earlier pages; otherwise
		// shows the no-data hint.
		if (newsList.size() > 0) {
			setViewStateOf("", 2);
		} else {
			setViewStateOf("没有数据", 1);
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// parseData and addDeleteApp check for null, so replies arriving after the view is gone
		// update the list but skip the redraw.
		mAdapter = null;
	}

	@Override
	public void onDestroy() {
		if (newBroadcastReceiver != null) {
			mActivity.unregisterReceiver(newBroadcastReceiver);
		}
		super.onDestroy();
	}

	// 添加点
	private void initPot(int urlSize) {
		// Builds one dot per banner image, 6dp square with 5px side margins, the first in the
		// focused drawable. It must run before initBannerLayout, which hands dotList to the pager.
		dotList = new ArrayList<View>();
		// 开始，现将点移除
		dotLl.removeAllViews();
		for (int i = 0; i < urlSize; i++) {
			// 给LinearLayout添加点
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					CommonUtils.dip2px(6), CommonUtils.dip2px(6));
			// 添加点的间隔
			params.setMargins(5, 0, 5, 0);
			View mView = new View(mActivity);
			if (i == 0) {
				// 默认选中第一个
				mView.setBackgroundResource(R.drawable.dot_focus);
			} else {
				mView.setBackgroundResource(R.drawable.dot_normal);
			}
			mView.setLayoutParams(params);
			dotLl.addView(mView);
			dotList.add(mView);
		}
	}

	// 初始化ViewPager
	private void initBannerLayout(final List<BannerContentEntity> bannerList) {
		// 将布局参数添加到viewPager中
		mViewPager = new RollViewPager(mActivity, dotList,
				R.drawable.dot_focus, R.drawable.dot_normal, new RollViewPager.OnPagerClickCallback() {
					@Override
					public void onPagerClick(int position) {
						Intent intent ;
						// The position indexes the list passed to initBanner, which is in the same
						// order as urlList and titleList.
						BannerContentEntity banner = bannerList.get(position);
						// Type "0" opens the bundled content page and "1" the bundled project
						// page, both by relCode; any other type opens the raw link in WebActivity.
						if ("0".equals(banner.getType())) {
							intent = new Intent(mActivity, IonicUrlActivity.class);
							String url = "file:///android_asset/www/content.html#/content/"+banner.getRelCode();
							intent.putExtra("url", url);
						} else if ("1".equals(banner.getType())) {
							intent = new Intent(mActivity, IonicUrlActivity.class);
							String url = "file:///android_asset/www/project.html#/project/"+banner.getRelCode();
							intent.putExtra("url", url);
						} else {
							intent = new Intent(mActivity, WebActivity.class);
							intent.putExtra("iUrl", banner.getLink());
						}
						startActivity(intent);
					}
		});
		mViewPager.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// A new pager is built on each banner load; removeAllViews drops the previous one so only
		// the latest is shown.
		mViewPager.setUriList(urlList);
		mViewPager.setTitle(topNewsTitle, titleList);
		mViewPager.startRoll();
		mViewPagerLay.removeAllViews();
		mViewPagerLay.addView(mViewPager);
		// Adds the banner header only while the list has at most one header, so repeated loads on
		// resume don't stack copies of it.
		if (mListView.getHeaderViewsCount() <= 1) {
			mListView.addHeaderView(topBannerView);
		}
	}

	/**
	 * 初始化banner
	 * 
	 * @param newsList2
	 */
	private void initBanner(List<BannerContentEntity> newsList2) {
		// titleList and urlList are created once and cleared on each call, so they always match
		// the latest banner list index for index.
		if (newsList2 != null) {
			if (titleList == null) {
				titleList = new ArrayList<String>();
			}
			if (urlList == null) {
				urlList = new ArrayList<String>();
			}
			titleList.clear();
			urlList.clear();
			for (BannerContentEntity obj : newsList2) {
				titleList.add(obj.getImgText());
				urlList.add(obj.getImgUrl());
			}
			initPot(urlList.size());
			initBannerLayout(newsList2);
		}
	}

	/*
	 * 点击“不感兴趣”触发动作
	 */
	@Override
	public void delAdvisory(final ContentHomeEntity entity) {
		// The row stays in the list until the server confirms the request in addDeleteApp.
		addDeleteApp(entity);
	}

	/**
	 * 提交对资讯的排斥情况
	 * 
	 * @param entity
	 */
	private void addDeleteApp(final ContentHomeEntity entity) {
		loading.show();
		String url = "http://www.news-portal.example/changedigweb/info/interest/addDeleteApp";
		RequestParams params = new RequestParams("UTF-8");
		// Sent as a JSON body with the content code and the current user's code instead of as
		// query parameters.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content_code", entity.getCode());
		map.put("user_code", appContext.getProperty("user.code"));
		params.setContentType("application/json;charset=UTF-8");
		try {
			params.setBodyEntity(new StringEntity(appContext.getGson().toJson(
					map), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (loading.isShowing()) {
					loading.dismiss();
				}
				MessagesEntity messages = appContext.getGson().fromJson(result,
						MessagesEntity.class);
				// A reply that Gson turns into null would throw here, since only the success flag
				// is checked.
				if (messages.isSuccess()) {
					Toast.makeText(mActivity, "以后会减少推荐相关的资讯",
							Toast.LENGTH_SHORT).show();
					// With an empty list there is nothing to remove, so page one is reloaded;
					// otherwise the entity is removed by equals and the list redrawn.
					if (newsList.size() < 1) {
						getRecommendData(false);
					} else {
						newsList.remove(entity);
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				} else {
					Toast.makeText(mActivity, "操作失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (loading.isShowing()) {
					loading.dismiss();
				}
				Toast.makeText(mActivity, "操作失败", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * 广播接受者
	 */
	private BroadcastReceiver newBroadcastReceiver;

	public class NewBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the no-network action is handled. It closes the loading dialog and shows the
			// network hint in place of the list.
			if ("com.dravenex.kjgs.no_network".equals(action)) {
				if (loading.isShowing()) {
					loading.dismiss();
				}
				setViewStateOf("网络不给力，请稍候再试",1);
			}
		}
	}

	/**
	 * 
	 * @param hitStr
	 * @param action
	 *            1.NO_DADA 2.IS_SUCCESS
	 */
	private void setViewStateOf(String hitStr, int action) {
		// Any state change ends the loading dialog, so every reply path that calls this also
		// clears the spinner.
		if(loading.isShowing()){
			loading.dismiss();
		}
		back.setHintText(hitStr);
		if (action == 1) {
			// back is removed from any parent first, because Android throws when a view that
			// already has a parent is added again, and action 1 may run several times in a row.
			com.dravenex.kejigongshe.tools.ViewUtils.removeParent(back);
			mListView.setVisibility(View.GONE);
			newView.addView(back);
			newView.setVisibility(View.VISIBLE);
		} else if (action == 2) {
			// Action 2 shows the list and hides the hint container. Any other action value only
			// updates the hint text.
			mListView.setVisibility(View.VISIBLE);
			newView.removeView(back);
			newView.setVisibility(View.GONE);
		}
	}

}
