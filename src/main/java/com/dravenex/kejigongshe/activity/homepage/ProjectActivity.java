/*
 * Shows a logged-in user's paged feed of recommended items with a rotating banner and a type
 * filter, and routes taps to detail pages. initView binds the views and registers a login
 * receiver, and initData, run here and again on login, attaches the adapter and calls
 * getDataFromServer and getBannerList. getDataFromServer fetches a page and parseData merges it
 * into recommendList, which the adapter shares. getBannerList feeds initBanner, which fills title
 * and URL lists and runs initPot before initBannerLayout. The fields pageNum, itemNum and type
 * carry paging and filter state between requests.
 */
package com.dravenex.kejigongshe.activity.homepage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.AddShareProjectActivity;
import com.dravenex.kejigongshe.activity.HotListActivity;
import com.dravenex.kejigongshe.activity.IonicUrlActivity;
import com.dravenex.kejigongshe.activity.ProjectMapIonicActivity;
import com.dravenex.kejigongshe.activity.SearchActivity;
import com.dravenex.kejigongshe.activity.ShareProjectActivity;
import com.dravenex.kejigongshe.activity.WebActivity;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.adapter.ProjectCommunityAdapter;
import com.dravenex.kejigongshe.entity.AdvertBannerContentData;
import com.dravenex.kejigongshe.entity.AdvertBannerContentEntity;
import com.dravenex.kejigongshe.entity.ProjectCommunityData;
import com.dravenex.kejigongshe.entity.Recommend;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.http.ObjectCallback;
import com.dravenex.kejigongshe.listener.ProjectIistener;
import com.dravenex.kejigongshe.tools.CommonUtils;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.ui.HeadView;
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
 * Handles its own clicks and receives delete requests from the adapter through delRcommend.
 */
public class ProjectActivity extends BaseActivity implements View.OnClickListener,ProjectIistener {

	@ViewInject(R.id.fl_content)
	private Fragment fl_content;
	@ViewInject(R.id.project_new_gzxm)
	private TextView newGzTextView;
	@ViewInject(R.id.project_type_)
	private RelativeLayout project_type_;
	@ViewInject(R.id.project_type)
	private TextView project_type;
	@ViewInject(R.id.all_type)
	private TextView all_type;
	@ViewInject(R.id.project_qbtj)
	private TextView project_qbtj;
	@ViewInject(R.id.project_no_data)
	private LinearLayout project_no_data;
	@ViewInject(R.id.lw_type)
	private TextView lw_type;
	@ViewInject(R.id.zl_type)
	private TextView zl_type;
	@ViewInject(R.id.top_news_viewpager)
	private LinearLayout mViewPagerLay;
	@ViewInject(R.id.dots_ll)
	private LinearLayout dotLl;// 动态添加轮播图小圆点
	@ViewInject(R.id.pro_share_project)
	private RefreshListView listView;
	@ViewInject(R.id.add_share_project)
	private LinearLayout add_share_project;
	@ViewInject(R.id.my_project)
	private LinearLayout my_project;
	@ViewInject(R.id.hotspot)
	private LinearLayout hotspot;
	@ViewInject(R.id.project_map)
	private LinearLayout project_map;
	@ViewInject(R.id.top_news_title)
	private TextView topNewsTitle;
	/**
	 * Rebuilt on every banner load and placed into mViewPagerLay, replacing the previous pager.
	 */
	private RollViewPager mViewPager;
	
	@ViewInject(R.id.hv_header)
	private HeadView hv_header;

	/**
	 * titleList and urlList are filled in the same order as bannerList, so a banner position
	 * indexes all three.
	 */
	private ArrayList<String> titleList;
	private ArrayList<String> urlList;

	private ProjectCommunityAdapter communityAdapter;

	private View topBannerView;
	// 小圆点集合
	private ArrayList<View> dotList;
	/**
	 * Next page to request: reset to 1 before a refresh and increased after each parsed page, so
	 * it is 2 after the first load.
	 */
	private int pageNum = 1;
	private int pageSize = 10;
	private ProjectCommunityData projectDate;
	private View topTypeView;
	
