/*
 * Edits one user award, or creates one when the "award" extra is absent. init reads the extra, and
 * initView injects the views and wires the clicks; when editing, initView also shows delete and
 * calls initIntentData, which fills the fields and records their starting values. saveAward checks
 * the form in a fixed order, joins the tags and hands off to uploadData, which posts JSON to
 * sys/userAwardSave. deleteAward posts the code to sys/userAwardDel. alertShow compares the form
 * with the starting values to decide whether leaving needs a confirmation.
 */
package com.dravenex.kejigongshe.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.entity.UserAwardEntity;
import com.dravenex.kejigongshe.entity.base.MessagesEntity;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.BGAFlowLayout;
import com.dravenex.kejigongshe.ui.DeleteSelfTextView;
import com.dravenex.kejigongshe.ui.MySelfInfoItemNoSkipView;
import com.dravenex.kejigongshe.ui.MySelfInfoItemView;
import com.dravenex.kejigongshe.ui.widget.ChangeYearDialog;
import com.dravenex.kejigongshe.ui.widget.MyAlertDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

/**
 * 添加奖项
 * 
 */
public class AddAwardActivity extends BaseActivity implements OnClickListener {
	@ViewInject(parentId = R.id.hv_header, value = R.id.tv_head_left)
	private TextView cancel;// 返回

	@ViewInject(value = R.id.miivo_awardName)
	private MySelfInfoItemNoSkipView awardName;// 奖项名称

	@ViewInject(value = R.id.miivo_degree)
	private MySelfInfoItemNoSkipView degree;// 奖项等级

	@ViewInject(value = R.id.miivo_project)
	private MySelfInfoItemNoSkipView project;// 获奖项目

	@ViewInject(value = R.id.miivo_awardOrder)
	private MySelfInfoItemNoSkipView awardOrder;// 获奖排名

	@ViewInject(value = R.id.miiv_awardDate)
	private MySelfInfoItemView awardDate;// 获奖时间

	@ViewInject(value = R.id.miivo_awardOrg)
	private MySelfInfoItemNoSkipView awardOrg;// 获奖机构
	@ViewInject(value = R.id.btn_save)
	private Button btnSave;
	@ViewInject(parentId = R.id.hv_header, value = R.id.tv_head_right)
	private TextView tvSave;
	@ViewInject(R.id.et_content)
	private EditText etTab;
	@ViewInject(R.id.fl_tabs)
	private BGAFlowLayout tabsContainer;
	@ViewInject(value = R.id.tv_line)
	private TextView tvLine;
	@ViewInject(value = R.id.btn_delete)
	private Button btnDelete;
	@ViewInject(R.id.btn_ok)
	private Button btnOK;
	/**
	 * Holds the tags in the order they were added, one entry per DeleteSelfTextView in
	 * tabsContainer. Duplicate tags are allowed.
	 */
	private List<String> allTab = new ArrayList<String>();// 存放领域
	private UserAwardEntity intentAward;
	String content;
	/**
	 * These start empty for a new award, so alertShow compares the form against empty strings.
	 * initIntentData overwrites them when editing.
	 */
	private String awardNameStr = ""; 
	private String degreeStr = ""; 
	private String projectStr = ""; 
	private String awardOrderStr = "" ;
	private String awardOrgStr = "" ;
	/**
	 * Number of tags at load time, 0 for a new award. alertShow compares only this count, not the
	 * tag texts.
	 */
	private int allTabStr = 0;
	/**
	 * Set when a year is picked, because alertShow does not compare the date text.
	 */
	private boolean isUpdate = false;

