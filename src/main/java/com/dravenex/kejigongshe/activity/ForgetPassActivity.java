/*
 * Resets a forgotten password by phone number in two requests: one asks for an SMS verification
 * code, the other submits the code with the new password. The code button checks the number and
 * calls getValidCode; on success the handler keeps the returned sessionId and starts a TimeCount
 * that locks the button for up to 90 seconds. The submit button checks the fields and calls
 * verificationCode with that sessionId, and a successful reply closes the screen. Both requests
 * run on worker threads and report to one handler, which tells them apart by what 1 for the reset
 * and 2 for the code.
 */
package com.dravenex.kejigongshe.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.entity.ValidCodeEntity;
import com.dravenex.kejigongshe.entity.base.MessagesEntity;
import com.dravenex.kejigongshe.tools.VerificationUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * @Description: 忘记密码
 */
public class ForgetPassActivity extends BaseActivity implements OnClickListener {
	@ViewInject(parentId = R.id.hv_header,value = R.id.iv_head_left)
	private ImageView ivBack;
	@ViewInject(R.id.find_btn)
	private Button find_btn;
	@ViewInject(R.id.find_code)
	private EditText find_code;
	@ViewInject(R.id.find_code_btn)
	private Button find_code_btn;
	@ViewInject(R.id.find_phone)
	private EditText find_phone;
	@ViewInject(R.id.find_pass)
	private EditText find_pass;
	@ViewInject(R.id.find_pass_two)
	private EditText find_pass_two;
	@ViewInject(R.id.forget_pass_text)
	private TextView forget_pass_text;
	private TimeCount time;

	/**
	 * Filled from the code request's reply and passed along with the reset request.
	 */
	private String sessionId = "";
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_forget_pass);
		ViewUtils.inject(mActivity);
		appContext = (AppContext) getApplication();
		// With these values onTick fires about once a second until 90 seconds pass, then onFinish.
		time = new TimeCount(90000, 1000);// 90秒倒计时，每秒刷新一次
		ivBack.setOnClickListener(this);
		find_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String mobile = find_phone.getText().toString().trim();
				String validCode = find_code.getText().toString().trim();
				String newPassword = find_pass.getText().toString().trim();
				String confirm_pass = find_pass_two.getText().toString().trim();
				// Checks run in order and only the first failure is shown; for example, a
				// 4-character password typed differently twice reports the mismatch, not the
				// length.
				if ("".equals(mobile)) {
					Toast.makeText(ForgetPassActivity.this, "请输入手机号码！",
							Toast.LENGTH_LONG).show();
				}else if (!VerificationUtils.isMobileNO(mobile)) {
					Toast.makeText(ForgetPassActivity.this, "请输入正确的手机号码！",
							Toast.LENGTH_LONG).show();
				}  else if ("".equals(validCode)) {
					Toast.makeText(ForgetPassActivity.this, "请输入验证码！",
							Toast.LENGTH_LONG).show();
				} else if ("".equals(newPassword)) {
					Toast.makeText(ForgetPassActivity.this, "请输入新密码！",
							Toast.LENGTH_LONG).show();
				} else if (newPassword != null && !newPassword.equals(confirm_pass)) {
					Toast.makeText(ForgetPassActivity.this, "两次密码不一致！", Toast.LENGTH_LONG)
							.show();
				} else if (newPassword.length() < 6) {
					Toast.makeText(ForgetPassActivity.this, "密码长度不符合！",
							Toast.LENGTH_LONG).show();
				} else {
					verificationCode(mobile,validCode,newPassword,confirm_pass,sessionId);
				}
				
			}
		});
		
		find_code_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				     String tel = find_phone.getText().toString().trim();
				     // Only the phone number is checked before a code is requested.
				     if (VerificationUtils.isMobileNO(tel)) {
				    	getValidCode(tel);
					}else{
				    	Toast.makeText(ForgetPassActivity.this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
					}
			}
		});
	}
	
	@SuppressLint({ "HandlerLeak", "HandlerLeak" })
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loading.dismiss();
			// 请求出错时 obj 为 -1，不是 MessagesEntity
			MessagesEntity message = msg.obj instanceof MessagesEntity ? (MessagesEntity) msg.obj : null;
			// what 1 carries the password reset result and 2 the code request result. A request
			// that throws keeps its what value with obj -1, so the network error branch runs.
			if (msg.what == 1) {
				if (message != null) {
					if (message.isSuccess()) {
						Toast.makeText(ForgetPassActivity.this, "修改成功！", Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(ForgetPassActivity.this, message.getMsg(),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ForgetPassActivity.this, "网络连接异常！",
							Toast.LENGTH_LONG).show();
				}
			}else if(msg.what == 2){
				if (message != null) {
					if (message.isSuccess()) {
						// The cast relies on getValidCode returning a ValidCodeEntity on success.
						ValidCodeEntity validCode = (ValidCodeEntity)message;
						sessionId = validCode.getSessionId();
						// The countdown starts only after a successful send, so a failed request
						// leaves the button usable.
						time.start();
						forget_pass_text.setVisibility(View.VISIBLE);
						Toast.makeText(ForgetPassActivity.this, "验证码已发送!", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(ForgetPassActivity.this, message.getMsg(),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ForgetPassActivity.this, "网络连接异常！",
							Toast.LENGTH_LONG).show();
				}
			}
			
		}
	};

	/**
	 * Sends the reset on a worker thread and tags the reply with what 1, including when the call
	 * throws.
	 */
	public void verificationCode(final String mobile,final String validCode,final String newPassword,final String confirm_pass,final String sessionId) {
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.verificationCode(appContext,mobile,validCode,newPassword,confirm_pass,sessionId);
					message.what = 1;
				} catch (Exception e) {
					message.obj = e;
					message.obj = -1;
					message.what = 1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			};
		}.start();
	}
	
	/**
	 * Requests a code on a worker thread and tags the reply with what 2, which the handler uses to
	 * store sessionId.
	 */
	public void getValidCode(final String mobile) {
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.getValidCode(appContext,mobile);
					message.what = 2;
				} catch (Exception e) {
					message.obj = e;
					message.obj = -1;
					message.what = 2;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			};
		}.start();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_left: {
			finish();
		}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelled here so the timer stops ticking against this screen's views once it is
		// destroyed.
		time.cancel();
		super.onDestroy();
	}
	
	/**
	 * 获取验证码计时器
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			find_code_btn.setBackgroundColor(Color.parseColor("#666666"));
			find_code_btn.setClickable(false);
			// Integer division rounds down, so 45300 ms left shows 45.
			find_code_btn.setText(millisUntilFinished / 1000 + "秒可发送");
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			find_code_btn.setText("获取验证码");
			find_code_btn.setClickable(true);
			// Restores the button's normal style after the grey countdown background.
			find_code_btn.setBackgroundResource(R.drawable.register_btn_style);
			forget_pass_text.setVisibility(View.GONE);
			time.cancel();
		}
	}

}
