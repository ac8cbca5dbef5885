/*
 * Binds a phone number to the account in two steps: request an SMS code, then submit the number
 * with that code. The get-code button checks the number and POSTs it to sys/getRegValidCode; on
 * errno "0" it hides that button, shows the countdown button and starts TimeCount, which restores
 * the button when it ends. The save item in the header checks both fields and POSTs to
 * sys/bindMobile. On success an OK dialog handler resets the countdown views, broadcasts the
 * number to the app's own package and finishes. The timer is built in initData and cancelled in
 * onDestroy.
 */
package com.dravenex.kejigongshe.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.entity.GetValidCodeEntity;
import com.dravenex.kejigongshe.entity.RegistEntity;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.tools.VerificationUtils;
import com.dravenex.kejigongshe.ui.AlertDialogOk;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 
 * 类描述：绑定手机号界面
 */
public class BindingPhoneNumActivity extends BaseActivity implements View.OnClickListener {
	
	@ViewInject(parentId =R.id.hv_header,value = R.id.iv_head_left)
	private ImageView cancel;
	@ViewInject(parentId =R.id.hv_header,value = R.id.tv_head_right)
	private TextView tvSave;
	@ViewInject(R.id.show_phone_code)
	private Button show_phone_code;
	@ViewInject(R.id.get_phone_code)
	private Button get_phone_code;
	@ViewInject(R.id.phone_num)
	private EditText phone_num;
	@ViewInject(R.id.code)
	private EditText code;
	@ViewInject(R.id.clear_show)
	private TextView clear_show;
	/**
	 * Built in initData, so initData must run before a successful code request calls time.start().
	 */
	private TimeCount time;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_binding_phone_num);
		ViewUtils.inject(this);
		cancel.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		get_phone_code.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// 91000 ms with 1000 ms ticks: the first tick shows about 90 seconds, and onFinish brings
		// the get button back after about 91 seconds.
		time = new TimeCount(91000, 1000);// 初始化计时器
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_left:
			finish();
			break; 
		case R.id.tv_head_right:// 通过用户点击后，调用到这里
			if (isVerify(true)) {// 提交手机号和验证码进行绑定
				String mobile = phone_num.getText().toString();
				String validCode = code.getText().toString();
				savePhone(mobile,validCode);
			}
			break;
		case R.id.get_phone_code:
			// Passing false checks only the number, since no code exists yet.
			if (isVerify(false)) {// 从服务器获取验证码
				String  mobile = phone_num.getText().toString();
				getCode(mobile);
			}
			break;
		}
	}
	/**
	 * 验证编辑框信息
	 * @param is 是否同时校验验证码
	 * @return
	 */
	private boolean isVerify(boolean is) {
		// Only the first failing check shows a toast and returns false; e.g. a bad number with an
		// empty code reports only the number.
		if (!VerificationUtils.isMobileNO(phone_num.getText().toString())) {
			Toast.makeText(mActivity, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
		} else if(is && StringUtils.isEmpty(code.getText().toString())){
			Toast.makeText(mActivity, "请输入正确的验证码！", Toast.LENGTH_SHORT).show();
		}else {
			return true;
		}
		return false;
	}
	/**
	 * 获取一个手机号，并发送验证码
	 * @param mobile
	 */
	private void getCode(String mobile){
		loading.show();
		// Endpoint path resolved by ApiClient.getLoginUrl against appContext.
		String url = ApiClient.getLoginUrl(appContext, "sys/getRegValidCode");// 获取登录路径
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", mobile);
		loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(loading.isShowing()){
					loading.dismiss();
				}
				String result = responseInfo.result;
				GetValidCodeEntity getValid = appContext.getGson().fromJson(result, GetValidCodeEntity.class);
				// Comparing with "0".equals also copes with a null errno without throwing; any
				// other value shows the server's msg.
				if("0".equals(getValid.getErrno())){
					clear_show.setVisibility(View.VISIBLE);
					get_phone_code.setVisibility(View.GONE);
					show_phone_code.setVisibility(View.VISIBLE);
					// Starting the countdown while get_phone_code is hidden blocks a second
					// request until onFinish shows the button again.
					time.start();
				}else{
					Toast.makeText(mActivity, getValid.getMsg(),
					Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// On network failure the get button stays visible, so the user can retry at once.
				error.printStackTrace();
				if(loading.isShowing()){
					loading.dismiss();
				}
				Toast.makeText(mActivity, "获取验证码失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void savePhone(String mobile,String validCode){
		loading.show();
		String url = ApiClient.getLoginUrl(appContext, "sys/bindMobile");// 获取登录路径
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("validCode", validCode);
		loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(loading.isShowing()){
					loading.dismiss();
				}
				String result = responseInfo.result;
				RegistEntity getValid = appContext.getGson().fromJson(result, RegistEntity.class);
				if("0".equals(getValid.getErrno())){
					// The success path's cleanup and finish run only inside this dialog's OK
					// handler.
					AlertDialogOk alertDialog = new AlertDialogOk(mActivity, "绑定成功！");
					alertDialog.setClickListenerOk(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							clear_show.setVisibility(View.GONE);
							get_phone_code.setVisibility(View.VISIBLE);
							show_phone_code.setVisibility(View.GONE);
							// Cancelling stops later onTick/onFinish calls from touching views of
							// an activity that is about to finish.
							time.cancel();
							alertDialog.dismiss();
							// Broadcast goes out before finish so receivers get the new number
							// while this activity is still alive.
							broadcastBindingPhoneNum(mobile);
							mActivity.finish();
						}
					});
				}else{
					Toast toast = Toast.makeText(mActivity, getValid.getMsg(),
							Toast.LENGTH_LONG);
					// Server error for the bind request is shown centred, unlike the code-request
					// error.
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
				if(loading.isShowing()){
					loading.dismiss();
				}
				Toast.makeText(mActivity, "绑定失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	//绑定手机号成功后，发送广播通知绑定的手机号
	private void broadcastBindingPhoneNum(String phone){
		Intent intent = new Intent("com.dravenex.kjgs.binding_phone_num");
		intent.putExtra("phone", phone);
		// Restricting the broadcast to this package keeps other apps' receivers from getting the
		// phone number.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so no callback reaches the views after destroy.
		time.cancel();
		super.onDestroy();
	}
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Restores the pre-request layout: countdown hidden, get-code button shown.
		 */
		public void onFinish() {
			clear_show.setVisibility(View.GONE);
			get_phone_code.setVisibility(View.VISIBLE);
			show_phone_code.setVisibility(View.GONE);
			time.cancel();
		}

		public void onTick(long millisUntilFinished) {
			// Whole seconds left, rounded down; e.g. 45300 ms left shows "45秒可发送".
			show_phone_code.setText(millisUntilFinished / 1000 + "秒可发送");
 		}
	}
}
