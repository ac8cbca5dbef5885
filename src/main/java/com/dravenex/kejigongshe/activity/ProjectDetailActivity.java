/*
 * Shows one project's detail screen. It fetches the project by the code passed in the Intent,
 * fills the header views from the parsed result, and only then loads a paged list of related items
 * beneath it. The list, the page counters and the parsed project are shared state that the refresh
 * callbacks, the item clicks and the header buttons all read, so the header actions rely on the
 * detail request having succeeded first. Attachments in the header can be downloaded into a local
 * directory once their file name passes a path check.
 */
package com.dravenex.kejigongshe.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.dravenex.kejigongshe.entity.Project;
import com.dravenex.kejigongshe.entity.ProjectAttachment;
import com.dravenex.kejigongshe.entity.ProjectClassify;
import com.dravenex.kejigongshe.entity.ProjectCommunityData;
import com.dravenex.kejigongshe.entity.ProjectDetailDate;
import com.dravenex.kejigongshe.entity.ProjectTech;
import com.dravenex.kejigongshe.entity.Recommend;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.AlertDialogOk;
import com.dravenex.kejigongshe.ui.ProDetailContentFujianView;
import com.dravenex.kejigongshe.ui.ProDetailContentTabView;
import com.dravenex.kejigongshe.ui.ProDetailContentTextView;
import com.dravenex.kejigongshe.ui.RefreshListView;
import com.dravenex.kejigongshe.ui.XCRoundImageView;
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
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Project code taken from the Intent. It is sent as "code" to the detail request and as
     * "projectCode" to the related-list request.
     */
    private String code;
    private String userCode;
    private String userImg;
    /**
     * Stays null until parseData runs after a successful detail response. The user-image and map
     * clicks dereference it, so they depend on that response having arrived.
     */
    private Project project;
    private ProjectDetailDate proDetailDate;
    /**
     * Local directory for attachment downloads, ending in "download/". It is both the prefix of
     * each download target and the base that isInsideDownloadPath checks names against.
     */
    private String fujianDownloadPath;

    @ViewInject(R.id.rg_tabs)
    private RadioGroup rgTabs;
    /**
     * True while the detail content block is expanded. It starts true to match the block's initial
     * visible state and is flipped by the toggle click.
     */
    private boolean isShow = true;

    @ViewInject(R.id.rl_pro_content_show_toggle)
    private View proContentShowToggle;

    @ViewInject(parentId = R.id.hv_header, value = R.id.iv_head_left)
    private ImageView ivBack;
    @ViewInject(R.id.btn_pro_map)
    private TextView btnProMap;
    @ViewInject(R.id.prlv_project_bbs)
    private RefreshListView refListView;
    @ViewInject(R.id.pro_detail_content)
    private LinearLayout proDetailContent;
    @ViewInject(R.id.iv_arrow)
    private ImageView ivArrow;
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.iv_picture)
    private ImageView ivPic;
    @ViewInject(R.id.xiv_user_img)
    private XCRoundImageView xivUserImg;
    @ViewInject(R.id.tv_user_name)
    private TextView tvUserName;
    @ViewInject(R.id.tv_share_time)
    private TextView tvShareTime;
    @ViewInject(R.id.tv_read_count)
    private TextView tvReadCount;

    private View projectDetailHead;
    private View projectDetailHeadTabs;

    private ProjectCommunityAdapter communityAdapter;
    /**
     * Number of results the last parsed page returned, before any duplicate filtering. onLoadMore
     * compares it with the page size to decide whether another page may exist. It is reset to 0
     * when a response has no page.
     */
    private int listItemNum;
    /**
     * Next page number to request, starting at 1. A pull-to-refresh resets it to 1, and
     * parseListData increments it after every response that contains a page.
     */
    private int listPageNum = 1;
    private int listPageSzie = 10;

    private ProjectCommunityData projectCommunityData = new ProjectCommunityData();
    /**
     * Backing list that the adapter is built on. It must be mutated in place rather than replaced
     * so notifyDataSetChanged in the load-more path sees new items.
     */
    private List<Recommend> recommendList = new ArrayList<Recommend>();

    @Override
    protected void init() {
        // Reads the project code, its owner's code and the owner's avatar URL that the caller put
        // into the Intent.
        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        userCode = intent.getStringExtra("userCode");
        userImg = intent.getStringExtra("userImg");
        fujianDownloadPath = appContext.FILE_SAVE_PATH + "download/";
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_project_detail);

        // Inflates the two header layouts before injection. ViewUtils.inject with each root then
        // binds the @ViewInject fields whose views live inside those headers rather than in the
        // content view.
        projectDetailHead = View.inflate(mActivity, R.layout.view_project_detail_head, null);
        projectDetailHeadTabs = View.inflate(mActivity, R.layout.view_project_detail_head_tab, null);
        ViewUtils.inject(this);
        ViewUtils.inject(this, projectDetailHead);
        ViewUtils.inject(this, projectDetailHeadTabs);
        // Adds the two headers only while the list reports at most one header. After the first add
        // the count is at least two, so a repeated initView call cannot stack the pair again.
        if (refListView.getHeaderViewsCount() <= 1) {
            refListView.addHeaderView(projectDetailHead);
            refListView.addHeaderView(projectDetailHeadTabs);
        }

        refListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh restarts from page 1 and replaces the list, because isMore is false.
                listPageNum = 1;
                getListDataFromServer(false);
            }

            @Override
            public void onLoadMore() {
                // A full previous page is taken to mean more may follow. For example, 10 results
                // with page size 10 triggers another request, while 7 results shows a toast and
                // ends the load-more state without a request.
                if (listItemNum == listPageSzie) {
                    getListDataFromServer(true);
                } else {
                    Toast.makeText(mActivity, "最后一页了", Toast.LENGTH_SHORT).show();
                    refListView.onRefreshComplete(false);
                }

            }
        });
        refListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // Maps the clicked row to recommendList by position. typeCode 0 reopens this
                // screen with the item's code, user code and avatar, while 1 and 2 pass the whole
                // Recommend to the paper or patent screen.
                if (position >= 0) {
                    intent = new Intent();
                    Recommend recommend = recommendList.get(position);
                    int typeCode = recommend.getTypeCode();
                    if (typeCode == 0) {
                        intent = new Intent(mActivity, ProjectDetailActivity.class);
                        intent.putExtra("code", recommend.getCode());
                        intent.putExtra("userCode", recommend.getUserCode());
                        intent.putExtra("userImg", recommend.getUserImg());
                    } else if (typeCode == 1) {
                        intent = new Intent(mActivity, PaperDetailActivity.class);
                        intent.putExtra("recommend", recommend);
                    } else if (typeCode == 2) {
                        intent = new Intent(mActivity, PatentDetailActivity.class);
                        intent.putExtra("recommend", recommend);
                    }
                    startActivity(intent);
                }
            }
        });

        rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });

        // One listener handles back, avatar, map and expand/collapse; onClick tells them apart by
        // view id.
        ivBack.setOnClickListener(this);
        xivUserImg.setOnClickListener(this);
        btnProMap.setOnClickListener(this);
        proContentShowToggle.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getDataFromServer();
    }

    private void getDataFromServer() {
        // The loading dialog stays up across both requests. It is dismissed here only on failure,
        // otherwise by the list request's callbacks.
        loading.show();
        String url = ApiClient.getLoginUrl(appContext, "project/queryDetailApp");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("code", code);
        params.addQueryStringParameter("userCode", userCode);
        loadData(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                boolean isSuccess = false;
                // Default message used when the body is not valid JSON. If it parses, optString
                // replaces it, with an empty string when "msg" is absent.
                String msg = "项目已过期！";
                try {
                    JSONObject object = new JSONObject(result);
                    isSuccess = object.optBoolean("success");
                    msg = object.optString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The detail must be parsed before the list is fetched so the header is filled
                // first. On failure the dialog's OK button finishes the screen.
                if (isSuccess) {
                    parseData(result);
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

    protected void getListDataFromServer(final boolean isMore) {
        // Requests related items for this project with a fixed similarity threshold of 0.5, sorted
        // by score, using the current page number and size.
        String url = ApiClient.getLoginUrl(appContext, "project/neo/listByProCode");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("pageNum", String.valueOf(listPageNum));
        params.addQueryStringParameter("pageSize", String.valueOf(listPageSzie));
        params.addQueryStringParameter("projectCode", code);
        params.addQueryStringParameter("similarThreshold", "0.5");
        params.addQueryStringParameter("sort", "score");
        loadData(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // This callback ends the loading started in getDataFromServer. onRefreshComplete
                // receives true on success and false on failure.
                if (loading.isShowing()) {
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
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                refListView.onRefreshComplete(false);
            }
        });
    }

    protected void parseListData(String listResult, Boolean isMore) {
        LogUtils.i("listResult:" + listResult);
        // Overwrites projectCommunityData with each response. A null result or a missing page
        // leaves the list untouched and sets listItemNum to 0, which blocks further load-more.
        projectCommunityData = appContext.getGson().fromJson(listResult, ProjectCommunityData.class);
        if (projectCommunityData != null && projectCommunityData.getPage() != null) {
            listPageNum++;
            // First page or refresh: clears and refills the list and builds a new adapter.
            // Load-more instead appends to the existing list and relies on communityAdapter having
            // been created by an earlier first-page parse.
            if (!isMore) {
                recommendList.clear();
                recommendList.addAll(projectCommunityData.getPage().getResults());
                listItemNum = recommendList.size();
                if (recommendList != null) {
                    communityAdapter = new ProjectCommunityAdapter(mActivity, recommendList, appContext);
                    refListView.setAdapter(communityAdapter);
                }
            } else {
                List<Recommend> recommends = projectCommunityData.getPage().getResults();
                // Counted before filtering, so a full page of duplicates still allows another
                // load-more.
                listItemNum = recommends.size();
                for (Recommend newRecommend : recommends) {

                    boolean exists = false;
                    // Skips items whose code is already listed. This is a linear scan, so each
                    // page costs about new times existing comparisons, e.g. 10 × 30 = 300 checks
                    // with 30 items shown.
                    for (Recommend oldRecommend : recommendList) {
                        if (newRecommend.getCode().equals(oldRecommend.getCode())) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        recommendList.add(newRecommend);
                    }
                }
                communityAdapter.notifyDataSetChanged();
            }
        } else {
            listItemNum = 0;
        }
    }

    protected void parseData(String result) {
        LogUtils.i("result:" + result);
        project = new Project();
        // Gson maps the whole response into ProjectDetailDate. The project it holds becomes the
        // source for the header and for the avatar and map clicks.
        proDetailDate = appContext.getGson().fromJson(result, ProjectDetailDate.class);
        project = proDetailDate.getProject();
        initHeadViewData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_left:
                finish();
                break;
            case R.id.rl_pro_content_show_toggle:
                // Collapsing hides the content block, swaps the arrow image and scrolls to list
                // position 2. Expanding only restores visibility and the arrow, without scrolling.
                if (isShow) {
                    proDetailContent.setVisibility(View.GONE);
                    ivArrow.setImageResource(R.drawable.popu_trigger_down);
                    refListView.setSelection(2);
                    isShow = false;
                } else {
                    proDetailContent.setVisibility(View.VISIBLE);
                    ivArrow.setImageResource(R.drawable.popu_trigger_up);
                    isShow = true;
                }
                break;

            case R.id.xiv_user_img:
                Intent intent = new Intent(mActivity, MyHomepageActivity.class);
                // Opens the owner's homepage using the user code from the parsed project, not the
                // one passed in the Intent.
                intent.putExtra("userCode", project.getUserCode());
                startActivity(intent);
                break;
            case R.id.btn_pro_map:
                Intent intent1 = new Intent(mActivity, ProjectMapActivity.class);
                // The map screen receives the signed-in user's code from app properties together
                // with this project's code.
                intent1.putExtra("userCode", appContext.getProperty("user.code"));
                intent1.putExtra("projectCode", project.getCode());
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    private void initHeadViewData() {
        String url = project.getImageUrl();
        // The picture view is made visible only when the project has an image URL; otherwise its
        // layout visibility is left as is.
        if (!StringUtils.isEmpty(url)) {
            ivPic.setVisibility(View.VISIBLE);
            appContext.getXUtilsImageLoader().display(url, ivPic);
        }

        if (!StringUtils.isEmpty(userImg)) {
            appContext.getXUtilsImageLoader().display(userImg, xivUserImg);
        }

        tvUserName.setText(project.getUserName());
        tvTitle.setText(project.getName());
        tvShareTime.setText("分享时间：" + project.getCreateTimeFormat());
        // Calls toString on the read count directly, so the parsed project must carry a non-null
        // count.
        tvReadCount.setText(project.getReadCount().toString());

        List<ProjectClassify> classifyList = project.getClassifyList();
        // Each section below is appended to proDetailContent only when its source list is
        // non-empty or its text is non-empty. Sections therefore appear in this fixed order, with
        // absent ones simply omitted.
        if (classifyList != null && classifyList.size() > 0) {
            ProDetailContentTabView classifyListTabs = new ProDetailContentTabView(mActivity);
            classifyListTabs.setContentTitle("所属领域");
            classifyListTabs.setContentClassifyTabs(classifyList);
            proDetailContent.addView(classifyListTabs);
        }

        String coreFunctions = project.getCoreFunctions();
        if (!StringUtils.isEmpty(coreFunctions)) {
            ProDetailContentTextView coreFunctionsText = new ProDetailContentTextView(mActivity);
            coreFunctionsText.setContentTitle("核心功能");
            coreFunctionsText.setContentDescribe(coreFunctions);
            proDetailContent.addView(coreFunctionsText);
        }
        String appProspect = project.getAppProspect();
        if (!StringUtils.isEmpty(appProspect)) {
            ProDetailContentTextView appProspectText = new ProDetailContentTextView(mActivity);
            appProspectText.setContentTitle("应用前景");
            appProspectText.setContentDescribe(appProspect);
            proDetailContent.addView(appProspectText);
        }
        String components = project.getComponents();
        if (!StringUtils.isEmpty(components)) {
            ProDetailContentTextView componentsText = new ProDetailContentTextView(mActivity);
            componentsText.setContentTitle("构成模块");
            componentsText.setContentDescribe(components);
            proDetailContent.addView(componentsText);
        }
        List<ProjectTech> techList = project.getTechList();
        if (techList != null && techList.size() > 0) {
            ProDetailContentTabView techListTabs = new ProDetailContentTabView(mActivity);
            techListTabs.setContentTitle("关键技术");
            techListTabs.setContentTeachTabs(techList);
            proDetailContent.addView(techListTabs);
        }
        if (!StringUtils.isEmpty(project.getConcernedProb())) {
            ProDetailContentTextView concernedProbText = new ProDetailContentTextView(mActivity);
            concernedProbText.setContentTitle("关心问题");
            concernedProbText.setContentDescribe(project.getConcernedProb());
            proDetailContent.addView(concernedProbText);
        }
        List<ProjectAttachment> attachList = project.getAttachList();
        if (attachList != null && attachList.size() > 0) {
            // Adds one attachment row per entry. Each click listener captures its own attachment
            // and file name, so a tap downloads the URL of the tapped row.
            for (final ProjectAttachment attachment : attachList) {
                final String fileName = attachment.getFileName();
                String url1 = attachment.getAttachUrl();
                ProDetailContentFujianView contentFujian = new ProDetailContentFujianView(mActivity);
                contentFujian.setFujianIcon(fileName);
                contentFujian.setFujianName(fileName);
                contentFujian.ivFujianLoad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadFujian(attachment.getAttachUrl(), fileName);
                    }
                });
                proDetailContent.addView(contentFujian);
            }
        }

    }


    /**
     * Resolves the base directory and base plus fileName to canonical paths and accepts only
     * targets under the base. For example, "a.pdf" resolves inside it, while "../a.pdf" resolves
     * to the parent and is rejected. An empty name resolves to the base itself, which lacks the
     * trailing separator and is also rejected.
     */
    private boolean isInsideDownloadPath(String fileName) {
        try {
            String base = new File(fujianDownloadPath).getCanonicalPath() + File.separator;
            String target = new File(fujianDownloadPath, String.valueOf(fileName)).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            // An I/O error while resolving either path counts as outside, so the download is
            // refused.
            return false;
        }
    }

    protected void downloadFujian(String attachUrl, String fileName) {
        // Rejected names only log a message and return; the user gets no toast.
        if (!isInsideDownloadPath(fileName)) {
            LogUtils.i("下载失败");
            return;
        }
        HttpUtils httpUtils = appContext.getHttpUtils();
        // Saves to the download directory plus the file name already checked above. Only success
        // shows a toast, while start, progress and failure are only logged.
        httpUtils.download(attachUrl,
                fujianDownloadPath + fileName, true, true,
                new RequestCallBack<File>() {

                    @Override
                    public void onStart() {
                        LogUtils.i("开始下载");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        LogUtils.i(current + "/" + total);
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


    /**
     * Alternative download path through the system DownloadManager, guarded by the same file-name
     * check.
     */
    protected void downloadFujian2(String attachUrl, String fileName) {
        if (!isInsideDownloadPath(fileName)) {
            LogUtils.i("下载失败");
            return;
        }
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(attachUrl));
        // The destination is given to setDestinationInExternalPublicDir as the public directory
        // type argument, with the file name as the sub-path.
        request.setDestinationInExternalPublicDir(fujianDownloadPath, fileName);
        request.setTitle("科技公社");
        request.setDescription(fileName + "正在下载");

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //设置允许下载的网络类型
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        // This second call replaces the earlier notification visibility, so the request is queued
        // with VISIBILITY_HIDDEN. The request is also restricted to Wi-Fi.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setMimeType("application/cn.trinea.download.file");
        downloadManager.enqueue(request);
    }

    /**
     * Posts a JSON body holding the whole parsed project and its code. When project is still null
     * the map stays empty and the body is "{}". The StringEntity constructor is what may throw the
     * declared encoding exception.
     */
    protected void addProjectFocus() throws UnsupportedEncodingException {
        String url = ApiClient.getLoginUrl(appContext, "project/focus/addFocus");
        RequestParams params = new RequestParams("UTF-8");
        Map<String, Object> map = new HashMap<String, Object>();
        if (project != null) {
            map.put("projectFocus", project);
            map.put("projectCode", project.getCode());
        }
        params.setContentType("application/json;charset=UTF-8");
        params.setBodyEntity(new StringEntity(appContext.getGson().toJson(map), "UTF-8"));
        // The response is only logged; failures show the message as a toast.
        loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.i(result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        });
    }


}