	private List<AdvertBannerContentEntity> bannerList = new ArrayList<AdvertBannerContentEntity>();
	private ProjectBroadcastReceiver projectBroadcastReceiver;
	/**
	 * The same list instance is handed to the adapter, so changes made here appear after
	 * notifyDataSetChanged.
	 */
	private List<Recommend> recommendList = new ArrayList<Recommend>();
	private PopupWindow popupWindow;
	/**
	 * Size of the last page received, compared with pageSize to decide whether another page may
	 * exist.
	 */
	private int itemNum;
	private boolean isShow = true;
	/**
	 * Filter sent as the type query value: -1 for all, or the same 0, 1 and 2 typeCodes used by
	 * the item click routes.
	 */
	private int type = -1;
	View popupWindow_view;

	@Override
	public void initView() {
		setContentView(R.layout.project_pager);
		topBannerView = View.inflate(mActivity,
				R.layout.project_community_banner_view, null);
		topTypeView = View.inflate(mActivity, R.layout.project_community_select_type, null);
		popupWindow_view = View.inflate(mActivity, R.layout.project_community_select_type_item, null);
		// Binding each inflated header and popup layout separately fills the @ViewInject fields
		// that live only in those views; this must come after the inflates and before any of those
		// fields are used.
		ViewUtils.inject(mActivity);
		
		ViewUtils.inject(this,topBannerView);
		ViewUtils.inject(this,topTypeView);
		ViewUtils.inject(this,popupWindow_view);
		
		hv_header.iv_Head_Right.setBackgroundResource(R.drawable.search_project_head);
		
		project_type_.setOnClickListener(this);
		project_type.setOnClickListener(this);
		all_type.setOnClickListener(this);
		Drawable drawable = getResources().getDrawable(R.drawable.danxuan12x);
		//一定要设定界限，否则图标不显示
		drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
		all_type.setCompoundDrawables(drawable, null, null, null);
		lw_type.setOnClickListener(this);
		zl_type.setOnClickListener(this);
		
		add_share_project.setOnClickListener(this);
		project_map.setOnClickListener(this);
		my_project.setOnClickListener(this);
		hotspot.setOnClickListener(this);
		hv_header.iv_Head_Right.setOnClickListener(this);
		projectBroadcastReceiver = new ProjectBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dravenex.kjgs.login");
		// Unregistered in onDestroy; a login broadcast re-runs initData.
		registerReceiver(projectBroadcastReceiver, filter);
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getDataFromServer(false);
			}

