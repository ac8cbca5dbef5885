/*
 * Second step of a password reset. It reads the reset key, mobile number and verification code
 * from the launching Intent, checks that the two typed passwords are filled in and match, then
 * sends them with the new password. The request goes through appContext.forgetPass on a plain
 * background thread. That thread packs either the result (what 1) or the thrown exception (what
 * -1) into a Message for handler. The handler runs on the main thread, closes the loading dialog
 * and shows a toast; only a successful MessagesEntity finishes the activity.
 */
package com.dravenex.kejigongshe.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.entity.base.MessagesEntity;
import com.dravenex.kejigongshe.ui.LoadingDialog;

public class ForgetPassTwoActivity extends BaseActivity {

	private AppContext appContext;
	
	private LoadingDialog loading;

	private LinearLayout forget_pass_two_back;

	private EditText forget_pass_two_newpass;
	private EditText forget_pass_two_pass;
	private Button forget_pass_two_btn;

	/**
	 * Set once in initView from Intent extras and passed unchanged to forgetPass; any of them is
	 * null if the extra was not supplied.
	 */
	private String find_key;
	private String mobile;
	private String validCode;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_forget_pass);
		
		find_key = getIntent().getStringExtra("find_key");
		mobile = getIntent().getStringExtra("mobile");
		validCode = getIntent().getStringExtra("validCode");

		appContext = (AppContext) getApplication();
		
		forget_pass_two_back = (LinearLayout) this.findViewById(R.id.forget_pass_two_back);
		forget_pass_two_newpass = (EditText) this.findViewById(R.id.forget_pass_two_newpass);
		forget_pass_two_pass = (EditText) this.findViewById(R.id.forget_pass_two_pass);
		forget_pass_two_btn = (Button) this.findViewById(R.id.forget_pass_two_btn);

		loading = new LoadingDialog(this);
		loading.setLoadText("请求中...");
		// Keeps the dialog up until handleMessage dismisses it, so a tap outside cannot hide it
		// while the request runs.
		loading.setCanceledOnTouchOutside(false);

		forget_pass_two_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		forget_pass_two_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields are trimmed before the checks, so input made only of spaces counts
				// as empty and surrounding spaces are not sent.
				String newpass = forget_pass_two_newpass.getText().toString().trim();
				String pass = forget_pass_two_pass.getText().toString().trim();
				
				if("".equals(newpass)){
					Toast.makeText(ForgetPassTwoActivity.this, "请输入密码！", Toast.LENGTH_LONG).show();
				}else if("".equals(pass)){
					Toast.makeText(ForgetPassTwoActivity.this, "请输入确认密码！", Toast.LENGTH_LONG).show();
				}else if(!newpass.equals(pass)){
					Toast.makeText(ForgetPassTwoActivity.this, "两次密码输入不一致，请重新输入！", Toast.LENGTH_LONG).show();
				}else{
					// pass equals newpass at this point, so either value could be sent.
					forgetPass(find_key, mobile, validCode, pass);
				}
			}
		});

	}
	
	public void forgetPass(final String find_key,final String mobile,final String validCode,final String newPassword){
		loading.show();
		// The server call blocks, so it runs off the main thread; the result comes back through
		// handler because views and toasts must be touched on the UI thread.
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.forgetPass(appContext, find_key, mobile, validCode, newPassword);
					message.what = 1;
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				// Reached after either branch, so handleMessage gets a chance to dismiss the
				// loading dialog in both cases.
				handler.sendMessage(message);
			}

		}.start();
	}

	/**
	 * Initialised as a field while the activity is constructed on the main thread, so it binds to
	 * the main looper and handleMessage runs there.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading.dismiss();
			// Any obj that is not a MessagesEntity, such as the exception from the -1 path or a
			// null result, becomes null here and leads to the network error toast.
			MessagesEntity message = msg.obj instanceof MessagesEntity ? (MessagesEntity) msg.obj : null;
			// A completed call sets what to 1; after an exception what is -1 and obj holds the
			// exception, so the network error message is shown.
			if (msg.what == 1 || msg.what == -1) {
				if (message!=null) {
					if(message.isSuccess()){
						Toast.makeText(ForgetPassTwoActivity.this, "找回密码成功，请重新登录！", Toast.LENGTH_LONG).show();
						finish();
					}else{
						Toast.makeText(ForgetPassTwoActivity.this, message.getMsg(), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ForgetPassTwoActivity.this, "网络连接异常！", Toast.LENGTH_LONG).show();
				}
			}
		}
	};

}
