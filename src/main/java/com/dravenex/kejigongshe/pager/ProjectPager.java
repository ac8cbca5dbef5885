/*
 * Shows a paged, filterable list of recommended projects, papers and patents, with a rolling image
 * banner and a type picker placed above the list as header views. initViews inflates and injects
 * the layouts and wires listeners, and initData binds the adapter and makes the first request.
 * Each request goes through getDataFromServer, whose success callback hands the JSON to parseData,
 * then rebuilds the banner and the followed-projects text. pageNum, itemNum and type are shared by
 * the request, the parser and the refresh and click handlers. Choosing a type in the popup sets
 * type and reloads from page one.
 */
package com.dravenex.kejigongshe.pager;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.dravenex.kejigongshe.activity.PaperDetailActivity;
import com.dravenex.kejigongshe.activity.PatentDetailActivity;
import com.dravenex.kejigongshe.activity.ProjectDetailActivity;
import com.dravenex.kejigongshe.activity.ProjectMapActivity;
import com.dravenex.kejigongshe.activity.WebActivity;
import com.dravenex.kejigongshe.adapter.ProjectCommunityAdapter;
import com.dravenex.kejigongshe.entity.ProjectCommunityData;
import com.dravenex.kejigongshe.entity.Recommend;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.pager.base.BaseFragment;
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

import java.util.ArrayList;
import java.util.List;

public class ProjectPager extends BaseFragment implements View.OnClickListener {

	@ViewInject(R.id.hv_header)
    private HeadView hv_header;

	@ViewInject(R.id.pro_share_project)
    private RefreshListView listView;

	@ViewInject(R.id.project_new_gzxm)
    private TextView newGzTextView;

	@ViewInject(R.id.add_share_project)
    private LinearLayout add_share_project;

	@ViewInject(R.id.fl_content)
    private Fragment fl_content;

	@ViewInject(R.id.top_news_viewpager)
    private LinearLayout mViewPagerLay;

	@ViewInject(R.id.top_news_title)
    private TextView topNewsTitle;

	@ViewInject(R.id.dots_ll)
    private LinearLayout dotLl;

	@ViewInject(R.id.project_type_)
    private RelativeLayout project_type_;

	@ViewInject(R.id.project_type)
    private TextView project_type;

	@ViewInject(R.id.all_type)
    private TextView all_type;

	@ViewInject(R.id.lw_type)
    private TextView lw_type;

	@ViewInject(R.id.zl_type)
    private TextView zl_type;

	@ViewInject(R.id.project_qbtj)
    private TextView project_qbtj;

	@ViewInject(R.id.hotspot)
    private LinearLayout hotspot;

	@ViewInject(R.id.my_project)
    private LinearLayout my_project;

	@ViewInject(R.id.project_map)
    private LinearLayout project_map;

	@ViewInject(R.id.project_no_data)
    private LinearLayout project_no_data;

	/**
	 * Shares recommendList with this fragment, so parseData changes the list in place and then
	 * only calls notifyDataSetChanged.
	 */
	private ProjectCommunityAdapter communityAdapter;

	/**
	 * The next page to request. A refresh resets it to 1, and each successful parse with a page
	 * adds 1, so refresh asks for 1 and the next load-more asks for 2.
	 */
	private int pageNum = 1;
	private int pageSize = 10;//每页加载10条数据，如果在加载更多时所加载的项目小于10，表示已是最后一页

	/**
	 * Backs the adapter and is read by index on item clicks, so it is cleared and filled in place
	 * and never replaced.
	 */
	private List<Recommend> recommendList = new ArrayList<Recommend>();

	/**
	 * The last parsed response, kept so the map button can pass its hot project code. It stays
	 * null until a parse succeeds.
	 */
	private ProjectCommunityData projectDate;

	private View topBannerView;

	private RollViewPager mViewPager;

	private ArrayList<String> urlList; //广告banner 图片URL 网络地址

	private ArrayList<String> titleList;

	/**
	 * The dot views made by initPot, handed to RollViewPager so it can switch their focus
	 * drawables.
	 */
	private ArrayList<View> dotList;

	private PopupWindow popupWindow;

	/**
	 * Passed to initPopWindow. Nothing in this class sets it to false, so every open builds a new
	 * popup.
	 */
	private boolean isShow = true;

	private View topTypeView;

	View popupWindow_view ;