	@Override
	protected void init() {
		intentAward = (UserAwardEntity) getIntent().getSerializableExtra(
				"award");
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_add_award);
		ViewUtils.inject(this);
		cancel.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		awardDate.setOnClickListener(this);
		// initView relies on init having already read the extra; a non-null value means edit mode.
		if (null != intentAward) {
			btnDelete.setVisibility(View.VISIBLE);
			tvLine.setVisibility(View.VISIBLE);
			initIntentData(intentAward);
		}
	}

	private void initIntentData(UserAwardEntity award) {
		awardName.etHint.setText(award.getAwardName());
		degree.etHint.setText(award.getDegree());
		project.etHint.setText(award.getProject());
		awardOrder.etHint.setText(award.getAwardOrder());
		awardDate.tvHint.setText(award.getAwardDate());
		awardOrg.etHint.setText(award.getAwardOrg());
		// A stored value such as "A,B" becomes two tags. Each tag goes through newDelSlefText, so
		// a part longer than 10 characters is rejected with a toast and is not shown.
		String strFiled = award.getField();
		if (!StringUtils.isEmpty(strFiled)) {
			String[] fileds = strFiled.split(",");
			for (String filed : fileds) {
				newDelSlefText(filed);
			}
		}
		// Recorded after the tags are created, so allTabStr counts only the tags that were
		// accepted.
		awardNameStr = award.getAwardName();
		degreeStr = award.getDegree();
		projectStr = award.getProject();
		// A missing rank becomes "" because an empty EditText yields "", which keeps the unchanged
		// check in alertShow true.
		awardOrderStr = award.getAwardOrder() == null ? "" : award.getAwardOrder();
		awardOrgStr = award.getAwardOrg() ;
		allTabStr = allTab.size();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_head_left:
			alertShow();
			break;
		case R.id.miiv_awardDate:
			final ChangeYearDialog mChangeYearDialog = new ChangeYearDialog(AddAwardActivity.this);
			mChangeYearDialog.setDialogPosition(mActivity);
			mChangeYearDialog.show();
			// Picking a year writes it into the date field and marks the form as changed.
			mChangeYearDialog.setOnYearSelectKListener(new ChangeYearDialog.OnYearSelectKListener() {
				
				@Override
				public void onClick(String first){
					awardDate.tvHint.setText(first);
					isUpdate = true;
					
				}
			});
			break;
		case R.id.btn_ok:
			// Input is trimmed, so a tag made only of spaces reaches newDelSlefText as empty and
			// is refused.
			String tab = etTab.getText().toString().trim();
			newDelSlefText(tab);
			break;
		case R.id.tv_head_right:
			saveAward();
			break;
		case R.id.btn_save:
			saveAward();
			break;
		case R.id.btn_delete:
			// Deletion runs only after confirmation; the negative button just closes the dialog.
			new MyAlertDialog(mActivity).builder().setMsg("确定删除此奖项？")
					.setPositiveButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteAward();
						}
					}).setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 删除奖项
	 */
	private void deleteAward() {
		// intentAward is non-null here, because the delete button is made visible only in edit
		// mode.
		loading.show();
		String url = ApiClient.getLoginUrl(appContext,
				"sys/userAwardDel");
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addBodyParameter("code", intentAward.getCode());
		loadData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
				url, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 服务端返回数据
						String result = responseInfo.result;
						if (loading.isShowing()) {
							loading.dismiss();
						}
						// Any response that reaches onSuccess finishes with RESULT_OK; the body is
						// not checked.
						mActivity.setResult(Activity.RESULT_OK);
						mActivity.finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {// 加载数据失败：（1）网络断开；（2）Url错误；（3）...
																			// 隐藏loading
						if (loading.isShowing()) {
							loading.dismiss();
						}
						Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT)
								.show();
						error.printStackTrace();
					}
				});

	}

	/**
	 * 保存奖项
	 */
	public void saveAward() {
		// The fields are checked in order: name, degree, project, rank, organisation, date. The
		// first failure shows a toast or fails verifyTextNum and ends the save, so nothing is
		// sent.
		UserAwardEntity awardEntity = new UserAwardEntity();
		String strAwardName = awardName.etHint.getText().toString();
		if (!StringUtils.isEmpty(strAwardName)) {
			if (!awardName.verifyTextNum(mActivity)) {
				return;
			}
			awardEntity.setAwardName(strAwardName);
		} else {
			Toast.makeText(mActivity, "奖项名称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		String strDegree = degree.etHint.getText().toString();
		if (!StringUtils.isEmpty(strDegree)) {
			if (!degree.verifyTextNum(mActivity)) {
				return;
			}
			awardEntity.setDegree(strDegree);
		} else {
			Toast.makeText(mActivity, "奖项等级不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		String strProject = project.etHint.getText().toString();
		if (!StringUtils.isEmpty(strProject)) {
			if (!project.verifyTextNum(mActivity)) {
				return;
			}
			awardEntity.setProject(strProject);
		} else {
			Toast.makeText(mActivity, "获奖项目不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		// 获奖排名可以为空
		String strAwardOrder = awardOrder.etHint.getText().toString();
		// An empty rank leaves awardOrder unset on the entity.
		if (!StringUtils.isEmpty(strAwardOrder)) {
			if (!awardOrder.verifyTextNum(mActivity)) {
				return;
			}
			awardEntity.setAwardOrder(strAwardOrder);
		}

		String strAwardOrg = awardOrg.etHint.getText().toString();
		if (!StringUtils.isEmpty(strAwardOrg)) {
			if (!awardOrg.verifyTextNum(mActivity)) {
				return;
			}
			awardEntity.setAwardOrg(strAwardOrg);
		} else {
			Toast.makeText(mActivity, "授予机构不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		String strAwardDate = awardDate.tvHint.getText().toString();
		if (!StringUtils.isEmpty(strAwardDate)) {
			awardEntity.setAwardDate(strAwardDate);
		} else {
			Toast.makeText(mActivity, "获奖时间不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Each tag gets a trailing comma and the last comma is cut off, e.g. ["A","B"] becomes
		// "A,B," and then "A,B". With no tags, field stays unset.
		if (allTab.size() > 0) {
			StringBuffer sbField = new StringBuffer();
			for (String str : allTab) {
				sbField.append(str + ",");
			}
			String substring = sbField.substring(0, sbField.length() - 1);
			awardEntity.setField(substring);
		}
		// The exception can come from StringEntity in uploadData. It is only printed, so the save
		// silently does nothing.
		try {
			uploadData(awardEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace(); 
		}
	}

	public void uploadData(UserAwardEntity awardEntity) throws UnsupportedEncodingException {
		loading.show();
		String url = ApiClient.getLoginUrl(appContext,
				"sys/userAwardSave");
		RequestParams params = new RequestParams(HTTP.UTF_8);
		Map<String, Object> map = new HashMap<String, Object>();
		// The code key is added only in edit mode; a new award is sent without it.
		if (null != intentAward) {
			map.put("code", intentAward.getCode());
		}
		map.put("userCode", appContext.getProperty("user.code"));
		map.put("awardName", awardEntity.getAwardName());
		map.put("degree", awardEntity.getDegree());
		map.put("project", awardEntity.getProject());
		map.put("awardOrder", awardEntity.getAwardOrder());
		map.put("awardDate", awardEntity.getAwardDate());
		map.put("awardOrg", awardEntity.getAwardOrg());
		map.put("field", awardEntity.getField());

		// The map is serialized with the app's Gson and sent as a UTF-8 JSON body rather than as
		// form parameters.
		params.setContentType("application/json;charset=UTF-8");
		String jsonObject = appContext.getGson().toJson(map);
		StringEntity jsonStringEntity = new StringEntity(jsonObject, HTTP.UTF_8);
		params.setBodyEntity(jsonStringEntity);
		loadData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
				url, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 服务端返回数据
						String result = responseInfo.result;
						// The activity finishes only when the parsed message reports success.
						// Otherwise the toast shows the server message, or the raw body when
						// parsing gave null.
						MessagesEntity saveData = appContext.getGson().fromJson(result, MessagesEntity.class);
						if (loading.isShowing()) {
							loading.dismiss();
						}
						if (saveData != null && saveData.isSuccess()) {
							mActivity.setResult(Activity.RESULT_OK);
							mActivity.finish();
						} else {
							Toast.makeText(mActivity, saveData != null ? saveData.getMsg() : result, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {// 加载数据失败：（1）网络断开；（2）Url错误；（3）...
																			// 隐藏loading
						if (loading.isShowing()) {
							loading.dismiss();
						}
						Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT)
								.show();
						error.printStackTrace();
					}
				});
	}

	/**
	 * 设置领域
	 * 
	 * @param tab
	 */
	public void newDelSlefText(final String tab) {
		if (!StringUtils.isEmpty(tab)) {
			// Tags longer than 10 characters are refused, e.g. an 11-character tag; 10 characters
			// is accepted.
			if (tab.length() > 10) {
				Toast.makeText(mActivity, "不能超过10字符", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Padding is added for the tags and reset to 0 when the last tag is removed below.
			tabsContainer.setPadding(15, 15, 15, 15);
			final DeleteSelfTextView dt = new DeleteSelfTextView(mActivity);
			dt.setTextColor(getResources().getColor(R.color.white));
			dt.setBackground(R.drawable.tab_circular_border_blue_layout_style);
			dt.setTab(tab);
			dt.ivDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tabsContainer.removeView(dt);
					// remove(tab) drops the first equal string. With duplicate tags that entry may
					// belong to another view, but the count still matches the views.
					allTab.remove(tab);
					if (allTab.size() == 0) {
						tabsContainer.setPadding(0, 0, 0, 0);
					}
				}
			});
			tabsContainer.addView(dt);
			allTab.add(tab);
			// The input is cleared only after a tag is accepted, so refused text stays for
			// correction.
			etTab.setText("");
		} else {
			Toast.makeText(mActivity, "请输入领域！", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The system back key goes through the same unsaved-changes check as the header's left
		// button.
		alertShow();
	}

	private void alertShow() {
		// The form counts as unchanged when the tag count and the five trimmed texts match the
		// starting values and no year was picked. For example, adding one tag and then deleting it
		// counts as unchanged.
		if(allTabStr==allTab.size() 
			&& 	!isUpdate
			&& 	awardName.etHint.getText().toString().trim().equals(awardNameStr)
			&& 	degree.etHint.getText().toString().trim().equals(degreeStr)
			&& 	project.etHint.getText().toString().trim().equals(projectStr) 
			&& 	awardOrder.etHint.getText().toString().trim().equals(awardOrderStr)
			&& 	awardOrg.etHint.getText().toString().trim().equals(awardOrgStr)){
			// Both the direct exit and the discard exit return RESULT_OK, the same result as a
			// successful save.
			Intent intent = new Intent();
			mActivity.setResult(Activity.RESULT_OK, intent);
			mActivity.finish();
		}else {
			new MyAlertDialog(mActivity).builder()
					.setMsg("您编辑的信息还没有保存，确认放弃编辑吗？")
					.setPositiveButton("放弃", new OnClickListener() {
	
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							mActivity.setResult(Activity.RESULT_OK, intent);
							mActivity.finish();
						}
					}).setNegativeButton("继续编辑", new OnClickListener() {
	
						@Override
						public void onClick(View v) {
						}
					}).show();
		}
	}
}
