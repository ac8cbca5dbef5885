/*
 * Lists the projects the user follows, page by page, and removes follows either one at a time by
 * swipe or several at once in an edit mode. getDataFromServer fetches a page from
 * project/focusListV2. parseData then either replaces the list and adapter or appends to them, and
 * pageNum and itemNum decide whether load-more requests another page. The header's right text
 * doubles as the mode state: it goes from 编辑 to 全选 and then alternates between 全选 and 全不选.
 * Selections live in the adapter's isCheckMap, keyed by list position. A delete posts to
 * project/delFocusList and then reloads from page one.
 */
package com.dravenex.kejigongshe.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.adapter.WatchProjectAapter;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.entity.FocusListData;
import com.dravenex.kejigongshe.entity.Recommend;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.listener.SwipeDelListener;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.ui.BackgroundNotHintUserView;
import com.dravenex.kejigongshe.ui.HeadView;
import com.dravenex.kejigongshe.ui.LoadingDialog;
import com.dravenex.kejigongshe.ui.RefreshListView;
import com.dravenex.kejigongshe.ui.widget.MyAlertDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 关注的项目
 */
public class WatchProjectActivity extends BaseActivity implements View.OnClickListener, SwipeDelListener {

	private HeadView headView;
	private LinearLayout back_view;
	private RefreshListView rlvWatch;
	private ArrayList<Recommend> mProjectList;
	private WatchProjectAapter mAapter;

	/**
	 * Next page to request; reset to 1 on refresh and advanced by parseData after each successful
	 * response.
	 */
	private int pageNum = 1;
	/**
	 * Static, so every instance shares it; it is also the full-page size that load-more compares
	 * itemNum against.
	 */
	private static int pageSize = 20;
	/**
	 * Size of the most recently received page, compared with pageSize to decide whether to ask for
	 * another page.
	 */
	private int itemNum;

	private FocusListData projectDate;
	private LoadingDialog loading;
	private AppContext appContext;
	private LinearLayout llBtns;
	private Button btnDel;
	private Button btnCancle;
	private List<Long> codeLists;

	private Map<Integer, Boolean> checkedMap;

