/*
 * Shows one patent's detail page, built from the code in the launching Intent, with a collapsible
 * block of attribute rows above a paged list of similar items. init reads the Intent extra,
 * initView inflates two header views and wires the list, and initData installs the adapter and
 * starts getDataFromServer. Only a successful detail response leads to the first list request, so
 * the list never loads for an item the server rejects. listPageNum, listItemNum and recommendList
 * are shared by the refresh and load-more callbacks and parseListData to track paging. Tapping a
 * list item opens another instance of this activity for that item.
 */
package com.dravenex.kejigongshe.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.adapter.ProjectCommunityAdapter;
import com.dravenex.kejigongshe.entity.PatentDetailDate;
import com.dravenex.kejigongshe.entity.PatentEntity;
import com.dravenex.kejigongshe.entity.ProjectCommunityData;
import com.dravenex.kejigongshe.entity.Recommend;
import com.dravenex.kejigongshe.global.DigSelDatas;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.AlertDialogOk;
import com.dravenex.kejigongshe.ui.HeadView;
import com.dravenex.kejigongshe.ui.ProDetailContentTabView;
import com.dravenex.kejigongshe.ui.ProDetailContentTextView;
import com.dravenex.kejigongshe.ui.RefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**   
 * 专利详情
 */
public class PatentDetailActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.hv_header) 
	private HeadView headView;
	@ViewInject(value=R.id.iv_head_left, parentId=R.id.hv_header)
	private ImageView ivBack;										// 返回
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;										// 标题
	@ViewInject(R.id.tv_share_time)
	private TextView tvShareTime;									// 分享时间
	@ViewInject(R.id.tv_read_count)
	private TextView tvReadCount;									// 关注数量
	@ViewInject(R.id.iv_arrow)
	private ImageView ivArrow;										// 收起、隐藏标识
	@ViewInject(R.id.rg_tabs)
	private RadioGroup rgTabs;
	
	@ViewInject(R.id.pro_detail_content)
	private LinearLayout detailContent;
	@ViewInject(R.id.rl_pro_content_show_toggle)
	private View proContentShowToggle;
	
	@ViewInject(R.id.prlv_project_bbs)
	private RefreshListView refListView;
	/**
	 * Inflated apart from the activity layout and added as list headers, so the detail block
	 * scrolls together with the similar-items list.
	 */
	private View detailHead;
	private View detailHeadTabs;
	/**
	 * True while detailContent is expanded; onClick flips it together with the visibility and the
	 * arrow icon.
	 */
	private boolean isShow = true;
	
	private Recommend recommendIntent;
	private PatentEntity patent;
	private PatentDetailDate patentDetailDate;
	/**
	 * Next page to request: pull-to-refresh resets it to 1 and parseListData adds one after each
	 * parsed page.
	 */
	private int listPageNum = 1;
	private int listPageSzie = 10;
	/**
	 * Size of the last page received, before duplicates are dropped; load-more is only allowed
	 * while this equals listPageSzie.
	 */
	private int listItemNum;
	private ProjectCommunityData projectCommunityData = new ProjectCommunityData();
	private ProjectCommunityAdapter communityAdapter;
	private List<Recommend> recommendList = new ArrayList<Recommend>();
	private String fujianDownloadPath;

	
	@Override
	protected void init() {
		// Both server requests read the code from this object, so the "recommend" extra must be
		// present.
		recommendIntent = (Recommend) getIntent().getSerializableExtra("recommend");
		fujianDownloadPath = appContext.FILE_SAVE_PATH + "download/";
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_project_detail);
		
		detailHead = View.inflate(mActivity, R.layout.view_paper2patent_detail_head, null);
		detailHeadTabs = View.inflate(mActivity, R.layout.view_paper2patent_detail_head_tab, null);
		// The activity layout is injected first, then each inflated header, because tvTitle,
		// detailContent and the other header fields live inside those headers.
		ViewUtils.inject(this);
		ViewUtils.inject(this, detailHead);
		ViewUtils.inject(this, detailHeadTabs);
		
		headView.text_Head_Middle.setText("专利详情");
		
		// Adds the two headers only while at most one header is present, so they are not added a
		// second time.
		if(refListView.getHeaderViewsCount() <= 1){
			refListView.addHeaderView(detailHead);
			refListView.addHeaderView(detailHeadTabs);
		}
		
		refListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				listPageNum = 1;
				getListDataFromServer(false);
			}

			@Override
			public void onLoadMore() {
				// A full page suggests more may follow; for example, a last page of 7 items
				// against a page size of 10 shows the end-of-list toast instead.
				if(listItemNum == listPageSzie){
					getListDataFromServer(true);
				}else{
					Toast.makeText(mActivity, "最后一页了", Toast.LENGTH_SHORT).show();
					refListView.onRefreshComplete(false);
				}
			}
		});
		refListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position >= 0){
					Intent intent = new Intent(mActivity, PatentDetailActivity.class);
					Recommend recommend = recommendList.get(position);
					intent.putExtra("recommend", recommend);
					startActivity(intent);
				}
			}
		});
		
		/** 点击返回键 */
		ivBack.setOnClickListener(this);
		/** 伸缩内容 */
		proContentShowToggle.setOnClickListener(this);
		
	}

	@Override
	protected void initData() {
		/** 相似推荐列表，请求详情数据 */
		communityAdapter = new ProjectCommunityAdapter(mActivity, recommendList, appContext);
		// The adapter starts over the empty recommendList and shows rows only after the first page
		// is parsed.
		refListView.setAdapter(communityAdapter);
		getDataFromServer();
		
	}
	
	//获取链接数据
	private void getDataFromServer() {
		loading.show();
		String url = ApiClient.getLoginUrl(appContext, "project/patent/queryPatentByCode");
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("code", recommendIntent.getCode());
		loadData(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(loading.isShowing()){
					loading.dismiss();
				}
				String result = responseInfo.result;
				
				boolean isSuss = false;
				// Default message, kept if the response is not valid JSON; in that case isSuss
				// stays false and the dialog path runs.
				String msg = "项目已过期！";
				try {
					JSONObject object = new JSONObject(result);
					isSuss = object.optBoolean("success");
					msg = object.optString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// On success the detail is parsed before the first list page is requested with
				// isMore false.
				if(isSuss){
					parseData(result);
					getListDataFromServer(false);
				}else{
					if(loading.isShowing()){
						loading.dismiss();
					}
					final AlertDialogOk alertDialog = new AlertDialogOk(mActivity, msg);
					alertDialog.setClickListenerOk(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Pressing OK on the dialog closes the whole activity, since there is
							// no patent to show.
							mActivity.finish();
							alertDialog.dismiss();
						}
					});
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if(loading.isShowing()){
					loading.dismiss();
				}
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
				error.printStackTrace();
			}
		});
		
	}
	

	
	/** 获取社区列表数据 */
	protected void getListDataFromServer(final boolean isMore){
		String url = ApiClient.getLoginUrl(appContext, "project/neo/listByProCode");
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageNum", String.valueOf(listPageNum));
		params.addQueryStringParameter("pageSize", String.valueOf(listPageSzie));
		params.addQueryStringParameter("projectCode", recommendIntent.getCode());
		// Asks the server for items at or above a similarity of 0.5, ordered by score.
		params.addQueryStringParameter("similarThreshold", "0.5");
		params.addQueryStringParameter("sort", "score");
		
		loadData(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The loading dialog opened by getDataFromServer is dismissed here if it is still
				// showing.
				if(loading.isShowing()){
					loading.dismiss();
				}
				String listResult = responseInfo.result;
				parseListData(listResult, isMore);
				refListView.onRefreshComplete(true);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
				error.printStackTrace();
				refListView.onRefreshComplete(false);
			}
		});
	}

	/** 解析社区列表数据 */
	protected void parseListData(String listResult, Boolean isMore) {
		LogUtils.i("listResult:" + listResult);
		// If Gson gives null or the data has no page, listItemNum drops to 0, which blocks further
		// load-more requests.
		projectCommunityData = appContext.getGson().fromJson(listResult, ProjectCommunityData.class);
		if(projectCommunityData != null && projectCommunityData.getPage() != null){
			// Advances for refresh and load-more alike: a refresh resets to 1, parses page 1, and
			// leaves 2 for the next load-more.
			listPageNum ++;
			if(!isMore){
				// A refresh replaces the whole list and installs a fresh adapter over it.
				recommendList.clear();
				recommendList.addAll(projectCommunityData.getPage().getResults());
				listItemNum = recommendList.size();
				if(recommendList != null){
					communityAdapter = new ProjectCommunityAdapter(mActivity, recommendList, appContext);
					refListView.setAdapter(communityAdapter);
				}
			}else{
				List<Recommend> recommends = projectCommunityData.getPage().getResults();
				listItemNum = recommends.size();
				// 去掉重复
				for (Recommend item : recommends) {
					boolean flga = false;
					for (Recommend itemRecommend : recommendList) {
						if(item.getCode().equals(itemRecommend.getCode())){
							flga = true;
							break;
						}
					}
					if(!flga){
						recommendList.add(item);
					}
				}
				communityAdapter.notifyDataSetChanged();
			}
		}else{
			listItemNum = 0;
		}
		
	}
	
	
	/** 解析数据 */
	protected void parseData(String result) {
		LogUtils.i("result:" + result);
		patent = new PatentEntity();
		patentDetailDate = appContext.getGson().fromJson(result, PatentDetailDate.class);
		// The patent object created just above is replaced by the one parsed from the response,
		// and initHeadViewData reads from it.
		patent = patentDetailDate.getPatent();
		initHeadViewData();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 左侧返回键
		case R.id.iv_head_left:
			finish();
			break;
		// 伸缩详情页
		case R.id.rl_pro_content_show_toggle:
			if(isShow){
				detailContent.setVisibility(View.GONE);
				ivArrow.setImageResource(R.drawable.popu_trigger_down);
				isShow = false;
			}else{
				detailContent.setVisibility(View.VISIBLE);
				ivArrow.setImageResource(R.drawable.popu_trigger_up);
				isShow = true;
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Appends one row to detailContent for each non-empty attribute and does not clear earlier
	 * rows, so each call adds more rows.
	 */
	private void initHeadViewData() {
		/** 标题 */
		tvTitle.setText(patent.getTitle());
		/** 分享时间 */
		tvShareTime.setText("分享时间：" + patent.getPublishTimeFormate());
		/** 读取数量 */
		tvReadCount.setText(patent.getCommentCount() + "");
		/** 展示提取属性 */
		String strType = patent.getType();
		if(!StringUtils.isEmpty(strType)){
			ProDetailContentTextView typeText = new ProDetailContentTextView(mActivity);
			typeText.setContentTitle("专利类型");
			// The type and status codes are turned into display text through the DigSelDatas maps;
			// a code with no entry gives a null description.
			typeText.setContentDescribe(DigSelDatas.patentStyeMap.get(strType));
			detailContent.addView(typeText);
		}
		String strStatus = patent.getStatus();
		if(!StringUtils.isEmpty(strStatus)){
			ProDetailContentTextView statusText = new ProDetailContentTextView(mActivity);
			statusText.setContentTitle("专利状态");
			statusText.setContentDescribe(DigSelDatas.patentStateMap.get(strStatus));
			detailContent.addView(statusText);
		}
 		String strOwner = patent.getOwner();
		if(!StringUtils.isEmpty(strOwner)){
			ProDetailContentTextView ownerText = new ProDetailContentTextView(mActivity);
			ownerText.setContentTitle("专利权人");
			ownerText.setContentDescribe(strOwner);
			detailContent.addView(ownerText);
		}
		String strPatentAbstract = patent.getPatentAbstract();
		if(!StringUtils.isEmpty(strPatentAbstract)){
			ProDetailContentTextView abstractText = new ProDetailContentTextView(mActivity);
			abstractText.setContentTitle("专利摘要");
			abstractText.setContentDescribe(strPatentAbstract);
			detailContent.addView(abstractText);
		}
		String strField = patent.getField();
		if(!StringUtils.isEmpty(strField)){
			// Splits the field list on commas into tabs, so "a,b" makes two tabs; a string of only
			// commas splits into an empty array, and the length check then skips the tab view.
			String[] fields = strField.split(",");
			LogUtils.i(fields.toString());
			if(fields.length > 0){
				ProDetailContentTabView fieldTabs = new ProDetailContentTabView(mActivity);
				fieldTabs.setContentTitle("领域");
				fieldTabs.setContentFidleTabs(fields);
				detailContent.addView(fieldTabs);
			}

		}
	}

}
