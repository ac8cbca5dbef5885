/*
 * Lets the user pick up to five project classifications from two pools, industry and discipline,
 * shown in a list under a radio group; the picks appear as chips in a flow layout above. initData
 * either fetches every classification from the server and parseData splits it into the pools by
 * parent code, or takes the pools and picks from the launching intent. Tapping a row moves the
 * item from its pool into seleclassifyList and adds a chip; tapping a chip moves it back. Save and
 * back both finish with RESULT_OK and all three lists, so the caller can reopen the screen later
 * with requested set to false. The adapter holds whichever pool list object is shown, so pools are
 * changed in place and then notifyDataSetChanged is called.
 */
package com.dravenex.kejigongshe.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.adapter.ClassifyEditAdapter;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.entity.ClassifyData;
import com.dravenex.kejigongshe.entity.ProjectClassify;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.NetworkUtils;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.BGAFlowLayout;
import com.dravenex.kejigongshe.ui.DeleteSelfTextView;
import com.dravenex.kejigongshe.ui.HeadView;
import com.dravenex.kejigongshe.ui.widget.MyAlertDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 标签编辑
 *
 **/
public class ClassifyEditActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener{
 
	private BGAFlowLayout userClassifys;
	private ImageView back;
	
	
	/**
	 * When non-empty, the intent carries earlier picks that parseData must reconcile with the
	 * server pools.
	 */
	private String code;
	/**
	 * Read with a default of true; true means the pools come from the server, false means the
	 * pools come from the intent.
	 */
	private Boolean requested;
	private TextView tvSave;
	/**
	 * Current picks, at most five as enforced by the click handlers; replaced by the intent's list
	 * in initData when one is supplied.
	 */
	private List<ProjectClassify> seleclassifyList = new ArrayList<>();
	private List<ProjectClassify> classifyList;
	private ClassifyData classifyData;
	private RadioGroup classifys_button_group;
	private RadioButton btnIndustry;
	private RadioButton btnDiscipline;
	private ListView fl_other_classifys_listview;
	private ClassifyEditAdapter classifyEditAdapter;
	/**
	 * The pools are mutated rather than reassigned after binding, because the adapter keeps a
	 * reference to the list object itself.
	 */
	private List<ProjectClassify> industryList = new ArrayList<ProjectClassify>();			// 产业领域
	private List<ProjectClassify> disciplineList = new ArrayList<ProjectClassify>();		// 专业领域
	/**
	 * Set once in initData from the radio state at that moment.
	 */
	private String parentCode;