	/**
	 * Keeps the header's select-all label in step with broadcasts on these two actions, so the
	 * next tap on the header toggles the right way.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				String action = intent.getAction();
				// The filter registered in initView lets only these two actions reach this
				// receiver.
				if (action.equals("com.dravenex.kjgs.all_checked")) {
					headView.text_Head_Right.setText("全不选");
				} else if (action.equals("com.dravenex.kjgs.all_un_checked")) {
					headView.text_Head_Right.setText("全选");
				}
			}
		}
	};

	BackgroundNotHintUserView back = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_watch_project);
		appContext = (AppContext) getApplication();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dravenex.kjgs.all_checked");
		intentFilter.addAction("com.dravenex.kjgs.all_un_checked");
		registerReceiver(mBroadcastReceiver, intentFilter);

		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);

		back = new BackgroundNotHintUserView(mActivity);
		back.setButtonVisibility(View.GONE);
		back.setHintText("暂时没有关注内容");

		back_view = (LinearLayout) findViewById(R.id.back_view);
		headView = (HeadView) findViewById(R.id.hv_header);
		rlvWatch = (RefreshListView) findViewById(R.id.prlv_focus_project);

		llBtns = (LinearLayout) findViewById(R.id.ll_btns);
		btnDel = (Button) findViewById(R.id.btn_del);
		btnCancle = (Button) findViewById(R.id.btn_cancle);

		headView.iv_Head_Left.setOnClickListener(this);
		headView.text_Head_Right.setOnClickListener(this);

		btnDel.setOnClickListener(this);
		btnCancle.setOnClickListener(this);

		rlvWatch.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {// 下拉刷新执行的操作
				// Pull-to-refresh drops out of edit mode: the header goes back to 编辑 and the
				// delete and cancel buttons are hidden.
				headView.text_Head_Right.setText("编辑");
				llBtns.setVisibility(View.INVISIBLE);
				getDataFromServer(false);
			}

			@Override
			public void onLoadMore() {// 加载更多
				// A full page of 20 means more may follow; a shorter page, say 13, is treated as
				// the last. If the total is an exact multiple of 20, this costs one extra request
				// that returns zero items.
				if (itemNum == pageSize) {
					getDataFromServer(true);
				} else {
					Toast.makeText(mActivity, "最后一页了", Toast.LENGTH_SHORT).show();
					rlvWatch.onRefreshComplete(false);
				}
			}
		});
	}

	@Override
	protected void initData() {
		getDataFromServer(false);
	}

	// 获取数据
	private void getDataFromServer(final boolean isMore) {
		// 加载更多则页码加1，否则页码为1
		if (!isMore) {
			// Load-more keeps pageNum as the previous parseData left it, e.g. 2 after the first
			// page.
			pageNum = 1;
		}

		loading.show();
		String url = ApiClient.getLoginUrl(appContext, "project/focusListV2");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageNum", String.valueOf(pageNum));
		params.addQueryStringParameter("pageSize", String.valueOf(pageSize));

		loadData(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (loading.isShowing()) {
					loading.dismiss();
				}
				String result = responseInfo.result;
				LogUtils.i(result);
				// 加载数据
				parseData(result, isMore);
				// Completion is signalled only after parseData has updated the list.
				rlvWatch.onRefreshComplete(true);// 更新lv的状态
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (loading.isShowing()) {
					loading.dismiss();
				}
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
				error.printStackTrace();
				rlvWatch.onRefreshComplete(false);
			}
		});
	}

	// 解析数据
	protected void parseData(String result, boolean isMore) {
		// Advanced before parsing, so after a refresh that requested page 1, the next load-more
		// asks for page 2.
		pageNum++;
		projectDate = appContext.getGson().fromJson(result, FocusListData.class);
		// 判断是否是加载跟多
		if (!isMore) {
			// A refresh replaces the list and builds a new adapter, which discards any selection
			// held in the old adapter's isCheckMap.
			mProjectList = (ArrayList<Recommend>) projectDate.getPage().getResults();
			itemNum = mProjectList.size();
			// An empty first page hides the list and shows the 暂时没有关注内容 hint view, centred in
			// back_view.
			if (itemNum == 0) {
				rlvWatch.setVisibility(View.GONE);
				back_view.addView(back);
				back_view.setGravity(Gravity.CENTER);
			} else {
				rlvWatch.setVisibility(View.VISIBLE);
				back_view.removeView(back);
				back_view.setGravity(Gravity.NO_GRAVITY);
			}
			if (mProjectList != null) {
				mAapter = new WatchProjectAapter(mActivity, mProjectList, appContext);
				mAapter.setOnDelFocusListener(this);
				rlvWatch.setAdapter(mAapter);
			}
		} else {
			ArrayList<Recommend> projects = (ArrayList<Recommend>) projectDate.getPage().getResults();
			itemNum = projects.size();
			mProjectList.addAll(projects);
			// Appended rows get unchecked entries in isCheckMap at their list positions. For
			// example, 20 existing rows plus 20 new ones fill keys 20 to 39, so delFocusMore finds
			// an entry for every row.
			for (int i = mProjectList.size() - projects.size(); i < mProjectList.size(); i++) {
				mAapter.isCheckMap.put(i, false);
			}
			mAapter.notifyDataSetChanged();
		}
		if (mProjectList.size() > 0) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle:
			// 恢复到普通的模式
			mAapter.configCheckMap(false);
			mAapter.showCheckBox = false;
			mAapter.isCanSwipe = true;
			mAapter.notifyDataSetChanged();
			rlvWatch.setItemsCanFocus(false);
			headView.text_Head_Right.setText("编辑");
			llBtns.setVisibility(View.GONE);
			break;
		case R.id.btn_del:
			// 多项删除
			delFocusMore();
			break;
		case R.id.iv_head_left:
			finish();
			break;
		case R.id.tv_head_right:
			// There is nothing to edit until the first successful page has built an adapter.
			if (mAapter == null) {
				break;
			}
			// The label is the mode. 编辑 shows checkboxes, disables swipe and reveals the buttons;
			// after that, taps alternate between checking all rows (全选) and unchecking them (全不选).
			if (headView.text_Head_Right.getText().toString().trim().equals("编辑")) {
				llBtns.setVisibility(View.VISIBLE);
				mAapter.showCheckBox = true;
				mAapter.isCanSwipe = false;
				mAapter.notifyDataSetChanged();
				rlvWatch.setItemsCanFocus(true);
				headView.text_Head_Right.setText("全选");
			} else if (headView.text_Head_Right.getText().toString().trim().equals("全选")) {
				mAapter.configCheckMap(true);
				mAapter.notifyDataSetChanged();
				headView.text_Head_Right.setText("全不选");
			} else if(headView.text_Head_Right.getText().toString().trim().equals("全不选")) {
				mAapter.configCheckMap(false);
				mAapter.notifyDataSetChanged();
				headView.text_Head_Right.setText("全选");
			}
			break;
		}
	}

	private void delFocusMore() {

		if (mAapter != null) {
			// isCheckMap is keyed by position in mProjectList, so each checked key indexes its
			// item directly.
			checkedMap = mAapter.isCheckMap;// 选项
		}
		codeLists = new ArrayList<Long>();
		for (Map.Entry<Integer, Boolean> entry : checkedMap.entrySet()) {
			Integer key = entry.getKey();
			Boolean value = entry.getValue();
			if (value) {
				// The focus code is a string on the item and is parsed to a long for the request
				// body.
				String codeChecked = mProjectList.get(key).getFocusCode();
				codeLists.add(Long.parseLong(codeChecked));
			}
		}

		// With nothing checked, only a toast appears; otherwise the request is sent only after the
		// user confirms in the dialog.
		if (codeLists == null || codeLists.size() <= 0) {
			Toast.makeText(mActivity, "还没有选择条目", Toast.LENGTH_SHORT).show();
		} else {
			new MyAlertDialog(mActivity).builder().setMsg("确定删除关注？")
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								delFocusProject(codeLists);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
		}
	}

	@Override
	public void onClickDel(String code) {

		// A swipe delete from the adapter reuses the same confirm-then-delete path with a
		// one-element list.
		LogUtils.i(code + "---------------------------侧拉删除的code");
		codeLists = new ArrayList<Long>();
		codeLists.add(Long.parseLong(code));
		new MyAlertDialog(mActivity).builder().setMsg("确定删除关注？")
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							delFocusProject(codeLists);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}).show();
	}

	// 删除关注的项目
	private void delFocusProject(List<Long> codeLists) throws UnsupportedEncodingException {
		loading.show();
		String url = ApiClient.getLoginUrl(appContext, "project/delFocusList");

		RequestParams params = new RequestParams("UTF-8");
		// Gson renders the list as a JSON array and the brackets are stripped, so [12,34] is sent
		// as 12,34 in the codeLists form field.
		String value = appContext.getGson().toJson(codeLists);
		params.addBodyParameter("codeLists", "".equals(value) ? "" : value.substring(1, value.length() - 1));

		loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.i(result);
				if (loading.isShowing()) {
					loading.dismiss();
				}
				// After a delete, the screen leaves edit mode and reloads page one, which rebuilds
				// the adapter and its selection map.
				headView.text_Head_Right.setText("编辑");
				llBtns.setVisibility(View.GONE);
				// 重新获取数据刷新
				getDataFromServer(false);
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

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initView; it runs before super.onDestroy.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
}
