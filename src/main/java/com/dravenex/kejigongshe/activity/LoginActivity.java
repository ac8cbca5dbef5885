/*
 * Shows a login form prefilled with the last saved name and password, and signs the user in on a
 * background thread. The login button trims and checks both fields, then login() shows the loading
 * dialog and calls appContext.login off the UI thread. It posts the returned UserEntity to handler
 * as what 1, or what -1 if the call throws. Back on the UI thread, handler dismisses the dialog.
 * On errno "0" it saves the credentials, copies the server fields onto the names Common reads,
 * broadcasts the login together with the caller's clickDZ_data string, and closes the screen.
 */
package com.dravenex.kejigongshe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.cordova.entity.LoginInfo;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.SharedPreferencesUtils;
import com.dravenex.kejigongshe.ui.ClearButtonView;
import com.dravenex.kejigongshe.ui.HeadView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class LoginActivity extends IndexActivity {
	private EditText userName;
	private EditText userPass;
	private Button loginBtn;
	private TextView register;
	private TextView forgetPass;
	private String loginName, password;
	private String Click_DZ = ""; // 点赞数据

	@ViewInject(R.id.hv_header)
	private HeadView headView;
	@ViewInject(R.id.edit_login_name_claen)
	private ClearButtonView edit_login_name_claen;
	@ViewInject(R.id.edit_login_pw_claen)
	private ClearButtonView edit_login_pw_claen;

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// getStringExtra gives null when the launching intent lacks this extra, replacing the
			// empty default; the value is passed unchanged into the login broadcast.
			Click_DZ = intent.getStringExtra("clickDZ_data");
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_login);
		// Fills the @ViewInject fields (the header and both clear buttons); it must run before
		// those fields get listeners below, or they would still be null.
		ViewUtils.inject(mActivity);
		
		userName = (EditText) findViewById(R.id.edit_login_name);
		userPass = (EditText) findViewById(R.id.edit_login_pw);
		register = (TextView) findViewById(R.id.login_register);
		forgetPass = (TextView) findViewById(R.id.login_forget_pass);
		loginBtn = (Button) findViewById(R.id.bt_sns_login);
		
		edit_login_name_claen.setOnClickListener(this);
		edit_login_pw_claen.setOnClickListener(this);
		headView.iv_Head_Left.setOnClickListener(this);
		
		userName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while the field holds text, so clearing the field
				// through that button also hides it via this watcher.
				if (s.length() == 0) {
					edit_login_name_claen.setVisibility(View.GONE);
				} else {
					edit_login_name_claen.setVisibility(View.VISIBLE);
				}
			}
		});

		userPass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					edit_login_pw_claen.setVisibility(View.GONE);
				} else {
					edit_login_pw_claen.setVisibility(View.VISIBLE);
				}
			}
		});

		// Prefill runs after the watchers are attached, so a saved value also makes its clear
		// button visible; a missing key gives an empty string.
		userName.setText((String) SharedPreferencesUtils.initSharedPreferences(
				mActivity).get("loginName", ""));
		userPass.setText((String) SharedPreferencesUtils.initSharedPreferences(
				mActivity).get("password", ""));

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed values are stored in the fields as well as passed to login(),
				// because handler later saves these fields as the remembered credentials; a value
				// of only spaces trims to empty and is rejected below.
				loginName = userName.getText().toString().trim();
				password = userPass.getText().toString().trim();
				if ("".equals(loginName) || "".equals(password)) {
					Toast.makeText(LoginActivity.this, "用户名或密码不能为空！",
							Toast.LENGTH_LONG).show();
				} else {
					login(loginName, password);
				}
			}
		});

		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(mIntent);
			}
		});

		forgetPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtils.e("忘记密码被点击了");
				Intent mIntent = new Intent(LoginActivity.this,
						ForgetPassActivity.class);
				startActivity(mIntent);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// The activity is the click listener for the header back icon and both clear buttons; any
		// other id falls through with no effect.
		switch (v.getId()) {
		case R.id.iv_head_left:
			finish();
			break;
		case R.id.edit_login_name_claen: // 删除用户名编辑框的文字
			userName.setText("");
			userName.requestFocus();
			break;
		case R.id.edit_login_pw_claen: // 删除密码编辑框的文字
			userPass.setText("");
			userPass.requestFocus();
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, so the dialog closes whatever the outcome.
			loading.dismiss();
			// what 1 means appContext.login returned, possibly null, and -1 means it threw; a null
			// user and -1 show the same network message.
			if (msg.what == 1) {
				UserEntity user = (UserEntity) msg.obj;
				if (user != null) {
					String errno = user.getErrno();
					// errno "0" marks success; any other value shows the server's error text and
					// leaves the screen open for another try.
					if ("0".equals(errno)) {
						SharedPreferencesUtils.initSharedPreferences(mActivity)
								.put("loginName", loginName);
						SharedPreferencesUtils.initSharedPreferences(mActivity)
								.put("password", password);

						appContext.saveLoginInfo(user);

						LogUtils.e(user.getName() + "-------------------登录了");

						// 将UserEntity实例保存为LoginResult实例
						user.setPassword(password);
						// Maps code to uid, the graphic URL to both head sizes, name to nickname
						// and token to mToken; the password comes from the typed field, not the
						// response.
						user.setUid(user.getCode());
						user.setHeadlarge(user.getGraphicUrl());
						user.setHeadsmall(user.getGraphicUrl());
						user.setNickname(user.getName());
						user.setmToken(user.getToken());

						Common.saveLoginResult(mActivity, user); //利用common
						Common.setUid(user.getCode()); //利用common
						Common.setToken(user.getmToken()); //利用common
						
						// setPackage limits the broadcast to this app. It carries a JSON LoginInfo
						// with status true plus the session id and user code read from appContext
						// properties.
						Intent loginReceiver = new Intent(
								"com.dravenex.kjgs.login");
						loginReceiver.setPackage(getPackageName());
						LoginInfo loginInfo = new LoginInfo();
						loginInfo.setStatus(true);
						loginInfo.setSessionId(appContext
								.getProperty("user.sessionId"));
						loginInfo.setUserCode(appContext
								.getProperty("user.code"));
						loginReceiver.putExtra("user",
								appContext.getGson().toJson(loginInfo));

						loginReceiver.putExtra("clickDZ_data", Click_DZ);

						sendBroadcast(loginReceiver);

						// The init-server broadcast is sent only if Common reports a login,
						// checked after saveLoginResult has stored the user.
						if (Common.isLogin(mActivity)) {
							Intent im = new Intent();
							im.setAction("com.dravenex.kejigongshe.action.ACTION_INIT_SERVER");
							sendBroadcast(im);
						}
						
						finish();
					} else {
						Toast.makeText(LoginActivity.this, user.getError(),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(LoginActivity.this, "网络连接异常！",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(LoginActivity.this, "网络连接异常！",
						Toast.LENGTH_LONG).show();
			}

		}
	};

	public void login(final String loginName, final String password) {
		// Shown here and dismissed only in handler. A message is sent whether the login call
		// returns or throws, so each run reaches the dismissal.
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.login(appContext, loginName,
							password);
					message.what = 1;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}
}