	@Override
	 protected void initView() {
		setContentView(R.layout.activity_classify_edit);
		userClassifys = (BGAFlowLayout) findViewById(R.id.fl_user_classifys);
		fl_other_classifys_listview = (ListView) findViewById(R.id.fl_other_classifys_listview);
		back = ((HeadView)findViewById(R.id.hv_header)).iv_Head_Left;
		tvSave = ((HeadView)findViewById(R.id.hv_header)).text_Head_Right;
		classifys_button_group = (RadioGroup) findViewById(R.id.classifys_button_group);
		btnIndustry = (RadioButton) findViewById(R.id.btn_industry);
		btnDiscipline = (RadioButton) findViewById(R.id.btn_discipline);
		back.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		btnIndustry.setOnClickListener(this);
		btnDiscipline.setOnClickListener(this);
		classifys_button_group.setOnCheckedChangeListener(this);
		
		/**
		 * listview点击item将条目去掉加入到上面标签集中
		 */
		fl_other_classifys_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes whichever pool is currently displayed; the tab button
				// clicks rebind the adapter to that same pool, so the checked radio button tells
				// which list to read.
				ProjectClassify proClassify;
				if(btnDiscipline.isChecked()){
					proClassify = disciplineList.get(position);
				}else{
					proClassify = industryList.get(position);
				}

				// With four picks the item is moved and the count becomes five; a fifth tap leaves
				// the pool untouched and only shows the toast.
				if(seleclassifyList.size()<5){
					if(btnDiscipline.isChecked()){
						disciplineList.remove(position);
					}else{
						industryList.remove(position);
					}
					final DeleteSelfTextView dt = new DeleteSelfTextView(mActivity);
					// The parent code in the tag is what later decides which pool the item returns
					// to.
					dt.setTag(proClassify.getClassifyParentCode());
					dt.setTab(proClassify.getClassifyName());
					// The delete icon is hidden, so the whole chip acts as the remove button.
					dt.ivDelete.setVisibility(View.GONE);
					final ProjectClassify classify=proClassify;
					dt.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							userClassifys.removeView(dt);
							// The loop breaks right after removing, so it never continues
							// iterating a list it has just changed.
							for(ProjectClassify s:seleclassifyList){
								if(s.getClassifyCode().equals(classify.getClassifyCode())){
									seleclassifyList.remove(classify);
									break;
								}
							}
							// Items with the industry parent code go back to industryList and
							// every other item goes to disciplineList, then the visible list is
							// refreshed.
							if(classify.getClassifyParentCode().equals("144730255109202374")){
								industryList.add(classify);
							}else{  
								disciplineList.add(classify);
							}
							
							classifyEditAdapter.notifyDataSetChanged();
						}
					});
					seleclassifyList.add(proClassify);
					userClassifys.addView(dt);
				}else{
					Toast.makeText(mActivity, "最多只能添加5个领域", Toast.LENGTH_SHORT).show();
				}
				classifyEditAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void initData() {
		// 产业领域与专业领域的父级分类编码
		if(btnIndustry.isChecked()){
			parentCode = "144730255109202374";
		}else {
			parentCode = "144730252617402373";
		}
		Intent intent = getIntent();
		requested = intent.getBooleanExtra("requested",true);
		code = intent.getStringExtra("code");
		if(requested){
			if(!StringUtils.isEmpty(code)){
				// Earlier picks are only taken when code is set; otherwise the empty list from the
				// field initializer is kept.
				seleclassifyList = (List<ProjectClassify>) intent.getSerializableExtra("seleclassifyList");
			}
			// The request is asynchronous; its result fills the pool lists after the adapter below
			// has been bound to industryList.
			getDataFromServer();
		}else{
			industryList = (List<ProjectClassify>) intent.getSerializableExtra("industryList");
			disciplineList = (List<ProjectClassify>) intent.getSerializableExtra("disciplineList");
			seleclassifyList = (List<ProjectClassify>) intent.getSerializableExtra("seleclassifyList");
			// In this path nothing is fetched, so the chips for the passed-in picks are drawn here
			// instead of in parseData.
			printUserSelectClassify();
		}
		// The industry pool is shown first, matching the default parentCode choice above.
		classifyEditAdapter = new ClassifyEditAdapter(mActivity, industryList);
		fl_other_classifys_listview.setAdapter(classifyEditAdapter);
		classifyEditAdapter.notifyDataSetChanged();
	}
	/**
	 * 从服务器获取领域分类
	 */
	private void getDataFromServer() {
		if (NetworkUtils.isNetworkConnected(mActivity)) {
			String url;
			// If no URL is returned, nothing is sent and no loading dialog appears.
			url = ApiClient.getLoginUrl(AppContext.getApplication(),"/project/classify/listByParent");
			if (url != null) {
				LogUtils.i(url);
				loading.show();
				AppContext.getApplication()
				.getHttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						parseData(result);
						if(loading.isShowing()){
							loading.dismiss();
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
		} else {
			Toast.makeText(mActivity, "请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Deserialises the server reply and sorts each item into a pool by parent code; items whose
	 * parent is neither code are left out of both pools.
	 */
	protected void parseData(String result) {
		LogUtils.i("result:"+result);
		classifyData = AppContext.getApplication().getGson().fromJson(result, ClassifyData.class);
		if(classifyData!=null){
			classifyList = classifyData.getClassifyList();
		}
		if(classifyList!=null){
			for (ProjectClassify proClassify : classifyList) {	
				//把产业领域和专业领域区别开来
				if(proClassify.getClassifyParentCode().equals("144730255109202374")){
					industryList.add(proClassify);
				}
				if(proClassify.getClassifyParentCode().equals("144730252617402373")){
					disciplineList.add(proClassify);
				}
			}
		}
		// Draws chips for the picks before the reconciliation below, so chips appear even when
		// code is empty.
		printUserSelectClassify();

		if(!StringUtils.isEmpty(code) && classifyList!=null){
			// Picks passed in are matched to server items by classify code and given the server's
			// parent code; for example, a pick whose server entry has the industry parent code
			// gets that code and is then removed from industryList.
			for(ProjectClassify pr:seleclassifyList){
				for(ProjectClassify all:classifyList){
					if(pr.getClassifyCode().equals(all.getClassifyCode())){
						pr.setClassifyParentCode(all.getClassifyParentCode());
						break;
					}
				}
			}
			// Removing picks from their pools keeps one item from being listed and selected at the
			// same time; each inner loop stops right after its removal.
			for(ProjectClassify pr:seleclassifyList){
				if("144730255109202374".equals(pr.getClassifyParentCode())){
					for(ProjectClassify in:industryList){
						if(pr.getClassifyCode().equals(in.getClassifyCode())){
							industryList.remove(in);
							break;
						}
					}
				}else if("144730252617402373".equals(pr.getClassifyParentCode())){
					for(ProjectClassify di:disciplineList){
						if(pr.getClassifyCode().equals(di.getClassifyCode())){
							disciplineList.remove(di);
							break;
						}
					}
				}
			}
		}
		classifyEditAdapter.notifyDataSetChanged();
	}

	/** 
	 * 监听过得按钮
	 *
	 **/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_industry:
			// The pool may be null when it came from the intent; then the current adapter is kept.
			if(industryList!=null){
				classifyEditAdapter = new ClassifyEditAdapter(mActivity, industryList);
				fl_other_classifys_listview.setAdapter(classifyEditAdapter);
				classifyEditAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn_discipline:
			if(disciplineList!=null){
				classifyEditAdapter = new ClassifyEditAdapter(mActivity, disciplineList);
				fl_other_classifys_listview.setAdapter(classifyEditAdapter);
				classifyEditAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.iv_head_left:
			// The header back icon follows the same discard path as the system back key.
			clearSeleclassifyList();
			break;
		case R.id.tv_head_right:
			// Saving with no picks shows a message and keeps the screen open.
			if(seleclassifyList == null || seleclassifyList.size() <= 0){
				Toast.makeText(mActivity, "您还没有选择领域！", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("seleclassifyList", (Serializable)seleclassifyList);
			intent.putExtra("industryList",(Serializable)industryList);
			intent.putExtra("disciplineList",(Serializable)disciplineList);
			setResult(RESULT_OK,intent);
			finish();
			break;
		}
	}
	/**
	 * 打印用户现在已经选了的标签
	 */
	private void printUserSelectClassify(){
		/**已选的的标签展现在标签集中***/
		if (seleclassifyList != null) {
			// Each chip's listener captures its own item and chip view through the final loop
			// variables.
			for (final ProjectClassify proClassify : seleclassifyList) {
				final DeleteSelfTextView dt = new DeleteSelfTextView(mActivity);
				dt.setTag(proClassify.getClassifyParentCode());
				dt.setTab(proClassify.getClassifyName());
				dt.ivDelete.setVisibility(View.GONE);
				dt.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Removing the chip and the pick, then adding the item back to its pool,
						// reverses a selection; the industry parent code decides the pool and any
						// other code means disciplineList.
						userClassifys.removeView(dt);
						for(ProjectClassify s:seleclassifyList){
							if(s.getClassifyCode().equals(proClassify.getClassifyCode())){
								seleclassifyList.remove(proClassify);
								break;
							}
						}
						TextView tvClassify = new TextView(mActivity);
						tvClassify.setBackgroundResource(R.drawable.tab_circular_border_layout_style);
						tvClassify.setText(proClassify.getClassifyName());
						String dtParentCode = (String) dt.getTag();
						if(parentCode.equals(dtParentCode)){
						}
						if(proClassify.getClassifyParentCode().equals("144730255109202374")){
							industryList.add(proClassify);
							if(!StringUtils.isEmpty(code)){
							}
						}else{
							disciplineList.add(proClassify);
							if(!StringUtils.isEmpty(code)){
							}
						}
						classifyEditAdapter.notifyDataSetChanged();
					}
				});
				userClassifys.addView(dt);
			}	
		}
	}
	
	/**
	 *打印标签
	 */
	private void showClassify_(final List<ProjectClassify> list){
		if(list == industryList){
			
		}
		// Builds one clickable label per item in the given list; a click moves the item into the
		// picks while fewer than five are selected.
		for (final ProjectClassify proClassify : list) {
			TextView tvClassify = new TextView(mActivity);
			tvClassify.setBackgroundResource(R.drawable.tab_circular_border_layout_style);
			tvClassify.setText(proClassify.getClassifyName());
			tvClassify.setClickable(true);

			tvClassify.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if(seleclassifyList.size()<5){
						list.remove(proClassify);
						final DeleteSelfTextView dt = new DeleteSelfTextView(mActivity);
						dt.setTag(proClassify.getClassifyParentCode());
						dt.setTab(proClassify.getClassifyName());
						// Here only the chip's delete icon returns the item to its pool, unlike
						// the chips built elsewhere, where the whole chip does.
						dt.ivDelete.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								userClassifys.removeView(dt);
								for(ProjectClassify s:seleclassifyList){
									if(s.getClassifyCode().equals(proClassify.getClassifyCode())){
										seleclassifyList.remove(proClassify);
										break;
									}
								}
								String dtParentCode = (String) dt.getTag();
								if(parentCode.equals(dtParentCode)){
									LogUtils.e("我回来了。。。。。。");
								}
								if(proClassify.getClassifyParentCode().equals("144730255109202374")){
									industryList.add(proClassify);
								}else{
									disciplineList.add(proClassify);
								}		
							}
						});
						seleclassifyList.add(proClassify);
						userClassifys.addView(dt);
					}else{
						Toast.makeText(mActivity, "最多只能添加5个领域", Toast.LENGTH_SHORT).show();
					}

				}
			});

		}
		classifyEditAdapter.notifyDataSetChanged();
	}
	@Override 
	public void onBackPressed() {

		// super is not called, so the key only closes the screen through clearSeleclassifyList.
		clearSeleclassifyList();
	}

	/**
	 * Ends the screen with RESULT_OK; when picks exist, the user must first confirm discarding
	 * them.
	 */
	private void clearSeleclassifyList() {
		if(seleclassifyList == null){
			seleclassifyList = new ArrayList<>();
		}
		if(seleclassifyList.size() > 0){
			 new MyAlertDialog(mActivity).builder().setMsg("您确定要放弃保存吗？").setPositiveButton("放弃", new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each pick goes back to the pool matching its parent code, creating a pool if
					// it is null; a pick with neither code goes to no pool.
					for(ProjectClassify pr:seleclassifyList){
						if("144730255109202374".equals(pr.getClassifyParentCode())){
							if(industryList == null){
								industryList = new ArrayList<>();
							}
							industryList.add(pr);
						}else if("144730252617402373".equals(pr.getClassifyParentCode())){
							if(disciplineList == null){
								disciplineList = new ArrayList<>();
							}
							disciplineList.add(pr);
						}
					}
					// The caller receives an empty pick list together with the restored pools.
					seleclassifyList.clear();
					Intent intent = new Intent();
					intent.putExtra("seleclassifyList", (Serializable)seleclassifyList);
					intent.putExtra("industryList",(Serializable)industryList);
					intent.putExtra("disciplineList",(Serializable)disciplineList);
					setResult(RESULT_OK,intent);
					finish();
				}
			}).setNegativeButton("继续", new OnClickListener() {
				// Dismissing the dialog leaves the picks and the screen as they are.
				@Override
				public void onClick(View v) {

				}
			}).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("seleclassifyList", (Serializable)seleclassifyList);
			intent.putExtra("industryList",(Serializable)industryList);
			intent.putExtra("disciplineList",(Serializable)disciplineList);
			setResult(RESULT_OK,intent);
			finish();
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only swaps the text colours of the two tabs; switching the list itself happens in
		// onClick.
		if(checkedId == btnDiscipline.getId()){
			btnDiscipline.setTextColor(getResources().getColor(R.color.white));
			btnIndustry.setTextColor(getResources().getColor(R.color.other_bule));
		}else if(checkedId == btnIndustry.getId()){
			btnDiscipline.setTextColor(getResources().getColor(R.color.other_bule));
			btnIndustry.setTextColor(getResources().getColor(R.color.white));
		}
	}
}