	//类型：-1全部/0项目/1论文/2专利
	private int type = -1;
	@Override
	public View initViews() {
		// Four layouts are inflated, and the @ViewInject fields are spread across them, so each
		// one must be injected.
		View view = View.inflate(mActivity, R.layout.project_pager, null);
		topBannerView = View.inflate(mActivity, R.layout.project_community_banner_view, null);
		topTypeView = View.inflate(mActivity, R.layout.project_community_select_type, null);
		popupWindow_view = View.inflate(mActivity, R.layout.project_community_select_type_item, null);
		ViewUtils.inject(this, view);
		ViewUtils.inject(this, topBannerView);
		ViewUtils.inject(this, topTypeView);
		ViewUtils.inject(this, popupWindow_view);

		// Listeners are set only after injection, because until then the injected fields are null.
		project_type_.setOnClickListener(this);
		project_type.setOnClickListener(this);
		all_type.setOnClickListener(this);
		lw_type.setOnClickListener(this);
		zl_type.setOnClickListener(this);

		//分享项目
		add_share_project.setOnClickListener(this);

		//项目地图
		project_map.setOnClickListener(this);

		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getDataFromServer(false);
            }

			@Override
			public void onLoadMore() {

				// itemNum is how many items the last page returned, so exactly 10 means more may
				// follow, while 7 or 0 ends paging.
				if (itemNum == pageSize) {
					getDataFromServer(true);
				} else {
					Toast.makeText(mActivity, "最后一页了!", Toast.LENGTH_SHORT).show();
					// Passing false ends the load-more spinner without a request being made.
					listView.onRefreshComplete(false);
				}
			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position >= 0){
					Intent intent = new Intent();
					Recommend recommend = recommendList.get(position);
					int typeCode = recommend.getTypeCode();
					// typeCode picks the detail screen: 0 opens a project by code with its
					// publisher, while 1 and 2 pass the whole Recommend.
					if(typeCode == 0){
						intent = new Intent(mActivity, ProjectDetailActivity.class);
						intent.putExtra("code", recommend.getCode());
						intent.putExtra("userCode", recommend.getUserCode());//项目发布者的userCode
						intent.putExtra("userImg", recommend.getUserImg());//项目发布者的头像
					}else if(typeCode == 1){//论文
						intent = new Intent(mActivity, PaperDetailActivity.class);
						intent.putExtra("recommend", recommend);
					}else if(typeCode == 2){//专利
						intent = new Intent(mActivity, PatentDetailActivity.class);
						intent.putExtra("recommend", recommend);
					}
					startActivity(intent);
				}
			}

		});
		return view;
	}



	@Override
	public void initData() {

		// The adapter is bound before the first request so that parseData's notifyDataSetChanged
		// has a target.
		communityAdapter = new ProjectCommunityAdapter(mActivity,recommendList,appContext);
		listView.setAdapter(communityAdapter);
		
		getDataFromServer(false);

	}

	/**
	 * 访问网络请求数据，刷新和加载更多
	 * @param isMore  是否为加载更多
	 */
	private void getDataFromServer(final boolean isMore) {
		// A refresh or filter change starts again from page 1, while load-more keeps the page that
		// the last parse advanced to.
		if(!isMore)pageNum = 1;
		//显示加载框
		loading.show();
		String url = ApiClient.getLoginUrl(appContext, "project/V2/findRecommends");
		LogUtils.i("pageNum--------------------------------------" + pageNum);
		LogUtils.i("pageSize--------------------------------------" + pageSize);
		LogUtils.i("pageSize--------------------------------------" + url);

		RequestParams params = new RequestParams();
		// sortType and scoreThreshold are sent as fixed values, and type carries the filter, -1
		// meaning all.
		params.addQueryStringParameter("pageNum", String.valueOf(pageNum));
		params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
		params.addQueryStringParameter("sortType", "0");//固定为0
        params.addQueryStringParameter("type",""+type);
		params.addQueryStringParameter("scoreThreshold", "0.5");//固定为0.5

		loadData(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(loading.isShowing())loading.dismiss();
				String result = responseInfo.result;
				// Parsing runs before onRefreshComplete so the list already holds the new rows
				// when the spinner stops.
				parseData(result, isMore);
				listView.onRefreshComplete(true);

				// The banner list is fixed here and rebuilt on every successful load, so each
				// refresh recreates the pager and dots.
				List<String> banners = new ArrayList<>();
				banners.add("http://imgwww.heiguang.net/f/2013/0713/20130713031919429.jpg");
				banners.add("https://www.baidu.com/img/new270_b73d6c185c79510f76f7122fb472b97d.png");
				banners.add("http://img2.3lian.com/2014/f5/158/d/86.jpg");
				banners.add("http://imgsrc.baidu.com/forum/w%3D580/sign=7fc5b239b9a1cd1105b672288912c8b0/51b0f603738da977be0bd022b351f8198618e3b7.jpg");
				initBanner(banners);

				// The count passed here is fixed at "3" whatever the response holds.
				setNewProjectNum(newGzTextView,"3");
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if(loading.isShowing())loading.dismiss();
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
				error.printStackTrace();
				listView.onRefreshComplete(false);
			}
		});
	}

	/**
	 * 解析推荐列表数据，刷新时替换，加载更多时按code去重追加
	 * @param result
	 * @param isMore
	 */
	protected void parseData(String result ,boolean isMore) {

		// This throws if the JSON is malformed. A null result or a missing page goes to the else
		// branch.
		projectDate = appContext.getGson().fromJson(result, ProjectCommunityData.class);

		if(projectDate != null && projectDate.getPage() != null){

			// pageNum only advances when a page came back, so a failed or empty response makes the
			// next load-more ask for the same page again.
			pageNum += 1;
			if(!isMore){
				recommendList.clear(); //刷新时，把以前的数据清空
				recommendList.addAll(projectDate.getPage().getResults());
				itemNum = recommendList.size();
			}else{
				List<Recommend> results = projectDate.getPage().getResults();
				// itemNum counts the returned rows before duplicates are removed, so the last-page
				// check in onLoadMore sees the server's page size.
				itemNum = results.size();
				for(Recommend result1 : results) {
					boolean isAdded = false;
					// Duplicates are matched by code. With A and B held and A and C received, only
					// C is added, but itemNum is still 2.
					for(Recommend result2 : recommendList) {
						if(result1.getCode().equals(result2.getCode())) {
							isAdded = true;
							break;
						}
					}
					if(!isAdded) {
						recommendList.add(result1);
					}
				}
			}
		} else {
			if(!isMore){
				recommendList.clear(); //刷新时，把以前的数据清空
			}
			// A zero itemNum makes the next load-more report the last page instead of requesting.
			itemNum = 0;
		}
		
		// The empty view follows the merged list, so a load-more that adds nothing keeps showing
		// the earlier rows.
		if(recommendList.size() > 0){
			project_no_data.setVisibility(View.GONE);
		}else{
			project_no_data.setVisibility(View.VISIBLE);
		}
		
		communityAdapter.notifyDataSetChanged();

	}


	/**
	 * The row count of the most recent parsed page, set only in parseData and read by onLoadMore.
	 */
	private int itemNum;

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_share_project:
			//1、申请分享    跳转到分享项目界面
			intent = new Intent(mActivity,AddShareProjectActivity.class);
			startActivity(intent);
			break;
		
		case R.id.btn_share_project:
			//2、申请分享    跳转到分享项目界面
			intent = new Intent(mActivity,AddShareProjectActivity.class);
			startActivity(intent);
			break;

		case R.id.add_share_project:
			//3、申请分享    跳转到分享项目界面
			intent = new Intent(mActivity,AddShareProjectActivity.class);
			startActivity(intent);
			break;

		case R.id.project_map:

			intent = new Intent(mActivity,ProjectMapActivity.class);
			// Before any successful load projectDate is null, so the map opens with a null
			// projectCode.
			intent.putExtra("projectCode",projectDate == null ? null : projectDate.getHotProjectCode());
			startActivity(intent);
			break;

		case R.id.project_type_:
			// Scrolls to position 2 before the picker opens, so the popup drops down below the
			// type bar.
			listView.setSelection(2);
			initPopWindow(project_type_,isShow);
			break;

		case R.id.all_type:
			// The label and highlight are updated only when the popup was showing, but the type
			// and reload below always run.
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

		default:
			break;
		}
	}

	/**
	 * 设置关注的项目更新数目 部分字段颜色不同
	 */
	private void setNewProjectNum(TextView view, String num){
		// The prefix "关注项目有" is five characters, so the number starts at index 5.
		SpannableStringBuilder builder =new SpannableStringBuilder("关注项目有"+num+"条新信息");
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(mActivity.getResources().getColor(R.color.blue));
		// The span covers index 5 to 6, which colors one character, so for "3" the whole number is
		// blue.
		builder.setSpan(colorSpan,5,6,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		view.setText(builder);
	}

	/**
	 * 设置轮播图片的点的数量
	 */
	private void initPot(int count){
		dotList = new ArrayList<View>();
		// Old dots are removed first because this runs on every refresh, so it does not append a
		// second row.
		dotLl.removeAllViews();
		for(int i = 0;i<count;i++){
			// Each dot is 6dp converted to pixels, and the 5 in setMargins is raw pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtils.dip2px(6),CommonUtils.dip2px(6));
			params.setMargins(5, 0, 5, 0);
			View dotView = new View(mActivity);
			if(i == 0){//默认设置第一个点为选中状态
				dotView.setBackgroundResource(R.drawable.dot_focus);
			}else{
				dotView.setBackgroundResource(R.drawable.dot_normal);
			}
			dotView.setLayoutParams(params);
			dotLl.addView(dotView);
			dotList.add(dotView);
		}
	}

	private void initBannerLayout(){

		// A new pager is built on each call, and it reads dotList, so initPot must run first.
		mViewPager = new RollViewPager(mActivity, dotList, R.drawable.dot_focus, R.drawable.dot_normal, new RollViewPager.OnPagerClickCallback() {
			@Override
			public void onPagerClick(int position) {
				Intent intent = new Intent(mActivity, WebActivity.class);
				// The click position indexes urlList, which initBanner fills in the same order as
				// the pages.
				intent.putExtra("iUrl",urlList.get(position));
				startActivity(intent);
			}
		});
		mViewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// urlList and titleList must already be filled, and initBanner does that before calling
		// here.
		mViewPager.setUriList(urlList);// 设置uri集合

		mViewPager.setTitle(topNewsTitle, titleList);

		// 开始滚动
		mViewPager.startRoll();

		// 把控件添加到布局中
		mViewPagerLay.removeAllViews();
		mViewPagerLay.addView(mViewPager);

		// The header views are added only while at most one header is present, and adding them
		// raises the count, so refreshes never add them twice.
		if (listView.getHeaderViewsCount() <= 1 ){
			listView.addHeaderView(topBannerView);
			listView.addHeaderView(topTypeView);


		}
	}
	
	/**
	 * 初始化页面圆点和轮播图
	 * @param bannerList
	 */
	private void initBanner(List<?> bannerList) {
		if(bannerList != null){
			// uri 和标题集合
			if (titleList == null) {
				titleList = new ArrayList<String>();
			}
			if (urlList == null) {
				urlList = new ArrayList<String>();
			}else{
				//刷新之前，先清空以前的数据
				titleList.clear();
				urlList.clear();
			}
			// The counter starts at 1 and goes up per banner, so the titles run from 1 to n.
			int i = 1;
			for (Object bannner : bannerList) {
				// The title is characters 1 to 4 of the string plus the counter, so "abcdefg" as
				// the first banner gives "bcde1". Any string shorter than five characters throws
				// here.
				titleList.add(bannner.toString().substring(1, 5) + i++);
				urlList.add(bannner.toString());
			}
			// The dots come before the layout because the new RollViewPager takes dotList.
			initPot(bannerList.size());
			initBannerLayout();
		}
	}

	private void initPopWindow(View itemView,boolean isShow) {
		if(isShow) {
			popupWindow = new PopupWindow(popupWindow_view,
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
					true);
			//设置popupWindow的触摸
			//点击屏幕外部逻辑处理
			popupWindow.setTouchable(true);
			// Returning false means the interceptor consumes nothing, so touches go through the
			// popup's normal handling.
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			// A background drawable is set so the focusable popup can be dismissed by outside
			// touches and back.
			popupWindow.setBackgroundDrawable(new ColorDrawable(mActivity.getResources().getColor(R.color.gray)));
		}
			// This shows the popup anchored below itemView. When isShow is true a new popup is
			// built first.
			popupWindow.showAsDropDown(itemView);

	}

	private void setPopWindowsDismiss(TextView itemView) {
		// The label and colors change only if the popup is open, so a click that arrives after it
		// closed changes the filter silently.
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
			project_qbtj.setText(itemView.getText());
			checkColor(itemView);
		}
	}

	private void checkColor(TextView itemView) {
		// All four options are reset to black with the unselected icon before the chosen one is
		// highlighted. Doing it in the other order would undo the highlight.
		all_type.setTextColor(mActivity.getResources().getColor(R.color.black));
		project_type.setTextColor(mActivity.getResources().getColor(R.color.black));
		lw_type.setTextColor(mActivity.getResources().getColor(R.color.black));
		zl_type.setTextColor(mActivity.getResources().getColor(R.color.black));

		all_type.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getDrawable(R.drawable.danxuan2x), null, null, null);
		project_type.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getDrawable(R.drawable.danxuan2x), null, null, null);
		lw_type.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getDrawable(R.drawable.danxuan2x), null, null, null);
		zl_type.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getDrawable(R.drawable.danxuan2x), null, null, null);

		itemView.setTextColor(mActivity.getResources().getColor(R.color.project_select_type));
		itemView.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getDrawable(R.drawable.danxuan12x), null, null, null);

	}
}
