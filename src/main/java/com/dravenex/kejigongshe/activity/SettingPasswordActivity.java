/*
 * Lets a signed-in user change their password. The submit click first checks the three fields
 * locally. If they pass, it posts the old and new passwords as JSON to the "sys/modifyPwd"
 * endpoint. On an errno of "0", it stores the new password in shared preferences and clears the
 * fields; otherwise it shows the server's message.
 */
package com.dravenex.kejigongshe.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.entity.RegistEntity;
import com.dravenex.kejigongshe.entity.request.RegisterVO;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.tools.SharedPreferencesUtils;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;

/**
 * 设置新密码页面
 * 
 */
public class SettingPasswordActivity extends BaseActivity implements View.OnClickListener {

	// 返回键
	@ViewInject(parentId = R.id.hv_header, value = R.id.iv_head_left)
	private ImageView back;
	// 原密码登录密码
	@ViewInject(R.id.setting_yu_password)
	private EditText setting_yu_password;
	// 新密码
	@ViewInject(R.id.setting_new_password)
	private EditText setting_new_password;
	// 确认密码
	@ViewInject(R.id.setting_new_ok_password)
	private EditText setting_new_ok_password;
	// 提交密码按钮
	@ViewInject(R.id.setting_submit_password)
	private Button setting_submit_password;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_setting_password);
		ViewUtils.inject(this);

		back.setOnClickListener(this);// 点击Activity返回销毁
		setting_submit_password.setOnClickListener(this);// 提交新密码
	}

	/** 校验输入的原密码、新密码和确认密码 */
	private boolean isVerify() {
		// Checks run in order and stop at the first failure, which gets its own toast: empty old
		// password, empty new password, then a mismatch with the confirmation. All comparisons use
		// trimmed text.
		boolean isTure = false;
		if (StringUtils.isEmpty(setting_yu_password.getText().toString().trim())) {
			Toast.makeText(mActivity, "原密码不能为空！", Toast.LENGTH_LONG).show();
		} else if (StringUtils.isEmpty(setting_new_password.getText()
				.toString().trim())) {
			Toast.makeText(mActivity, "新密码不能为空！", Toast.LENGTH_LONG).show();
		}
		else if (!setting_new_password.getText().toString().trim().equals(setting_new_ok_password.getText()
				.toString().trim())) {
			Toast.makeText(mActivity, "确认密码和新密码不一致！", Toast.LENGTH_LONG).show();
		} else {
			isTure = true;
		}
		return isTure;
	}

	/** 提交修改密码 */
	private void setNewPwd() throws Exception {
		loading.show();
		String url = ApiClient.getLoginUrl(appContext, "sys/modifyPwd");
		// Taken from the confirmation field, which isVerify has already shown to equal the new
		// password. It is final so the success callback can store it.
		final String newStr=setting_new_ok_password.getText().toString().trim();
		// 把要传输的对象转为字符串
		RegisterVO registerVO = new RegisterVO();
		registerVO.setOldPassword(setting_yu_password.getText().toString()
				.trim());
		registerVO.setNewPassword(newStr);
		RequestParams params = new RequestParams("UTF-8");
		params.setContentType("application/json;charset=UTF-8");
		params.setBodyEntity(new StringEntity(appContext.getGson().toJson(registerVO),
				"UTF-8"));
		loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (loading.isShowing()) {
					loading.dismiss();
				}
				String result = responseInfo.result;
				RegistEntity getValid = appContext.getGson().fromJson(result,
						RegistEntity.class);
				if("0".equals(getValid.getErrno())){
					// Updates the "password" entry that SettingActivity's logout removes, so the
					// saved credentials match the server after a change.
					SharedPreferencesUtils.initSharedPreferences(mActivity).put("password", newStr);
					setting_yu_password.setText("");
					setting_new_ok_password.setText("");
					setting_new_password.setText("");
					Toast.makeText(mActivity, "新密码设置成功", Toast.LENGTH_LONG).show();
				}else{
					// Any errno other than "0" counts as a rejection and shows the server's msg
					// text.
					Toast.makeText(mActivity, getValid.getMsg(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (loading.isShowing()) {
					loading.dismiss();
				}
				error.printStackTrace();
				Toast.makeText(mActivity, "新密码设置失败，请检查网络后重试", Toast.LENGTH_LONG).show();
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_submit_password:
			if (isVerify()) {
				// setNewPwd declares Exception, since building the StringEntity can throw. A
				// failure here is only logged, and no request is sent.
				try {
					setNewPwd(); 
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			break; 
		case R.id.iv_head_left:
			finish();
			break; 
		default:
			break;
		}
	}
 
}