			@Override
			public void onLoadMore() {
				// A full page suggests more data: with pageSize 10, a last page of 10 requests
				// page pageNum, while 7 shows the last-page toast and ends the loading state.
				if( itemNum == pageSize ){
					getDataFromServer(true);
				}else{
					Toast.makeText(mActivity, "最后一页了!", Toast.LENGTH_SHORT).show();
					listView.onRefreshComplete(false);
				}
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Builds an asset page route from the item's typeCode: 0 goes to the project
				// route, 1 to the paper route and 2 to the patent route, each followed by the item
				// code; other typeCodes open the base route.
				if( position >= 0 ){
					Intent intent = new Intent();
					Recommend recommend = recommendList.get(position);
					int typeCode = recommend.getTypeCode();
					Intent itent = new Intent(mActivity,IonicUrlActivity.class);
					String url = "file:///android_asset/www/project.html#/";
					if( typeCode == 0 ){
						LogUtils.i(getClass().getSimpleName()+"::setOnItemClickListener::"+recommend.getName()+"::"+System.currentTimeMillis());
						url += "project/" + recommend.getCode();
					}else if( typeCode == 1 ){
						url += "project-paper/" + recommend.getCode();
					}else if( typeCode == 2 ){
						url += "project-patent/" + recommend.getCode();
					}
					itent.putExtra("url", url);
					startActivity(itent);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(projectBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void initData() {
		// Nothing loads until login; the login receiver calls this again, which creates a fresh
		// adapter over the same recommendList.
		if (appContext.isLogin()) {
			communityAdapter = new ProjectCommunityAdapter(mActivity,recommendList, appContext);
			communityAdapter.setProjectIistener(this);
			listView.setAdapter(communityAdapter);
			getDataFromServer(false);
			getBannerList();
		}
	}

	/**
	 * 获取数据
	 * 
	 * @param isMore
	 */
	private void getDataFromServer(final boolean isMore) {
		// A refresh starts again from the first page; load-more keeps the pageNum advanced by the
		// previous parse.
		if (!isMore) {
			pageNum = 1;
		}
		loading.show();
		String url = ApiClient.getLoginUrl(appContext,"project/V2/findRecommends");
		LogUtils.i("pageNum--------------------------------------" + pageNum);
		LogUtils.i("pageSize--------------------------------------" + pageSize);
		LogUtils.i("pageSize--------------------------------------" + url);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginType", "1");
		params.addQueryStringParameter("pageNum", String.valueOf(pageNum));
		params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
		params.addQueryStringParameter("sortType", "0");
		params.addQueryStringParameter("type",type+"");
		params.addQueryStringParameter("scoreThreshold", "0.1");
		params.addQueryStringParameter("userCode",
				appContext.getProperty("user.code"));
		// Both callbacks dismiss the loading dialog and end the list's refresh state, passing true
		// on success and false on failure.
		loadData(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (loading.isShowing()) {
					loading.dismiss();
				}
				String result = responseInfo.result;
				LogUtils.i("result:" + result);
				parseData(result, isMore);
				listView.onRefreshComplete(true);
				// Headers are added only while the list has at most one, so the banner and type
				// views are attached once even though initBannerLayout runs the same check.
				if (listView.getHeaderViewsCount() <= 1) {
					listView.addHeaderView(topBannerView);
					listView.addHeaderView(topTypeView);
				}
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

	/**
	 * 数据解析
	 * 
	 * @param result
	 * @param isMore
	 */
	protected void parseData(String result, boolean isMore) {
		projectDate = appContext.getGson().fromJson(result,ProjectCommunityData.class);
		// A response without a page clears the list on a refresh, keeps it on load-more, and sets
		// itemNum to 0 so that later load-more attempts stop.
		if( projectDate != null && projectDate.getPage() != null ){
			pageNum++;
			if (!isMore) {
				recommendList.clear();
				recommendList.addAll(projectDate.getPage().getResults());
				// On a refresh, itemNum is the full new list size, which is the page size just
				// received.
				itemNum = recommendList.size();
			} else {
				List<Recommend> recommends = projectDate.getPage().getResults();
				// On load-more, itemNum counts the received items, including any later skipped as
				// duplicates, so a full page still allows another load.
				itemNum = recommends.size();
				boolean b;
				// Appends only items whose code is not already listed, which keeps entries from
				// doubling when pages overlap.
				for (Recommend ps1 : recommends) {
					b = false;
					for (Recommend ps2 : recommendList) {
						if (ps1.getCode().equals(ps2.getCode())) {
							b = true;
							break;
						}
					}
					if (!b) {
						recommendList.add(ps1);
					}
				}
			}
		}else{
			if (!isMore) {
				recommendList.clear();
			}
			itemNum = 0;
		}
		// The empty-state layout is shown exactly when no items remain after merging.
		if( recommendList.size() > 0 ){
			project_no_data.setVisibility(View.GONE);
		}else{
			project_no_data.setVisibility(View.VISIBLE);
		}
		communityAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取项目圈Banner图内容地址
	 */
	private void getBannerList() {
		String url="http://www.portal.example/changedigweb/advert/advertList?advertCode=1201";
		// Only a non-null result replaces bannerList and rebuilds the banner; on failure the old
		// banner stays.
		getData(url, new ObjectCallback<AdvertBannerContentData>() {
			@Override
			public void onSuccess(AdvertBannerContentData data) {
				if( data != null ){
					bannerList.clear();
					bannerList.addAll(data.getBannerList());
					initBanner(bannerList);
				}
			}

			@Override
			public void onFailure(String msg) {
				Toast.makeText(mActivity, "轮播图初始化失败",Toast.LENGTH_SHORT).show();
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Three ids open the same add screen, so any of those buttons may trigger it.
		case R.id.ll_share_project:
			Intent intetn4 = new Intent(mActivity,AddShareProjectActivity.class);
			startActivity(intetn4);
			break;
		case R.id.btn_share_project:
			Intent intetn = new Intent(mActivity,AddShareProjectActivity.class);
			startActivity(intetn);
			break;
		case R.id.add_share_project:
			Intent intetn6 = new Intent(mActivity,AddShareProjectActivity.class);
			startActivity(intetn6);
			break;
		case R.id.my_project:
			Intent intetn7 = new Intent(mActivity,ShareProjectActivity.class);
			startActivity(intetn7);
			break;
		case R.id.hotspot:
			Intent intetn5 = new Intent(this,HotListActivity.class);
			startActivity(intetn5);
			break;
		case R.id.project_map:
			Intent mapIntent = new Intent(mActivity,ProjectMapIonicActivity.class);
			mapIntent.putExtra("userCode", appContext.getProperty("user.code"));
			// Passes null while no feed response has been parsed yet.
			mapIntent.putExtra("projectCode", projectDate == null ? null : projectDate.getHotProjectCode());
			startActivity(mapIntent);
			break;
		case R.id.project_type_:
			// Scrolls the list to position 2 before dropping the filter popup under its anchor.
			listView.setSelection(2);
			initPopWindow(project_type_,isShow);
			break;
		case R.id.all_type:
			// Updates the label and highlight only if the popup is showing, but the type change
			// and reload below happen either way.
			setPopWindowsDismiss(all_type);
			listView.setSelection(0);
			type = -1;
			getDataFromServer(false);
			break;
		case R.id.project_type:
			setPopWindowsDismiss(project_type);
			listView.setSelection(0);
			type = 0;
			getDataFromServer(false);
			break;
		case R.id.lw_type:
			setPopWindowsDismiss(lw_type);
			listView.setSelection(0);
			type = 1;
			getDataFromServer(false);
			break;
		case R.id.zl_type:
			setPopWindowsDismiss(zl_type);
			listView.setSelection(0);
			type = 2;
			getDataFromServer(false);
			break;
		case R.id.iv_head_right: //搜索
			Intent intetn2 = new Intent(this,SearchActivity.class);
			startActivity(intetn2);
			break;
		default:
			break;
		}
	}

	private void setNewProjectNum(TextView view, String num) {
		SpannableStringBuilder style = new SpannableStringBuilder("关注项目有"
				+ num + "条新信息");
		// Colors the span from index 5 to 6, the first character after the five-character prefix;
		// for num "3" that is the digit itself.
		style.setSpan(new ForegroundColorSpan(mActivity.getResources()
				.getColor(R.color.blue)), 5, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		view.setText(style);
	}

	/**
	 * 初始化轮播图圆点
	 */
	private void initPot(int size) {

		// dotList is handed to the RollViewPager, so this must run before initBannerLayout for
		// each banner load.
		dotList = new ArrayList<View>();
		dotLl.removeAllViews();
		for (int i = 0; i < size; i++) {
			// 添加点
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					CommonUtils.dip2px(6), CommonUtils.dip2px(6));
			// The dots are sized in dp through dip2px, while these margins are raw pixels.
			params.setMargins(5, 0, 5, 0);
			View m = new View(mActivity);
			// The first dot starts focused to match the pager's first page.
			if (i == 0) {
				m.setBackgroundResource(R.drawable.dot_focus);
			} else {
				m.setBackgroundResource(R.drawable.dot_normal);
			}
			m.setLayoutParams(params);
			dotLl.addView(m);
			dotList.add(m);
		}

	}

	/**
	 * 初始化轮播图
	 */
	private void initBannerLayout() {
		mViewPager = new RollViewPager(mActivity, dotList,R.drawable.dot_focus, R.drawable.dot_normal,
				new RollViewPager.OnPagerClickCallback() {
					@Override
					public void onPagerClick(int position) {
						Intent intent;
						// The position indexes bannerList, which initBanner keeps aligned with the
						// titles and image URLs given to the pager.
						AdvertBannerContentEntity banner = bannerList.get(position);
						// Type "0" opens a content page and type "1" a project page in the asset
						// web view by relCode; any other type opens the raw link in WebActivity.
						if("0".equals(banner.getType())){//资讯跳转地址
							intent = new Intent(mActivity,IonicUrlActivity.class);
							String url = "file:///android_asset/www/content.html#/content/" + banner.getRelCode();
							intent.putExtra("url", url);
						}else if("1".equals(banner.getType())){//项目圈跳转地址
							intent = new Intent(mActivity,IonicUrlActivity.class);
							String url = "file:///android_asset/www/project.html#/project/" + banner.getRelCode();
							intent.putExtra("url", url);
						}else{//其他web地址
							intent = new Intent(mActivity,WebActivity.class);
							intent.putExtra("iUrl", banner.getLink());
						}
						startActivity(intent);
					}
				});
		mViewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		mViewPager.setUriList(urlList);
		mViewPager.setTitle(topNewsTitle, titleList);
		mViewPager.startRoll();
		// Clearing the container first keeps one pager on screen when the banner reloads.
		mViewPagerLay.removeAllViews();
		mViewPagerLay.addView(mViewPager);
		if(listView.getHeaderViewsCount()<=1){
			listView.addHeaderView(topBannerView);
			listView.addHeaderView(topTypeView);
		}
	}

	/**
	 * 初始化Banner数据
	 * 
	 * @param list
	 */
	private void initBanner(List<AdvertBannerContentEntity> list) {
		if( list != null ){
			// The lists are created once and then cleared and refilled, so the pager set up
			// earlier keeps references to the same instances.
			if( titleList == null ){
				titleList = new ArrayList<String>();
			}
			if( urlList == null ){
				urlList = new ArrayList<String>();
			}
			titleList.clear();
			urlList.clear();
			for( AdvertBannerContentEntity o : list ){
				titleList.add(o.getImgText());
				urlList.add(o.getImgUrl());
			}
			initPot(list.size());
			initBannerLayout();
		}
	}

	/**
	 * 登录广播接收器，登录后重新加载数据
	 * 
	 */
	public class ProjectBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the login action reloads; other actions are ignored.
			if ("com.dravenex.kjgs.login".equals(action)) {
				initData();
			}
		}

	}

	/**
	 * When isShow is true a new full-size, focusable popup is built each time; otherwise the
	 * existing popupWindow is shown again.
	 */
	private void initPopWindow(View view,boolean isShow) {
		if (isShow) {
			popupWindow = new PopupWindow(popupWindow_view
					, LinearLayout.LayoutParams.MATCH_PARENT
					, LinearLayout.LayoutParams.MATCH_PARENT, true);
			popupWindow.setTouchable(true);
			// Returning false lets touches pass through to the popup's own views.
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			// A background drawable is set so the popup can be dismissed by touches outside it.
			popupWindow.setBackgroundDrawable(new ColorDrawable(
					mActivity.getResources().getColor(R.color.gray)));
		}
		popupWindow.showAsDropDown(view);
	}
	
	private void setPopWindowsDismiss(TextView view) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			// The header label takes the chosen option's text, and then that option is
			// highlighted.
			project_qbtj.setText(view.getText());
			checkColor(view);
		}
	}
	
	/**
	 * Resets all four options to black with the unselected icon, then marks only the given view
	 * with the selected color and icon.
	 */
	private void checkColor(TextView view){
		all_type.setTextColor(mActivity.getResources().getColor(R.color.black));
		project_type.setTextColor(mActivity.getResources().getColor(R.color.black));
		lw_type.setTextColor(mActivity.getResources().getColor(R.color.black));
		zl_type.setTextColor(mActivity.getResources().getColor(R.color.black));
		
		all_type.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getDrawable(R.drawable.danxuan2x), null,
				null, null);
		project_type.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getDrawable(R.drawable.danxuan2x), null,
				null, null);
		lw_type.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getDrawable(R.drawable.danxuan2x), null,
				null, null);
		zl_type.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getDrawable(R.drawable.danxuan2x), null,
				null, null);
		
		view.setTextColor(mActivity.getResources().getColor(R.color.project_select_type));
		
		view.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getDrawable(R.drawable.danxuan12x), null,
				null, null);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		showFooter();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the double-press exit helper, and other keys use the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK ? mDoubleClickExitHelper
				.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
	}

	@Override
	public void delRcommend(Recommend recommend,final String type) {
		String url = ApiClient.getLoginUrl(appContext,
				"project/delRecommend");
		RequestParams params = new RequestParams();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("typeCode",recommend.getTypeCode());
		map.put("code",recommend.getCode());
		params.setContentType("application/json;charset=UTF-8");
		// StringEntity declares UnsupportedEncodingException; the catch only prints it.
		try {
			params.setBodyEntity(new StringEntity(appContext.getGson().toJson(map),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Toast.makeText(mActivity,"以后会减少推荐相关的"+type, Toast.LENGTH_SHORT).show();
				getDataFromServer(false);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
				error.printStackTrace();
			}
		});
	}

}
