/*
 * Collects one work-experience entry during registration, checks it, posts it as JSON and then
 * opens RegisterPaperActivity. initView inflates and injects the views and routes their clicks to
 * onClick. onClick opens a two-value time dialog, launches WorkExperienceEditActivity with request
 * code 6, saves, asks before leaving, or skips ahead without saving. The dialog callback and
 * onActivityResult store their values in strInTime, strQuitTime and content, which saveEducation
 * reads later, so those fields stay null until the user has chosen them. The header back icon and
 * the system back key both go through alertShow.
 */
package com.dravenex.kejigongshe.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.entity.UserExperienceEntity;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.SharedPreferencesUtils;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.HeadView;
import com.dravenex.kejigongshe.ui.MySelfInfoItemNoSkipView;
import com.dravenex.kejigongshe.ui.MySelfInfoItemView;
import com.dravenex.kejigongshe.ui.RegisterIndexHeadView;
import com.dravenex.kejigongshe.ui.widget.ChangeTime2TimeDialog;
import com.dravenex.kejigongshe.ui.widget.MyAlertDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class RegisterExperienceActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.hv_header)
	private HeadView headView;

	@ViewInject(R.id.miivo_company)
	private MySelfInfoItemNoSkipView company;

	@ViewInject(R.id.miivo_dept)
	private MySelfInfoItemNoSkipView dept;

	@ViewInject(R.id.miivo_position)
	private MySelfInfoItemNoSkipView position;

	@ViewInject(R.id.miiv_workTime)
	private MySelfInfoItemView workTime;

	@ViewInject(R.id.miiv_workExperience)
	private MySelfInfoItemView workExperience;
 
	@ViewInject(R.id.btn_next)
	private Button btnNext;

	private UserExperienceEntity intentExperience;
	
	/**
	 * Text returned by the editor under the "content" extra; it is sent back to the editor when it
	 * is reopened, so editing starts from the earlier text.
	 */
	String content;
	/**
	 * Start and end times from the time dialog; both stay null until a pair is picked, and
	 * saveEducation will not upload while either is empty.
	 */
	String strInTime;
	String strQuitTime;
	/**
	 * 注册页面头部布局
	 */
	private RegisterIndexHeadView indexHead;

	@Override
	protected void initView() {
		// The layout must be set before ViewUtils.inject, which resolves the @ViewInject ids
		// against it; injecting first would leave the fields null.
		setContentView(R.layout.activity_register_experience);
		ViewUtils.inject(this);

		indexHead = (RegisterIndexHeadView) findViewById(R.id.index_head);
		// Highlights the step indicator items with these ids to mark this step of registration.
		indexHead.selectState(R.id.tv_2, R.id.title_2, R.id.line3_left,
				R.id.line2_right);
		headView.iv_Head_Left.setOnClickListener(this);
		headView.text_Head_Right.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		workTime.setOnClickListener(this);
		workExperience.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.miiv_workTime:
			final ChangeTime2TimeDialog mYear2Dialog = new ChangeTime2TimeDialog(
					mActivity);
			// The listener is attached after show and runs only once the user confirms a pair:
			// picking A and B makes the row show "A-B", while the two halves are kept separately
			// for upload.
			mYear2Dialog.setDialogPosition(mActivity);
			mYear2Dialog.show();
			mYear2Dialog
					.setOnDBSelectKListener(new ChangeTime2TimeDialog.OnDBSelectKListener() {
						@Override
						public void onClick(String first, String second) {
							workTime.tvHint.setText(first+"-"+second);
							strInTime = first;
							strQuitTime = second;
						}
					});
			break;
		case R.id.miiv_workExperience:
			intent = new Intent(mActivity,
					WorkExperienceEditActivity.class);
			// On first open content is null, so no extra is sent and the editor starts blank;
			// request code 6 is the one onActivityResult matches.
			if (!StringUtils.isEmpty(content)) {
				intent.putExtra("content", content);
			}
			startActivityForResult(intent, 6);
			break;
		case R.id.btn_next:
			saveEducation();
			break;
		case R.id.iv_head_left:
			alertShow();
			break;
		case R.id.tv_head_right:
			intent = new Intent(mActivity, RegisterPaperActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Checks fields in order and returns at the first failure without uploading. Company is
	 * required and must pass verifyTextNum, department is optional but checked when filled,
	 * position is required with no length check, and both times must be set; the description may
	 * be empty.
	 */
	public void saveEducation() {
		UserExperienceEntity experienceEntity = new UserExperienceEntity();

		String strCompany = company.etHint
				.getText().toString();
		if (!StringUtils.isEmpty(strCompany)) {
			if (company.verifyTextNum(mActivity)) {

				experienceEntity.setCompany(strCompany);
			} else {
				return;
			}
		} else {
			Toast.makeText(mActivity, "单位不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		String strDept = dept.etHint
				.getText().toString();
		if (!StringUtils.isEmpty(strDept)) {
			if (dept.verifyTextNum(mActivity)) {
				experienceEntity.setDept(strDept);
			} else {
				return;
			}
		}

		String strPosition = position.etHint
				.getText().toString();
		if (!StringUtils.isEmpty(strPosition)) {
			experienceEntity.setPosition(strPosition);
		} else {
			Toast.makeText(mActivity, "职位不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		

		if (StringUtils.isEmpty(strInTime) || StringUtils.isEmpty(strQuitTime)) {
			Toast.makeText(mActivity, "在职时间必填", Toast.LENGTH_SHORT).show();
			return;
		}

		experienceEntity.setInTime(strInTime);
		experienceEntity.setQuitTime(strQuitTime);

		// Read from the displayed row text rather than the content field, so whatever the row
		// shows is sent, possibly an empty string.
		experienceEntity.setWorkExperience(workExperience.tvHint
				.getText().toString());
		// The exception can only come from building the UTF-8 body; here it is just printed and no
		// request is sent.
		try {
			uploadData(experienceEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the loading dialog and builds a map of the entity fields plus the userCode property of
	 * the application context. It serializes the map with the application Gson and posts it to
	 * sys/regUserExperience as a UTF-8 JSON body.
	 */
	public void uploadData(UserExperienceEntity experienceEntity)
			throws UnsupportedEncodingException {
		loading.show();
		String url = ApiClient.getLoginUrl(appContext,
				"sys/regUserExperience");
		RequestParams params = new RequestParams("UTF-8");
		Map<String, Object> userExperienceMap = new HashMap<String, Object>();
		userExperienceMap.put("userCode", appContext.getProperty("user.code"));
		userExperienceMap.put("company", experienceEntity.getCompany());
		userExperienceMap.put("dept", experienceEntity.getDept());
		userExperienceMap.put("position", experienceEntity.getPosition());
		userExperienceMap.put("inTime", experienceEntity.getInTime());
		userExperienceMap.put("quitTime", experienceEntity.getQuitTime());
		userExperienceMap.put("workExperience",
				experienceEntity.getWorkExperience());

		params.setContentType("application/json;charset=UTF-8");
		// 设置自定义map的json到http中
		params.setBodyEntity(new StringEntity(appContext
				.getGson().toJson(userExperienceMap), "UTF-8"));

		loadData(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The response is only logged; any response that reaches onSuccess moves
						// on to the paper step, whatever it contains.
						String result = responseInfo.result;
						LogUtils.i(result);
						if (loading.isShowing()) {
							loading.dismiss();
						}

						Intent intent = new Intent(mActivity,
								RegisterPaperActivity.class);
						startActivity(intent);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the form stays as it is and the library's message is shown in
						// a toast.
						if (loading.isShowing()) {
							loading.dismiss();
						}
						Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT)
								.show();
						error.printStackTrace();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 6:
			// resultCode is not checked; a null Intent, as when the editor closes without setting
			// a result, keeps the previous text.
			if (data == null) break;
			content = data.getStringExtra("content");
			workExperience.tvHint.setText(content);
			break;
		}
	}

	/**
	 * Sends a GET for the first page of at most 3 resume matches. It uses the name stored under
	 * "regName" in shared preferences, with an empty string if absent, and the entity's company;
	 * the result is only logged.
	 */
	public void showDig(UserExperienceEntity experienceEntity) {
		String url = ApiClient.getLoginUrl(appContext, "resume/resumeMatch");
		RequestParams params = new RequestParams("UTF-8");
		String s = (String) SharedPreferencesUtils.initSharedPreferences(
				mActivity).get("regName", "");
		params.addQueryStringParameter("name", s);
		params.addQueryStringParameter("company", experienceEntity.getCompany());
		params.addQueryStringParameter("pageNum", "1");
		params.addQueryStringParameter("pageSize", "3");
		loadData(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.i(result);
						if (loading.isShowing()) {
							loading.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT)
								.show();
						error.printStackTrace();
					}
				});
	}

	@Override
	public void onBackPressed() {
		alertShow();
	}

	/**
	 * Closes at once only when all five rows are blank after trimming. Text in any one row brings
	 * up a confirmation dialog whose positive button finishes the activity and whose negative
	 * button does nothing further, leaving the form as it was.
	 */
	private void alertShow() {
		if (company.etHint
				.getText().toString().trim().equals("")
				&& dept.etHint.getText().toString()
						.trim().equals("")
				&& position.etHint.getText().toString()
						.trim().equals("")
				&& workTime.tvHint.getText().toString()
						.trim().equals("")
				&& workExperience.tvHint.getText()
						.toString().trim().equals("")) {
			mActivity.finish();
		} else {
			MyAlertDialog dialog = new MyAlertDialog(mActivity).builder()
					.setMsg("您编辑的信息还没有保存，确认放弃编辑吗？")
					.setPositiveButton("放弃", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mActivity.finish();

						}
					})
					.setNegativeButton("继续编辑", new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});
			dialog.show();

		}
	}
}
