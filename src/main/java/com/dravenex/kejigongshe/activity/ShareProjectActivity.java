/*
 * Shows the user's shared projects in a pull-to-refresh list fed by a paged server endpoint, and
 * lets the user add or delete a project. getDataFromServer sends a Volley GET with pageNum and
 * pageSize. parseData then either replaces the list and adapter (refresh) or appends to the
 * existing list (load more), and advances pageNum after each successful response. itemNum keeps
 * the size of the last page and decides whether load-more fetches again. The adapter reports
 * delete taps to delShareProject, which confirms in a dialog, posts the delete through xUtils and
 * reloads page 1; onResume also reloads page 1.
 */
package com.dravenex.kejigongshe.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.adapter.ShareProjectAapter;
import com.dravenex.kejigongshe.entity.Project;
import com.dravenex.kejigongshe.entity.ProjectDate;
import com.dravenex.kejigongshe.entity.ProjectDeleteDate;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.listener.DelShareListener;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.ui.BackgroundNotHintUserView;
import com.dravenex.kejigongshe.ui.HeadView;
import com.dravenex.kejigongshe.ui.RefreshListView;
import com.dravenex.kejigongshe.ui.widget.MyAlertDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cynora.thinkchatsdk.TCChatManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 分享项目的界面
 */
