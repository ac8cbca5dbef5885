/*
 * Shows one paper's details and, below them, a paged list of similar items. The paper arrives as a
 * Recommend extra, and its code keys both server requests. The detail request runs first; only
 * when it reports success is the paper parsed into the header rows and the first list page
 * requested. Pull-to-refresh and load-more then drive further list requests through the shared
 * page counters. The download icon on the attachment row saves the file under the app's download
 * folder.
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
import com.dravenex.kejigongshe.entity.PaperDetailDate;
import com.dravenex.kejigongshe.entity.PaperEntity;
import com.dravenex.kejigongshe.entity.Project;
import com.dravenex.kejigongshe.entity.ProjectCommunityData;
import com.dravenex.kejigongshe.entity.Recommend;
import com.dravenex.kejigongshe.global.DigSelDatas;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.AlertDialogOk;
import com.dravenex.kejigongshe.ui.HeadView;
import com.dravenex.kejigongshe.ui.ProDetailContentFujianView;
import com.dravenex.kejigongshe.ui.ProDetailContentTabView;
import com.dravenex.kejigongshe.ui.ProDetailContentTextView;
import com.dravenex.kejigongshe.ui.RefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载论文详情数据
 */
public class PaperDetailActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.hv_header)
	private HeadView headView;
	@ViewInject(parentId = R.id.hv_header, value = R.id.iv_head_left)
	private ImageView ivBack;
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;
	@ViewInject(R.id.tv_read_count)
	private TextView tvReadCount;
	@ViewInject(R.id.tv_share_time)
	private TextView tvShareTime;
	@ViewInject(R.id.pro_detail_content)
	private LinearLayout detailContent;
	/**
	 * Tracks whether detailContent is expanded; the toggle flips it together with the view's
	 * visibility and the arrow icon.
	 */
	private boolean isShow = true;
	@ViewInject(R.id.rl_pro_content_show_toggle)
	private View proContentShowToggle;
	@ViewInject(R.id.iv_arrow)
	private ImageView ivArrow;
	@ViewInject(R.id.prlv_project_bbs)
	private RefreshListView refListView;
	@ViewInject(R.id.rg_tabs)
	private RadioGroup rgTabs;

	/**
	 * Built in initData around projectList itself, so the list must be cleared and refilled in
	 * place, never reassigned, for notifyDataSetChanged to show new rows.
	 */
	private ProjectCommunityAdapter communityAdapter;  
	/**
	 * Row count of the last page received; load-more compares it with listPageSzie to decide
	 * whether another page may exist.
	 */
	private int listItemNum;
	/**
	 * Next page to request; reset to 1 on refresh and incremented after each page that parses.
	 */
	private int listPageNum = 1;
	private int listPageSzie = 10;

	private ProjectCommunityData projectCommunityData = new ProjectCommunityData();
	private List<Recommend> projectList = new ArrayList<Recommend>();
	private View detailHead;
	private View detailHeadTabs;
	private String fujianDownloadPath;

	/**
	 * Item passed in by the caller; its code is sent as "code" for the detail and as "projectCode"
	 * for the list.
	 */
	private Recommend intentRecommend;
	private PaperEntity paper;
	private PaperDetailDate paperDetailDate;

	@Override
	protected void init() {
		Intent intent = getIntent();
		intentRecommend = (Recommend) intent.getSerializableExtra("recommend");

		// Attachments are saved in this folder; downloadFujian resolves file names against it.
		fujianDownloadPath = appContext.FILE_SAVE_PATH + "download/";
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_project_detail);

		detailHead = View.inflate(mActivity, R.layout.view_paper2patent_detail_head, null);
		detailHeadTabs = View.inflate(mActivity, R.layout.view_paper2patent_detail_head_tab, null);

		// 注入view和事件
		ViewUtils.inject(this);
		ViewUtils.inject(this, detailHead);
		ViewUtils.inject(this, detailHeadTabs);

		headView.text_Head_Middle.setText("论文详情");

		// The detail block and tab strip become list headers, so they scroll with the similar
		// rows; they are added only while the list has at most one header.
		if (refListView.getHeaderViewsCount() <= 1) {
			refListView.addHeaderView(detailHead);
			refListView.addHeaderView(detailHeadTabs);
		}

		// 下拉刷新，加载更多监听器
		refListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listPageNum = 1;
				getListDataFromServer(false);
			}

			@Override
			public void onLoadMore() {
				// A full last page (10 rows) means more may exist; a short one, e.g. 7 rows, ends
				// paging with a "last page" toast.
				if (listItemNum == listPageSzie) {
					getListDataFromServer(true);
				} else {
					Toast.makeText(mActivity, "最后一页了", Toast.LENGTH_SHORT).show();
					refListView.onRefreshComplete(false);
				}
			}
		});

		// 设置社区列表项点击事件监听器
		refListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions outside projectList are ignored; a valid tap opens a new instance of
				// this screen for the tapped item.
				if (position >= 0 && position < projectList.size()) {
					Intent intentCommunity = new Intent(mActivity, PaperDetailActivity.class);
					Recommend pro = projectList.get(position);
					intentCommunity.putExtra("recommend", pro);
					startActivity(intentCommunity);
				}
			}
		});
		
		ivBack.setOnClickListener(this);
		
		proContentShowToggle.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		communityAdapter = new ProjectCommunityAdapter(mActivity, projectList, appContext);
		refListView.setAdapter(communityAdapter);
		// 加载数据
		getDataFromServer();
	}

	/**
	 * 从服务器加载论文数据
	 */
	private void getDataFromServer() {
		loading.show();
		String url = ApiClient.getLoginUrl(appContext, "project/paper/queryPaperByCode");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("code", intentRecommend.getCode());
		// On success the JSON must carry "success": true before anything is parsed; otherwise msg
		// goes into an AlertDialogOk whose OK button finishes this screen.
		loadData(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (loading.isShowing()) {
					loading.dismiss();
				}
				String result = responseInfo.result;

				JSONObject object;
				boolean isSuss = false;
				String msg = "项目已过期！";
				// If the body is not JSON, isSuss stays false and msg keeps its default text; if
				// it is JSON without "msg", optString makes msg an empty string.
				try {
					object = new JSONObject(result);
					isSuss = object.optBoolean("success");
					msg = object.optString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (isSuss == true) {
					parseData(result);
					// The list request is chained here, so similar items load only after the paper
					// itself has loaded.
					getListDataFromServer(false);
				} else {
					if (loading.isShowing()) {
						loading.dismiss();
					}
					final AlertDialogOk alertDialog = new AlertDialogOk(mActivity, msg);

					alertDialog.setClickListenerOk(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mActivity.finish();
							alertDialog.dismiss();
						}
					});
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (loading.isShowing()) {
					loading.dismiss();
				}
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
				error.printStackTrace();
			}
		});
	}

	/**
	 * 从服务器加载列表数据
	 * 
	 * @param isMore
	 */
	protected void getListDataFromServer(final boolean isMore) {

		// Asks for similar items with a 0.5 similarity threshold, sorted by score, one page of
		// listPageSzie rows.
		String url = ApiClient.getLoginUrl(appContext, "project/neo/listByProCode");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageNum", String.valueOf(listPageNum));
		params.addQueryStringParameter("pageSize", String.valueOf(listPageSzie));
		params.addQueryStringParameter("projectCode", intentRecommend.getCode());
		params.addQueryStringParameter("similarThreshold", "0.5");
		params.addQueryStringParameter("sort", "score");

		loadData(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (loading.isShowing()) {
					loading.dismiss();
				}
				String result = responseInfo.result;
				projectCommunityData = appContext.getGson().fromJson(result, ProjectCommunityData.class);
				// Reset before parsing, so a response without a page counts as a short page and
				// load-more stops.
				listItemNum = 0;
				if (projectCommunityData != null && projectCommunityData.getPage() != null) {
					// A refresh replaces the rows and load-more appends them; for example refresh
					// asks for page 1 and leaves listPageNum at 2 for the next load-more.
					if (!isMore) {
						projectList.clear();
					}
					listItemNum = projectCommunityData.getPage().getResults().size();
					projectList.addAll(projectCommunityData.getPage().getResults());
					listPageNum++;
				}
				communityAdapter.notifyDataSetChanged();
				refListView.onRefreshComplete(true);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
				error.printStackTrace();
				// Passing false ends the refresh indicator without marking success; the page
				// counter is unchanged, so a retry asks for the same page.
				refListView.onRefreshComplete(false);
			}
		});
	}

	/**
	 * 解析加载的论文数据
	 * 
	 * @param result
	 */
	protected void parseData(String result) {

		LogUtils.i("result:" + result);

		paper = new PaperEntity();
		// The whole response is mapped to PaperDetailDate and its paper object is kept for
		// initHeadViewData.
		paperDetailDate = appContext.getGson().fromJson(result, PaperDetailDate.class);
		paper = paperDetailDate.getPaper();

		// 加载头部数据
		initHeadViewData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_left:
			this.finish();
			break;

		case R.id.rl_pro_content_show_toggle:
			if(isShow==true) {
				detailContent.setVisibility(View.GONE);
				ivArrow.setImageResource(R.drawable.popu_trigger_down);
				isShow = false;
			} else {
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
	 * 初始化头部数据
	 */
	private void initHeadViewData() {
		tvTitle.setText(paper.getTitle());
		tvShareTime.setText("分享时间：" + paper.getPublishTimeFormate());
		tvReadCount.setText((paper.getCommentCount()) + "");
		
		//作者
		String strAuthor = paper.getAuthor();
		if(!StringUtils.isEmpty(strAuthor)) {
			ProDetailContentTextView authorText = new ProDetailContentTextView(mActivity);
			authorText.setContentTitle("作者");
			authorText.setContentDescribe(strAuthor);
			detailContent.addView(authorText);
		}
		//刊名
		String strJournalname = paper.getJournalname();
		if(!StringUtils.isEmpty(strJournalname)) {
			ProDetailContentTextView journalnameText = new ProDetailContentTextView(mActivity);
			journalnameText.setContentTitle("刊名");
			journalnameText.setContentDescribe(strJournalname);
			detailContent.addView(journalnameText);
		}
		//期刊号
		String strJournalnum = paper.getJournalnum();
		if(!StringUtils.isEmpty(strJournalnum)) {
			ProDetailContentTextView JournalnumText = new ProDetailContentTextView(mActivity);
			JournalnumText.setContentTitle("期刊号");
			JournalnumText.setContentDescribe(strJournalnum);
			detailContent.addView(JournalnumText);
		}
		//期刊级别
		String strGrade = paper.getGrade();
		if(!StringUtils.isEmpty(strGrade)) {
			ProDetailContentTextView gradeText = new ProDetailContentTextView(mActivity);
			gradeText.setContentTitle("期刊级别");
			gradeText.setContentDescribe(strGrade);
			detailContent.addView(gradeText);
		}
		//索引
		String strScieiref = paper.getScieiref();
		if(!StringUtils.isEmpty(strScieiref)) {
			ProDetailContentTextView scieirefText = new ProDetailContentTextView(mActivity);
			scieirefText.setContentTitle("索引");
			// The stored value is a key, and the row shows its label looked up in
			// DigSelDatas.scieirefMap.
			scieirefText.setContentDescribe(DigSelDatas.scieirefMap.get(strScieiref));
			detailContent.addView(scieirefText);
		}
		//论文摘要
		String strAbstract = paper.getAbstractCn();
		if(!StringUtils.isEmpty(strAbstract)) {
			ProDetailContentTextView scieirefText = new ProDetailContentTextView(mActivity);
			scieirefText.setContentTitle("论文摘要");
			scieirefText.setContentDescribe(strAbstract);
			detailContent.addView(scieirefText);
		}
		
		//领域
		String strField = paper.getField();
		LogUtils.i("-------"+strField);
		if(!StringUtils.isEmpty(strField)) {
			// Commas separate field names, e.g. "a,b" gives two tabs; a string of only commas
			// splits to an empty array, so no tab row is added.
			String[] fields = strField.split(",");
			LogUtils.i(fields.toString());
			
			if(fields.length>0) {
				ProDetailContentTabView fieldTabs = new ProDetailContentTabView(mActivity);
				fieldTabs.setContentTitle("领域");
				fieldTabs.setContentFidleTabs(fields);
				detailContent.addView(fieldTabs);
			}
		}
		
		final String attachFileName = paper.getAttachFileName();
		final String attachUrl = paper.getAttachUrl();
		// The attachment row appears only when a file name exists; its download icon passes the
		// URL and name captured here.
		if(!StringUtils.isEmpty(attachFileName)) {
			ProDetailContentFujianView contentFujian = new ProDetailContentFujianView(mActivity);
			contentFujian.setFujianIcon(attachFileName);
			contentFujian.setFujianName(attachFileName);
			contentFujian.ivFujianLoad.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					downloadFujian(attachUrl,attachFileName);
				}
			});
			
			detailContent.addView(contentFujian);
		}
	}

	/**
	 * 下载附件
	 */
	protected void downloadFujian(String attachUrl, String attachFileName ) {
		File baseDir = new File(fujianDownloadPath);
		File targetFile = new File(baseDir, attachFileName);
		try {
			String basePath = baseDir.getCanonicalPath();
			String targetPath = targetFile.getCanonicalPath();
			// The name must resolve to a path inside the download folder; a name such as
			// "../a.pdf" resolves outside it and the method returns without downloading.
			if (!targetPath.startsWith(basePath + File.separator)) {
				LogUtils.i("下载失败");
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			LogUtils.i("下载失败");
			return;
		}
		HttpUtils httpUtils = appContext.getHttpUtils();
		httpUtils.download(attachUrl, fujianDownloadPath+attachFileName, true, true, new RequestCallBack<File>() {
			@Override
			public void onStart() {
				LogUtils.i("开始下载");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.i(current+"/"+total);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				Toast.makeText(mActivity, "下载成功", Toast.LENGTH_SHORT).show();
				LogUtils.i("下载成功");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("下载失败");
			}
		});
	}
}
