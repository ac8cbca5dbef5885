/*
 * Shows the user's work experience entries as a list, fetched on a worker thread and bound on the
 * main thread through handler. getDataFromServer shows the loading dialog and posts the fetched
 * ExperienceData to handler with what 1. The handler rebuilds the adapter, or swaps the list for
 * an empty-state view when nothing comes back. Tapping an entry opens AddExperienceActivity with
 * that entry as an extra, and the add controls open it blank. Every return to this screen with the
 * shared request code reloads the list.
 */
package com.dravenex.kejigongshe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.adapter.ExperienceAdapter;
import com.dravenex.kejigongshe.entity.ExperienceData;
import com.dravenex.kejigongshe.entity.UserExperienceEntity;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.ui.BackgroundNotHintUserView;
import com.dravenex.kejigongshe.ui.HeadView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 工作经历列表
 */
public class ExperienceListActivity extends BaseActivity implements
		OnClickListener {
	@ViewInject(R.id.hv_header)
	private HeadView header;// 标题栏控件
	@ViewInject(R.id.list_view)
	private ListView lv;
	@ViewInject(R.id.btn_add_one)
	private Button addOne;

	@ViewInject(R.id.back_view)
	private LinearLayout backView;

	private ExperienceAdapter mAdapter;

	private ExperienceData experienceData = new ExperienceData();
	/**
	 * Swapped for the loaded list on each successful reply; the item click listener reads
	 * positions from it, so it must stay in step with the adapter.
	 */
	private List<UserExperienceEntity> experiences = new ArrayList<UserExperienceEntity>();
	/**
	 * Single request code for all launches of AddExperienceActivity; onActivityResult reloads when
	 * it comes back.
	 */
	private final int OPEN_ACTIVITY_FINISH = 6;
	/**
	 * Empty-state view, created in initView and moved in and out of backView depending on whether
	 * the list is empty.
	 */
	BackgroundNotHintUserView back = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_paper_list);
		// Runs after setContentView so the injected views resolve against this layout.
		ViewUtils.inject(this);
		header.text_Head_Middle.setText("工作经历");
		header.iv_Head_Right.setBackgroundResource(R.drawable.share);
		back = new BackgroundNotHintUserView(mActivity);
		back.setButtonText("添加工作经历");
		back.setHintText("暂时没有内容，快去添加工作经历吧");
		// onClick handles the empty-state button through its background_not_hint_button id.
		back.setOnClickListener(this);

		addOne.setText("添加工作经历");
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mActivity, AddExperienceActivity.class);
				// 传递内容给下一个activity
				intent.putExtra("experience", (Serializable) experiences
						.get(position));
				startActivityForResult(intent, OPEN_ACTIVITY_FINISH);
			}

		});
		header.iv_Head_Left.setOnClickListener(this);
		header.iv_Head_Right.setOnClickListener(this);
		addOne.setOnClickListener(this);
	}

	protected void initData() {
		getDataFromServer();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Closing the dialog first means it goes away on success, server error and network
			// error alike.
			loading.dismiss();
			if (msg.what == 1) {
				experienceData = (ExperienceData) msg.obj;
				if (experienceData != null) {
					if (experienceData.isSuccess()) {
						List<UserExperienceEntity> list = experienceData.getObj();
						// If the reply carries no list, the current screen is left unchanged.
						if (list != null) {
							experiences = list;
							int itemNum = experiences.size();
							//如果没有数据，显示空内容提示
							if (itemNum == 0) {
								// Guarded by visibility so back is added only once; adding it
								// again while it already has a parent would throw.
								if (lv.getVisibility() == View.VISIBLE) {
									lv.setVisibility(View.GONE);
									backView.addView(back);
									backView.setGravity(Gravity.CENTER);
									addOne.setVisibility(View.GONE);
								}
							} else {
								//如果有数据，然后显示出来
								if (lv.getVisibility() == View.GONE) {
									// Only leaves the empty state when it is active, removing back
									// and showing the add button again.
									lv.setVisibility(View.VISIBLE);
									backView.removeView(back);
									backView.setGravity(Gravity.NO_GRAVITY);
									addOne.setVisibility(View.VISIBLE);
								}
								// Each load gets a fresh adapter over the new list.
								mAdapter = new ExperienceAdapter(mActivity,
										experiences);
								lv.setAdapter(mAdapter);
							}
						}
					} else {
						// 当网络加载错误的时候要进行的一些操作
						Toast.makeText(mActivity, experienceData.getMsg(),
								Toast.LENGTH_LONG).show();
					}
				} else {
					// 当网络加载错误的时候要进行的一些操作
					Toast.makeText(mActivity, "网络连接异常！", Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	};

	public void getDataFromServer() {
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					// Network call on the worker thread; the UI is touched only after handler
					// receives the message.
					message.obj = appContext.getExperienceList(mActivity);
					message.what = 1;
				} catch (Exception e) {
					message.obj = e;
					// On failure, obj is null with what 1, so handleMessage dismisses the loading
					// dialog and shows the network error toast.
					message.obj = null;
					message.what = 1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			};
		}.start();

	}

	/**
	 * Gson-based twin of the handler logic for a raw JSON string; it does not check isSuccess and
	 * shows no error toast.
	 */
	protected void parseData(String result) {
		LogUtils.i(result);
		experienceData = appContext.getGson().fromJson(result,
				ExperienceData.class);
		experiences = experienceData.getObj();
		if (experiences != null) {
			int itemNum = experiences.size();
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
				mAdapter = new ExperienceAdapter(mActivity, experiences);
				lv.setAdapter(mAdapter);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Shared case: the bottom add button and the empty-state button both open an empty form.
		case R.id.btn_add_one:
		case R.id.background_not_hint_button:
			Intent intent = new Intent(mActivity, AddExperienceActivity.class);
			startActivityForResult(intent, OPEN_ACTIVITY_FINISH);
			break;
		case R.id.iv_head_left:
			finish();
			break;
		// The right header icon behaves like the add buttons.
		case R.id.iv_head_right:
			Intent explorIntent = new Intent(mActivity,
					AddExperienceActivity.class);
			startActivityForResult(explorIntent, OPEN_ACTIVITY_FINISH);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes on any result code, including a cancelled form.
		switch (requestCode) {
		case OPEN_ACTIVITY_FINISH:
			getDataFromServer();
			break;
		}
	}

}
