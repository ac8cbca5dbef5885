/*
 * Lists the user's papers and opens AddPaperActivity to add or edit one. getDataFromServer fetches
 * the list on a worker thread and posts it to handler, which runs on the main thread, dismisses
 * the loading dialog and shows either the list or an empty-state view. Every return from
 * AddPaperActivity comes back with the same request code, and onActivityResult reloads the list.
 * parseData applies the same show-list-or-empty logic to a raw JSON string.
 */
package com.dravenex.kejigongshe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.adapter.PaperAdapter;
import com.dravenex.kejigongshe.entity.PaperData;
import com.dravenex.kejigongshe.entity.UserPaperEntity;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.ui.BackgroundNotHintUserView;
import com.dravenex.kejigongshe.ui.HeadView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaperListActivity extends BaseActivity implements View.OnClickListener {

	private PaperData datas = new PaperData();
	private List<UserPaperEntity> papers = new ArrayList<UserPaperEntity>();
	@ViewInject(R.id.hv_header)
	private HeadView header;

	@ViewInject(R.id.list_view)
	private ListView lv;

	private PaperAdapter mAdapter;
	@ViewInject(R.id.btn_add_one)
	private Button addOne;
	@ViewInject(R.id.back_view)
	private LinearLayout backView;

	/**
	 * Request code for every AddPaperActivity launch; onActivityResult reloads the list when it
	 * comes back.
	 */
	private final int OPEN_ACTIVITY_FINISH = 6;

	/**
	 * Empty-state view; it lives inside backView only while the list is hidden.
	 */
	BackgroundNotHintUserView back = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_paper_list);
		// 注入view和事件
		ViewUtils.inject(this);

		header.text_Head_Middle.setText("专著论文");
		header.iv_Head_Right.setBackgroundResource(R.drawable.share);

		back = new BackgroundNotHintUserView(mActivity);
		back.setButtonText("添加专著论文");
		back.setHintText("暂时没有内容，快去添加专著论文吧");
		back.setOnClickListener(this);

		addOne.setText("添加专著论文");
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mActivity,
						AddPaperActivity.class);
				// Edits the tapped paper: it is passed as the "paper" extra, while the add buttons
				// start AddPaperActivity without one.
				intent.putExtra("paper", (Serializable) papers.get(position));
				startActivityForResult(intent, OPEN_ACTIVITY_FINISH);
			}
		});
		header.iv_Head_Left.setOnClickListener(this);
		header.iv_Head_Right.setOnClickListener(this);
		addOne.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		getDataFromServer();
	}

	/**
	 * 加载服务器获取的论文数据
	 */
	public void getDataFromServer() {
		loading.show();
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					// getPaperList runs off the main thread; the UI is touched only later, in
					// handler.
					message.obj = appContext.getPaperList(mActivity);
					// what == 1 marks a finished request (obj is null on failure); any other value
					// only dismisses the loading dialog.
					message.what = 1;
				} catch (Exception e) {
					message.obj = null;
					message.what = 1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 解析返回的论文数据
	 * 
	 * @param result
	 */
	protected void parseData(String result) {
		
		LogUtils.i(result);

		datas = appContext.getGson().fromJson(result, PaperData.class);
		
		papers = datas.getObj();

		if (papers != null) {
			// Same visibility switch as in handler, applied to a JSON string instead of a parsed
			// PaperData.
			int itemNum = papers.size();

			if (itemNum == 0) {
				if (lv.getVisibility() == View.VISIBLE) {
					lv.setVisibility(View.GONE);
					backView.addView(back);
					backView.setGravity(Gravity.CENTER);
					addOne.setVisibility(View.GONE);
				}
			} else {
				if (lv.getVisibility() == View.GONE) {
					lv.setVisibility(View.VISIBLE);
					backView.removeView(back);
					backView.setGravity(Gravity.NO_GRAVITY);
					addOne.setVisibility(View.VISIBLE);
				}

				mAdapter = new PaperAdapter(mActivity, papers);
				lv.setAdapter(mAdapter);
			}

		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The loading dialog is closed for every message, before the result is checked.
			loading.dismiss();
			if (msg.what == 1) {

				datas= (PaperData) msg.obj;
				if (datas != null) {
					if(datas.isSuccess()) {
						List<UserPaperEntity> list = datas.getObj();

						if (list != null) {
							papers = list;
							int itemNum = papers.size();

							// Visibility is switched only when it changes state: after a first
							// empty result lv is already GONE, so back is not added again, which
							// would fail because a view can have only one parent.
							if (itemNum == 0) {
								if (lv.getVisibility() == View.VISIBLE) {
									lv.setVisibility(View.GONE);
									backView.addView(back);
									backView.setGravity(Gravity.CENTER);
									addOne.setVisibility(View.GONE);
								}
							} else {
								if (lv.getVisibility() == View.GONE) {
									lv.setVisibility(View.VISIBLE);
									backView.removeView(back);
									backView.setGravity(Gravity.NO_GRAVITY);
									addOne.setVisibility(View.VISIBLE);
								}

								// A fresh adapter is set on every non-empty load, so the rows
								// always come from the latest list.
								mAdapter = new PaperAdapter(mActivity, papers);
								lv.setAdapter(mAdapter);
							}
						

						}
					} else {
						// A reply that parsed but reports failure shows its own message; a null
						// result, from an exception in the worker, shows the network error toast.
						Toast.makeText(mActivity, datas.getMsg(),
								Toast.LENGTH_LONG).show();
					}
					
				} else {
					Toast.makeText(mActivity, "网络连接异常！",

					Toast.LENGTH_LONG).show();
				}

			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_add_one:
			intent = new Intent(mActivity, AddPaperActivity.class);
			startActivityForResult(intent, OPEN_ACTIVITY_FINISH);
			break;
		case R.id.background_not_hint_button:
			intent = new Intent(mActivity, AddPaperActivity.class);
			startActivityForResult(intent, OPEN_ACTIVITY_FINISH);
			break;
		case R.id.iv_head_left:
			this.finish();
			break;
		case R.id.iv_head_right:
			intent = new Intent(mActivity, AddPaperActivity.class);
			startActivityForResult(intent, OPEN_ACTIVITY_FINISH);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads for any result code, including a cancelled edit.
		switch (requestCode) {
		case OPEN_ACTIVITY_FINISH:
			getDataFromServer();
			break;
		}
	}

}
