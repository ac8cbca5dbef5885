/*
 * Registration screen: the user enters a phone number, requests an SMS code, types a password
 * twice and submits. Both network calls run on plain background threads and post their result to
 * handler, with what 2 for the code request, 1 for registration and -1 for any exception. The
 * handler runs on the UI thread, closes the loading dialog and updates the screen. The session id
 * returned with the code is kept and sent with the registration, and a 90-second TimeCount locks
 * the code button after a code is sent. On success the login is stored for both the app and the
 * chat layer, and the user moves on to filling in personal details.
 */
package com.dravenex.kejigongshe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.app.AppManager;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.entity.RegValidCodeEntity;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.dravenex.kejigongshe.tools.SharedPreferencesUtils;
import com.dravenex.kejigongshe.tools.VerificationUtils;
import com.dravenex.kejigongshe.ui.ClearButtonView;
import com.dravenex.kejigongshe.ui.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 注册页
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	@ViewInject(parentId = R.id.hv_header, value = R.id.iv_head_left)
	private ImageView ivBack;
	@ViewInject(R.id.edit_login_name_claen)
	private ClearButtonView edit_login_name_claen;
	@ViewInject(R.id.edit_ver_claen)
	private ClearButtonView edit_ver_claen;
	@ViewInject(R.id.edit_password_claen)
	private ClearButtonView edit_password_claen;
	@ViewInject(R.id.edit_aff_password_claen)
	private ClearButtonView edit_aff_password_claen;

	private TextView register_login;
	private EditText register_tel;// 手机号码
	private EditText register_code;// 验证码
	private EditText register_pass;// 密码
	private EditText register_pass_two; // 确认密码
	private Button register_btn;// 注册
	private TextView register_agreement;
	private AppContext appContext;
	private LoadingDialog loading;

	private Button register_code_btn;
	private TimeCount time;
	/**
	 * Filled only by a successful code request; if none was made, registration is sent with "".
	 */
	private String sessionId = "";
	private String loginName = "";
	/**
	 * Holds the confirm-password text, which is only used after the check that it equals the first
	 * password.
	 */
	private String password = "";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_register);
		// Fills the @ViewInject fields, which must exist before the listeners below are attached
		// to ivBack and the clear buttons.
		ViewUtils.inject(mActivity);
		appContext = (AppContext) getApplication();
		register_tel = (EditText) findViewById(R.id.register_tel);
		register_code = (EditText) findViewById(R.id.register_code);
		register_pass = (EditText) findViewById(R.id.register_pass);
		register_pass_two = (EditText) findViewById(R.id.register_pass_two);
		register_code_btn = (Button) findViewById(R.id.register_code_btn);
		register_btn = (Button) findViewById(R.id.register_btn);
		register_agreement = (TextView) findViewById(R.id.register_agreement);
		register_login = (TextView) findViewById(R.id.register_login);
		// 90000 ms in total with a 1000 ms tick, so the code button stays locked for about 90
		// seconds.
		time = new TimeCount(90000, 1000);
		loading = new LoadingDialog(this);
		loading.setLoadText("请求中...");
		loading.setCanceledOnTouchOutside(false);
		ivBack.setOnClickListener(this);
		register_tel.addTextChangedListener(this);
		register_code.addTextChangedListener(this);
		register_pass.addTextChangedListener(this);
		register_pass_two.addTextChangedListener(this);
		edit_login_name_claen.setOnClickListener(this);
		edit_ver_claen.setOnClickListener(this);
		edit_password_claen.setOnClickListener(this);
		edit_aff_password_claen.setOnClickListener(this);

		// 验证码获取
		register_code_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tel = register_tel.getText().toString().trim();
				// The number is checked locally before any request is made; an invalid one only
				// shows a toast.
				if (VerificationUtils.isMobileNO(tel)) {
					getRegValidCode(tel);
				} else {
					Toast.makeText(RegisterActivity.this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
				}
			}
		});
		// 立即注册
		register_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginName = register_tel.getText().toString().trim();
				// The code and both passwords are trimmed, so input made only of spaces counts as
				// empty.
				String validCode = register_code.getText().toString().trim();
				String pass = register_pass.getText().toString().trim();
				password = register_pass_two.getText().toString().trim();
				// Checks run in this order and stop at the first failure: empty phone, bad phone
				// format, empty code, empty password, empty confirmation, then mismatch.
				if ("".equals(loginName)) {
					Toast.makeText(RegisterActivity.this, "请输入手机号码！", Toast.LENGTH_LONG).show();
				} else if (!VerificationUtils.isMobileNO(loginName)) {
					Toast.makeText(RegisterActivity.this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
				} else if ("".equals(validCode)) {
					Toast.makeText(RegisterActivity.this, "请输入验证码！", Toast.LENGTH_LONG).show();
				} else if ("".equals(pass)) {
					Toast.makeText(RegisterActivity.this, "请输入密码！", Toast.LENGTH_LONG).show();
				} else if ("".equals(password)) {
					Toast.makeText(RegisterActivity.this, "请输入确认密码！", Toast.LENGTH_LONG).show();
				} else if (!pass.equals(password)) {
					Toast.makeText(RegisterActivity.this, "两次密码不一致！", Toast.LENGTH_LONG).show();
				} else {
					// Sends the first password and its matching confirmation, together with the
					// session id from the code request.
					register(loginName, validCode, pass, password, sessionId);
				}
			}
		});
		register_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		register_agreement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, UseAgreementActivity.class));
			}
		});
	}

	/**
	 * @title 注册
	 * @description 注册并保存信息
	 * @param mobile 手机号
	 * @param validCode 验证码
	 * @param pass 密码
	 * @param confirm_pass 确认密码
	 * @param sessionId sessionId
	 */
	public void register(final String mobile, final String validCode, final String pass, final String confirm_pass, final String sessionId) {
		loading.show();
		// The network call must not run on the UI thread; the result goes back through handler,
		// which also dismisses the dialog shown above.
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					// Any exception is carried as the message object with what -1, so the handler
					// shows the generic network error.
					message.obj = appContext.register(appContext, mobile, validCode, pass, confirm_pass, sessionId);
					message.what = 1;
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Dispatches on what: 1 is a registration result, 2 a code-request result, and anything else
	 * an error; loading is dismissed first in every case.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading.dismiss();
			if (msg.what == 1) {
				UserEntity message = (UserEntity) msg.obj;
				// A null result with what 1 is treated as a network failure.
				if (message != null) {
					if (message.isSuccess()) {
						Toast.makeText(mActivity, "注册成功！", Toast.LENGTH_LONG).show();
						// Credentials go to shared preferences before the entity is reshaped for
						// the chat layer.
						SharedPreferencesUtils.initSharedPreferences(mActivity).put("loginName", loginName);
						SharedPreferencesUtils.initSharedPreferences(mActivity).put("password", password);
						appContext.saveLoginInfo(message);

						// Copies server fields into the names the chat side reads: uid from code,
						// both head images from graphicUrl, nickname from name, and token from
						// token.
						message.setPassword(password);
						message.setUid(message.getCode());
						message.setHeadlarge(message.getGraphicUrl());
						message.setHeadsmall(message.getGraphicUrl());
						message.setNickname(message.getName());
						message.setmToken(message.getToken());
						Common.saveLoginResult(mActivity, message);
						Common.setUid(message.getCode());
						Common.setToken(message.getmToken());
						// The server-init broadcast is sent only if Common reports a login after
						// saving.
						if (Common.isLogin(mActivity)) {
							sendBroadcast(new Intent("com.dravenex.kejigongshe.action.ACTION_INIT_SERVER"));
						}

						// Closes the login screen underneath, so finishing this one does not
						// return to login.
						AppManager.getAppManager().finishActivity(LoginActivity.class);
						//注册成功后跳转到 RegisterPersonInfoActivity
                        startActivity(new Intent(RegisterActivity.this, RegisterPersonInfoActivity.class));
						finish();
					} else {
						Toast.makeText(RegisterActivity.this, message.getMsg(), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(RegisterActivity.this, "网络连接异常！", Toast.LENGTH_LONG).show();
				}
			} else if (msg.what == 2) {
				// A null result with what 2 likewise counts as a network failure.
				RegValidCodeEntity message = (RegValidCodeEntity) msg.obj;
				if (message != null) {
					if (message.isSuccess()) {
						// Keeps the session id for the later register call and starts the
						// countdown only when the send succeeds.
						sessionId = message.getSessionId();
						time.start();
						Toast.makeText(RegisterActivity.this, "验证码已发送!", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(RegisterActivity.this, message.getMsg(), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(RegisterActivity.this, "网络连接异常！", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(RegisterActivity.this, "网络连接异常！", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * @title 获取验证码
	 * @description 调用短信接口发送验证码
	 * @param mobile 手机号
	 */
	public void getRegValidCode(final String mobile) {
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					// Same thread-and-handler pattern as register, posting what 2 on success.
					message.obj = appContext.getRegValidCode(appContext, mobile);
					message.what = 2;
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Each clear button empties its own field and moves focus back to it; the header back arrow
	 * closes the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.edit_login_name_claen:
				register_tel.setText("");
				register_tel.requestFocus();
				break;
			case R.id.edit_ver_claen:
				register_code.setText("");
				register_code.requestFocus();
				break;
			case R.id.edit_password_claen:
				register_pass.setText("");
				register_pass.requestFocus();
				break;
			case R.id.edit_aff_password_claen:
				register_pass_two.setText("");
				register_pass_two.requestFocus();
				break;
			case R.id.iv_head_left:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Editables are compared by identity to find which field changed, and each clear button is
		// shown only while its field has text.
		if (s == register_tel.getText()) {
			if (s.length() == 0) {
				edit_login_name_claen.setVisibility(View.GONE);
			} else {
				edit_login_name_claen.setVisibility(View.VISIBLE);
			}
		} else if (s == register_code.getText()) {
			if (s.length() == 0) {
				edit_ver_claen.setVisibility(View.GONE);
			} else {
				edit_ver_claen.setVisibility(View.VISIBLE);
			}
		} else if (s == register_pass.getText()) {
			if (s.length() == 0) {
				edit_password_claen.setVisibility(View.GONE);
			} else {
				edit_password_claen.setVisibility(View.VISIBLE);
			}
		} else if (s == register_pass_two.getText()) {
			if (s.length() == 0) {
				edit_aff_password_claen.setVisibility(View.GONE);
			} else {
				edit_aff_password_claen.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so it does not keep updating the button after the screen is
		// destroyed.
		time.cancel();
		super.onDestroy();
	}

	/**
	 * 定义CounterDown Class 执行验证码定时器
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长，和计时的时间间隔
		}

		/**
		 * Restores the text, clickability and background when the countdown ends, so a new code
		 * can be requested.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			register_code_btn.setText("重获验证码");
			register_code_btn.setClickable(true);
			register_code_btn.setBackgroundResource(R.drawable.register_btn_style);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			register_code_btn.setBackgroundColor(Color.parseColor("#666666"));
			register_code_btn.setClickable(false);
			// Integer division shows whole seconds left; e.g. 45300 ms remaining displays 45.
			register_code_btn.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}
	}
}
