/*
 * Lists the user's own patents and sends every add or edit action to AddPatentActivity.
 * getDataFromServer shows the loading dialog and calls appContext.getPatentList on a worker
 * thread, then posts the outcome to handler. On the main thread, handler switches between the list
 * and an empty-state view. Each launch of AddPatentActivity uses OPEN_ACTIVITY_FINISH, and any
 * return with that request code reloads the list whatever the result code. parseData does the same
 * view switch starting from a JSON string.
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
import com.dravenex.kejigongshe.adapter.PatentAdapter;
import com.dravenex.kejigongshe.entity.PatentData;
import com.dravenex.kejigongshe.entity.UserPatentEntity;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.ui.BackgroundNotHintUserView;
import com.dravenex.kejigongshe.ui.HeadView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PatentListActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.hv_header) private HeadView header;
	@ViewInject(R.id.btn_add_one) private Button addOne;
	@ViewInject(R.id.list_view) private ListView lv;
	private PatentAdapter mAdapter;
	private List<UserPatentEntity> patents=new ArrayList<UserPatentEntity>();
	private PatentData datas=new PatentData();
	/**
	 * Request code that onActivityResult matches to reload the list.
	 */
	private final int OPEN_ACTIVITY_FINISH=6;
	@ViewInject(R.id.back_view)private LinearLayout backView;
	/**
	 * Empty-state view created in initView; it is placed in backView only while the list has no
	 * items.
	 */
	BackgroundNotHintUserView back=null;
    @SuppressLint("HandlerLeak") 
	Handler handler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		loading.dismiss();
    		if(msg.what==1){
    			datas=(PatentData) msg.obj;
    			if (datas!=null) {
	    			if (datas.isSuccess()) {
		    			List<UserPatentEntity> list=datas.getObj();
		    			if (list!=null) {
		    				patents=list;
			    			int itemNum=patents.size();
							if (itemNum == 0) {
								// The visibility check makes the switch happen once, so two empty
								// results in a row still leave a single empty-state view in
								// backView.
								if (lv.getVisibility()==View.VISIBLE) {
									lv.setVisibility(View.GONE);
									backView.addView(back);
									backView.setGravity(Gravity.CENTER);
									addOne.setVisibility(View.GONE);
								}
							}else{
								if (lv.getVisibility()==View.GONE) {
									lv.setVisibility(View.VISIBLE);
									backView.removeView(back);
									backView.setGravity(Gravity.NO_GRAVITY);
									addOne.setVisibility(View.VISIBLE);
								}
								// A new adapter is built for each loaded list rather than
								// refreshing the old one.
								mAdapter=new PatentAdapter(mActivity, patents);
								lv.setAdapter(mAdapter);
							}
		    			}
					}else {
						// The server answered but reported failure, and its own message is shown.
						Toast.makeText(mActivity, datas.getMsg(), Toast.LENGTH_LONG).show();;
					}
				}else {
					Toast.makeText(mActivity, "网络连接异常！", Toast.LENGTH_LONG).show();;
				}
    		}else {
    			Toast.makeText(mActivity, "网络连接异常！", Toast.LENGTH_LONG).show();
    		}
    	};
    };
	@Override
	protected void initView() {
		setContentView(R.layout.activity_paper_list);
		ViewUtils.inject(this);
		header.text_Head_Middle.setText("我的专利");
		header.iv_Head_Right.setBackgroundResource(R.drawable.share);
		back=new BackgroundNotHintUserView(mActivity);
		back.setButtonText("添加专利");
		back.setHintText("暂时没有内容，快去添加专利吧");
		back.setOnClickListener(this);
		addOne.setText("添加专利");
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(mActivity,AddPatentActivity.class);
				// The tapped patent is passed to AddPatentActivity, which gets the same request
				// code as the add buttons.
				intent.putExtra("patent", (Serializable)patents.get(position));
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
	 * 联网获取数据
	 */
	public void getDataFromServer() {
		loading.show();
		new Thread(){
			public void run() {
				// Any exception is caught and sent as what -1, so the handler always receives a
				// message and always dismisses the loading dialog.
				Message message=new Message();
				try {
					message.obj=appContext.getPatentList(mActivity);
					message.what=1;
				} catch (Exception e) {
					message.obj=e;
					message.what=-1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}
	protected void parseData(String result) {
		LogUtils.i(result);
		datas=appContext.getGson().fromJson(result, PatentData.class);
		patents=datas.getObj();
		if (patents!=null) {
			int itemNum=patents.size();
			if(itemNum == 0){
				if (lv.getVisibility()==View.VISIBLE) {
					lv.setVisibility(View.GONE);
					backView.addView(back);
					backView.setGravity(Gravity.CENTER);
					addOne.setVisibility(View.GONE);
				}
			}else{
				if (lv.getVisibility()==View.GONE) {
					lv.setVisibility(View.VISIBLE);
					backView.removeView(back);
					backView.setGravity(Gravity.NO_GRAVITY);
					addOne.setVisibility(View.VISIBLE);
				}
				mAdapter=new PatentAdapter(mActivity, patents);
				lv.setAdapter(mAdapter);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 添加专利 */
		case R.id.btn_add_one:
			Intent intent=new Intent(mActivity,AddPatentActivity.class);
			startActivityForResult(intent, OPEN_ACTIVITY_FINISH);
			break;
		case R.id.background_not_hint_button:
			Intent intent3=new Intent(mActivity,AddPatentActivity.class);
			startActivityForResult(intent3, OPEN_ACTIVITY_FINISH);
			break;
		/** 返回 */
		case R.id.iv_head_left:
			finish();
			break;
		/** 添加专利 */
		case R.id.iv_head_right:
			Intent intent2=new Intent(mActivity,AddPatentActivity.class);
			startActivityForResult(intent2, OPEN_ACTIVITY_FINISH);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case OPEN_ACTIVITY_FINISH:
			// Reloads after any return from AddPatentActivity, including a cancelled one.
			getDataFromServer();
			break;

		default:
			break;
		}
	}
}