public class ShareProjectActivity extends BaseActivity implements
		View.OnClickListener, DelShareListener {
	// 自定义头布局对象
	private HeadView headView;
	// 展示我的分享页面,带刷新功能的
	private RefreshListView rlvShare;
	// 给listView设置的适配器
	private ShareProjectAapter mAapter;
	// 存储数据的集合
	private ArrayList<Project> mProjectList;
	// 抓取数据的对象
	private RequestQueue mQueue;
	// 获取抓取的数据的对象
	private ProjectDate projectDate;

	// 动态的增加一页中数据的个数
	private static int pageSize = 10;
	// 增加的页数
	private int pageNum = 1;
	// 集合中数据的个数
	private int itemNum;
	/**
	 * Filled by ViewUtils.inject in initView. It is the parent layout into which the empty-state
	 * view is added when a refresh returns no items.
	 */
	@ViewInject(R.id.project_view)
	private LinearLayout project_view;
	//后台没有分享项目提示视图
	 BackgroundNotHintUserView back = null;
	 /**
	  * Built once in initView and reused by each delete confirmation in delShareProject.
	  */
	 private MyAlertDialog alert = null;//弹出框自定义
	/**
	 * The request queue and dialog are created first, then the layout is set and the annotated
	 * fields are injected. project_view can only be used after ViewUtils.inject has run.
	 */
	@Override
	protected void initView() {
		// 实例化抓取数据的队列
		mQueue = getRequestQueue();
		alert = new MyAlertDialog(mActivity).builder();
		// 加载布局
		setContentView(R.layout.activity_share_project);
		//注入
		ViewUtils.inject(mActivity);  
		// The empty-state view is created here but only attached to project_view by parseData when
		// a refresh returns zero items. Clicks on it are routed to this activity's onClick.
		back = new BackgroundNotHintUserView(mActivity);
		back.setHintText("暂时没有内容，快去添加项目吧");
		//设置按钮的监听
		back.setOnClickListener(this);
		headView = (HeadView) findViewById(R.id.hv_header);
		// 获取RefreshListView对象
		rlvShare = (RefreshListView) findViewById(R.id.prlv_share_project);
		// 设置头布局元素的点击监听
		
		headView.iv_Head_Right.setBackgroundResource(R.drawable.share);
		// Both header icons share this activity's onClick, which tells them apart by view id.
		headView.iv_Head_Left.setOnClickListener(this);
		headView.iv_Head_Right.setOnClickListener(this);

		// 设置列表项的监听
		rlvShare.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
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
				if (itemNum==pageSize ) {
					// 不是最后一页数据,去抓取数据
					getDataFromServer(true);
				} else {
					// itemNum below pageSize means the last fetch returned a short page, e.g. 7 of
					// 10, so no request is made.
					Toast.makeText(mActivity, "最后一页了",Toast.LENGTH_SHORT).show();
					// onRefreshComplete(false) still has to be called here to end the pending
					// load-more state.
					rlvShare.onRefreshComplete(false);
				}

			}
		});

	}

	// 初始化数据,展示抓取到的数据
	@Override
	protected void initData() {
		// 首先抓取数据
		getDataFromServer(false);

	}

	/**
	 * 抓取后台数据的操作
	 * 
	 * @param isMore 是否为加载更多
	 */
	private void getDataFromServer(final boolean isMore) {
		// A refresh always restarts from page 1. Load-more keeps the pageNum that parseData
		// advanced after the previous response.
		if (!isMore) {
			pageNum = 1;
		}
		// The inherited loading dialog is shown before the request and dismissed in both the
		// success and error listeners.
		loading.show();
		// Paging parameters are appended to the login URL. The first load-more after a refresh
		// asks for pageNum=2&pageSize=10.
		String url = ApiClient.getLoginUrl(appContext,
				"project/shareList")
				+ "&pageNum=" + pageNum + "&pageSize=" + pageSize;
		// 获取抓取数据的请求对象
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				url, null, // 请求体为空
				// 请求成功时的监听
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// 当抓取数据成功,将对话框取消
						if (loading.isShowing()) {
							loading.dismiss();
						}
						// 通过Json串的返回方法,把返回的内容转化为字符串
						String result = response.toString();
						LogUtils.i(result);
						// 解析数据
						parseData(result, isMore);
						// Completion is signalled with true only after parseData has updated the
						// list and adapter.
						rlvShare.onRefreshComplete(true);

					}
				}, new Response.ErrorListener() {

					/*
					 * 当抓取数据不成功时,显示错误信息,并取消加载更多的显示界面
					 */
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure pageNum is not advanced, so the next load-more asks for the
						// same page again.
						LogUtils.e("ErrorListener:" + error.getMessage());
						if (loading.isShowing()) {
							loading.dismiss();
						}
						rlvShare.onRefreshComplete(false);
					}
				});
		// 提交请求
		mQueue.add(request);
	}

	/**
	 * 对抓取到的数据进行解析,并赋值给当前的界面
	 * 
	 * @param result 返回的数据
	 * @param isMore 是否为加载更多
	 */
	protected void parseData(String result, boolean isMore) {
		// Advanced on every successful response, so after a refresh pageNum is 2 and the next
		// load-more fetches page 2.
		pageNum++;
		projectDate = appContext.getGson().fromJson(result, ProjectDate.class);
		if (!isMore) {
			// 如果不是加载更多的话，就将数据保存在项目集合中

			mProjectList = (ArrayList<Project>) projectDate.getPage()
					.getResults();
			// itemNum records this page's size for the load-more check in initView.
			if (mProjectList != null) {
				itemNum = mProjectList.size();
				// With no items the list is hidden and the empty-state view is attached. The
				// visibility check keeps back from being added a second time on repeated empty
				// refreshes, since a view that already has a parent cannot be added again.
				if (isMore == false && itemNum == 0) {
					if(rlvShare.getVisibility()==View.VISIBLE){
						rlvShare.setVisibility(View.GONE);
						project_view.addView(back);
						project_view.setGravity(Gravity.CENTER);
					}
				}else{	
					// Reverses the empty case: the list is shown again, back is detached and the
					// gravity is reset.
					if(rlvShare.getVisibility()==View.GONE){
						rlvShare.setVisibility(View.VISIBLE);
						project_view.removeView(back);
						project_view.setGravity(0);
						}
					
					// 将解析到的数据赋值给列表适配器
				mAapter = new ShareProjectAapter(mActivity, mProjectList,
						appContext);
				mAapter.setOnDelShareListener(this); //设置listview删除按钮的监听
				 rlvShare.setAdapter(mAapter);
			  }
			}
		} else {
			// 加载更多的操作，将解析的数据添加到集合中
			ArrayList<Project> projects = (ArrayList<Project>) projectDate.getPage().getResults(); 
			// Appends to the list the adapter already holds and then notifies it. This depends on
			// an earlier refresh having created mProjectList and mAapter.
			itemNum = projects.size();
			mProjectList.addAll(projects);
			mAapter.notifyDataSetChanged();
		}

	}

	/**
	 * 实现点击事件的处理方法
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_head_left:
			finish();
			break;
		// Both the header's right icon and the empty-state button open AddShareProjectActivity. No
		// result is read back here; the list is reloaded by onResume when this screen returns.
		case R.id.iv_head_right:    //点击跳转至添加分享项目的界面
				intent = new Intent(mActivity, AddShareProjectActivity.class);
				this.startActivityForResult(intent, -1);
			break;
			//向添加分享项目的界面跳转
		case R.id.background_not_hint_button:
			intent = new Intent(mActivity, AddShareProjectActivity.class);
			this.startActivityForResult(intent, -1);
			break;
		}

	}
	/**
	 * 接口DelShareListener 的删除功能
	 */
	@Override
	public void delShareProject(final String code) {	
		// The button labelled cancel only notifies the adapter so the rows redraw unchanged, and
		// the confirm button carries out the delete. isShowProjectDelete adds the
		// keep-project-group option, which is read back through alert.isChecked().
		alert.setMsg("您确定要删除此项目吗？").setPositiveButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//如果不删除,恢复原有的显示状态
				mAapter.notifyDataSetChanged();
				
			}
		}).setNegativeButton("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checked means keep the group and sends isDelGroup "0". Unchecked sends "1", and
				// the group chat is then also cleared on success.
				boolean isch = alert.isChecked();
				//当isch为true的时候表示保留项目群，当为false的时候表示删除群
				delShareProject(code,isch?"0":"1");
				
			}
		}).isShowProjectDelete("保留项目群").show();
			
		
			
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading page 1 on each resume refreshes the list after returning from
		// AddShareProjectActivity.
		initData();
	}
	/**
	 * 删除我的分享项目
	 * 
	 * @param code
	 */
	private void delShareProject(String code, final String isDelGroup) {
		loading.show();
		String url = ApiClient.getLoginUrl(appContext,
				"project/delProject");
		// The request body is the JSON object {code, isDelGroup} serialized by Gson and sent as
		// UTF-8 JSON.
		RequestParams params = new RequestParams("UTF-8");
		params.setContentType("application/json;charset=UTF-8");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("code", code);
		map.put("isDelGroup", isDelGroup);

		try {
			StringEntity stringEntity = new StringEntity(appContext.getGson()
					.toJson(map), "UTF-8");
			params.setBodyEntity(stringEntity);
		} catch (UnsupportedEncodingException e1) {

			// If UTF-8 encoding failed, the body would stay unset and the POST would still be
			// sent.
			e1.printStackTrace();
		}
		loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.i(result);
				if (loading.isShowing()) {
					loading.dismiss();
				}
				// The response is parsed for a group id only when the group was deleted. A missing
				// obj skips the chat cleanup and just reloads.
				if ("1".equals(isDelGroup)) {// 如果要删除群
					ProjectDeleteDate deleteDate = appContext.getGson()
							.fromJson(result, ProjectDeleteDate.class);
					if (deleteDate == null || deleteDate.getObj() == null) {
						getDataFromServer(false);
						return;
					}
					String groupId = deleteDate.getObj().getGroupId();
					// The same chat-type value 200 is passed here and in the clear-record
					// broadcast, so both act on the same group.
					TCChatManager.getInstance().deleteSession(groupId,
							200);
					// 发送广播更新总未读数
					mActivity
							.sendBroadcast(new Intent(
									"com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT"));
					// 更新当前页面显示的未读数据
					mActivity
							.sendBroadcast(new Intent(
									"com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
					// After the two unread-count broadcasts, this one asks receivers of the
					// clear-record action to drop the group's stored records by id and type.
					Intent clearChatIntent = new Intent(
							"com.cynora.thinkchat.intent.action.ACTION_CLEAR_RECORD");
					clearChatIntent.putExtra("id", groupId);
					clearChatIntent.putExtra("chatType", 200);
					mActivity.sendBroadcast(clearChatIntent);

				}
				// Every successful delete ends by reloading page 1, which also resets pageNum.
				getDataFromServer(false);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (loading.isShowing()) {
					loading.dismiss();
				}
				// On failure the list stays as it is and the library's message is shown.
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
				error.printStackTrace();

			}
		});

	}
}
