/*
 * Home page "me" tab: it shows the user's avatar and name and turns taps on its rows into the
 * matching detail screens, sending guests to login for most of them. Profile data is fetched on a
 * background thread in getDataFromServer and passed as a Message to handler on the main thread.
 * The handler caches it as JSON under "personalInfo" in shared preferences and shows it through
 * loadUserIcon. The user field is shared by the handler, parseData, onClick and the inner
 * receiver, which either patches it or starts a refetch. The receiver is registered in initView
 * and unregistered in onDestroy, so the two calls must stay paired.
 */
package com.dravenex.kejigongshe.activity.homepage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.AwardListActivity;
import com.dravenex.kejigongshe.activity.EducationListActivity;
import com.dravenex.kejigongshe.activity.ExperienceListActivity;
import com.dravenex.kejigongshe.activity.IdeaFeedbackActivity;
import com.dravenex.kejigongshe.activity.LoginActivity;
import com.dravenex.kejigongshe.activity.MyCollectActivity;
import com.dravenex.kejigongshe.activity.MyDownLoadActivity;
import com.dravenex.kejigongshe.activity.MyHomepageActivity;
import com.dravenex.kejigongshe.activity.MyResumeActivity;
import com.dravenex.kejigongshe.activity.PaperListActivity;
import com.dravenex.kejigongshe.activity.PatentListActivity;
import com.dravenex.kejigongshe.activity.PersonalInfoActivity;
import com.dravenex.kejigongshe.activity.SettingActivity;
import com.dravenex.kejigongshe.activity.ShareProjectActivity;
import com.dravenex.kejigongshe.activity.WatchProjectActivity;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.chat.widget.CircleImageView;
import com.dravenex.kejigongshe.entity.PersonalInfoData;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.SharedPreferencesUtils;
import com.dravenex.kejigongshe.ui.MySelfPagerItemView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 首页->我（完善个人信息）
 */
public class MyselfActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for opening MyHomepageActivity; onActivityResult refetches the profile whenever
	 * that screen returns, whatever its result code.
	 */
	public static final int OPEN_ACTIVITY_FINISH = 6;

	@ViewInject(R.id.iv_icon)
	private CircleImageView ivIcon;
	@ViewInject(R.id.tv_name)
	private TextView tvName;
	@ViewInject(R.id.rl_personal)
	private RelativeLayout personal;
	@ViewInject(R.id.mpiv_personal_Info)
	private MySelfPagerItemView mpivPersonalInfo;
	@ViewInject(R.id.mpiv_education)
	private MySelfPagerItemView mpivEducation;
	@ViewInject(R.id.mpiv_work)
	private MySelfPagerItemView mpivWork;
	@ViewInject(R.id.mpiv_paper)
	private MySelfPagerItemView mpivPaper;
	@ViewInject(R.id.mpiv_patent)
	private MySelfPagerItemView mpivPatent;
	@ViewInject(R.id.mpiv_awards)
	private MySelfPagerItemView mpivAwards;
	@ViewInject(R.id.mpiv_share_Project)
	private MySelfPagerItemView mpivShareProject;
	@ViewInject(R.id.mpiv_watch_Project)
	private MySelfPagerItemView mpivWatchProject;
	@ViewInject(R.id.mpiv_collect)
	private MySelfPagerItemView mpivCollect;
	@ViewInject(R.id.mpiv_download)
	private MySelfPagerItemView mpivDownload;
	@ViewInject(R.id.mpiv_resume)
	private MySelfPagerItemView mpivResume;
	@ViewInject(R.id.mpiv_setting)
	private MySelfPagerItemView mpivSetting;
	@ViewInject(R.id.my_feedback)
	private MySelfPagerItemView myFeedback;
	/**
	 * Starts as an empty object and is replaced by each fetched or parsed response.
	 */
	private PersonalInfoData personalInfoData = new PersonalInfoData();
	/**
	 * Starts as an empty UserEntity, so onClick can pass it before any fetch; the handler or
	 * parseData can later replace it with null when a response carries no user.
	 */
	private UserEntity user = new UserEntity();
	/**
	 * One instance is kept so the same object is both registered and unregistered.
	 */
	private BindingPhoneBroadcastReceiver bindingPhoneBroadcastReceiver = new BindingPhoneBroadcastReceiver();

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The loading dialog shown in getDataFromServer is dismissed for both outcomes: what 1
			// is a completed call and -1 is an exception.
			loading.dismiss();
			if (msg.what == 1) {
				personalInfoData = (PersonalInfoData) msg.obj;
				// A completed call that returned null is reported the same way as an exception.
				if (personalInfoData != null) {
					if (personalInfoData.isSuccess()) {
						user = personalInfoData.getObj();
						if (user != null) {
							// Only a successful response with a user is cached; a failed response
							// leaves the previous "personalInfo" entry in place.
							String userStr = appContext.getGson().toJson(user);
							SharedPreferencesUtils.initSharedPreferences(mActivity).put("personalInfo", userStr);
							loadUserIcon(user);
						}
					} else {
						Toast.makeText(mActivity, personalInfoData.getMsg(), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(mActivity, "网络连接异常！", Toast.LENGTH_LONG).show();
				}
			} else if (msg.what == -1) {
				Toast.makeText(mActivity, "网络连接异常！", Toast.LENGTH_LONG).show();
			}
		};
	};

	@Override
	protected void initView() {
		setContentView(R.layout.myself_pager);
		// Must follow setContentView so the @ViewInject fields can find their views; otherwise the
		// listener calls below would act on null fields.
		ViewUtils.inject(mActivity);
		personal.setOnClickListener(this);
		mpivPersonalInfo.setOnClickListener(this);
		mpivEducation.setOnClickListener(this);
		mpivWork.setOnClickListener(this);
		mpivPaper.setOnClickListener(this);
		mpivPatent.setOnClickListener(this);
		mpivAwards.setOnClickListener(this);
		mpivShareProject.setOnClickListener(this);
		mpivWatchProject.setOnClickListener(this);
		mpivCollect.setOnClickListener(this);
		mpivDownload.setOnClickListener(this);
		mpivResume.setOnClickListener(this);
		mpivSetting.setOnClickListener(this);
		myFeedback.setOnClickListener(this);

		// Each of these four actions is handled in BindingPhoneBroadcastReceiver.onReceive.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dravenex.kjgs.binding_phone_num");
		filter.addAction("com.dravenex.kjgs.change_user_image");
		filter.addAction("com.dravenex.kjgs.update_user_info");
		filter.addAction("com.dravenex.kjgs.login");
		registerReceiver(bindingPhoneBroadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Unregistered here, matching the registration in initView.
		unregisterReceiver(bindingPhoneBroadcastReceiver);
		LogUtils.e("-----------" + getClass().getSimpleName() + ": "
				+ new Throwable().getStackTrace()[0].getMethodName());
		super.onDestroy();
	}

	@Override
	public void initData() {
		// Guests get a "please log in" label and no request is made.
		if (appContext.isLogin()) {
			getDataFromServer();
		} else {
			tvName.setText("请登录");
		}
	}

	public void getDataFromServer() {
		loading.show();
		// The network call runs off the main thread; its result or exception is posted to handler,
		// because views may only be touched on the main thread.
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					// what is set to 1 even if the call returns null; the handler checks for that
					// case.
					message.obj = appContext.getPersonalInfo(mActivity);
					message.what = 1;
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			};
		}.start();
	}

	/**
	 * Parses a raw JSON string into personalInfoData and, when it holds a user, caches and shows
	 * it as the handler's success branch does, without consulting isSuccess.
	 */
	protected void parseData(String result) {
		LogUtils.e("result:" + result);
		personalInfoData = appContext.getGson().fromJson(result, PersonalInfoData.class);
		user = personalInfoData.getObj();
		if (user != null) {
			String userStr = appContext.getGson().toJson(user);
			SharedPreferencesUtils.initSharedPreferences(mActivity).put("personalInfo", userStr);
			loadUserIcon(user);
		}
	}

	private void loadUserIcon(UserEntity user) {
		// The avatar image and the displayed name both come from the given user.
		appContext.getXUtilsImageLoader().displayUser(user.getGraphicUrl(), ivIcon);
		tvName.setText(user.getName());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sent on every resume, including each return from a child screen, with the extra type
		// "1".
		Intent broIntent = new Intent("com.dravenex.button_footer_group");
		broIntent.putExtra("type", "1");
		sendBroadcast(broIntent);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Most rows open their screen only when logged in and otherwise open LoginActivity; the
		// collect, setting and feedback rows open without a login check.
		switch (v.getId()) {
		case R.id.rl_personal:
			if (appContext.isLogin()) {
				intent = new Intent(mActivity, MyHomepageActivity.class);
				// Started for result so that returning from the homepage screen triggers a refetch
				// in onActivityResult.
				startActivityForResult(intent, OPEN_ACTIVITY_FINISH);
			} else {
				startActivity(new Intent(mActivity, LoginActivity.class));
			}
			break;
		case R.id.mpiv_personal_Info:
			if (appContext.isLogin()) {
				intent = new Intent(mActivity, PersonalInfoActivity.class);
				// Passes the current in-memory user, which is the empty initial object if no fetch
				// has completed yet.
				intent.putExtra("user", user);
				startActivity(intent);
			} else {
				startActivity(new Intent(mActivity, LoginActivity.class));
			}
			break;
		case R.id.mpiv_education:
			if (appContext.isLogin()) {
				intent = new Intent(mActivity, EducationListActivity.class);
				startActivity(intent);
			} else {
				startActivity(new Intent(mActivity, LoginActivity.class));
			}
			break;
		case R.id.mpiv_work:
			if (appContext.isLogin()) {
				intent = new Intent(mActivity, ExperienceListActivity.class);
				startActivity(intent);
			} else {
				startActivity(new Intent(mActivity, LoginActivity.class));
			}
			break;
		case R.id.mpiv_paper:
			if (appContext.isLogin()) {
				intent = new Intent(mActivity, PaperListActivity.class);
				startActivity(intent);
			} else {
				startActivity(new Intent(mActivity, LoginActivity.class));
			}
			break;
		case R.id.mpiv_patent:
			if (appContext.isLogin()) {
				intent = new Intent(mActivity, PatentListActivity.class);
				startActivity(intent);
			} else {
				startActivity(new Intent(mActivity, LoginActivity.class));
			}
			break;
		case R.id.mpiv_awards:
			if (appContext.isLogin()) {
				intent = new Intent(mActivity, AwardListActivity.class);
				startActivity(intent);
			} else {
				startActivity(new Intent(mActivity, LoginActivity.class));
			}
			break;
		case R.id.mpiv_share_Project:
			if (appContext.isLogin()) {
				intent = new Intent(mActivity, ShareProjectActivity.class);
				startActivity(intent);
			} else {
				startActivity(new Intent(mActivity, LoginActivity.class));
			}
			break;
		case R.id.mpiv_watch_Project:
			if (appContext.isLogin()) {
				intent = new Intent(mActivity, WatchProjectActivity.class);
				startActivity(intent);
			} else {
				startActivity(new Intent(mActivity, LoginActivity.class));
			}
			break;
		case R.id.mpiv_collect:
			intent = new Intent(mActivity, MyCollectActivity.class);
			startActivity(intent);
			break;
		case R.id.mpiv_download:
			if (appContext.isLogin()) {
				intent = new Intent(mActivity, MyDownLoadActivity.class);
				startActivity(intent);
			} else {
				startActivity(new Intent(mActivity, LoginActivity.class));
			}
			break;
		case R.id.mpiv_resume:
			if (appContext.isLogin()) {
				intent = new Intent(mActivity, MyResumeActivity.class);
				startActivity(intent);
			} else {
				startActivity(new Intent(mActivity, LoginActivity.class));
			}
			break;
		case R.id.mpiv_setting:
			intent = new Intent(mActivity, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.my_feedback:
			intent = new Intent(mActivity, IdeaFeedbackActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only requestCode is checked; resultCode and data are ignored, so a cancelled return also
		// refetches.
		switch (requestCode) {
		case OPEN_ACTIVITY_FINISH:
			getDataFromServer();
			break;

		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes to the double-click exit helper; every other key keeps the default
			// handling.
			flag = mDoubleClickExitHelper.onKeyDown(keyCode, event);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * bindingphone广播接收者
	 */
	public class BindingPhoneBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Phone and image changes patch the in-memory user only and do not rewrite the
			// "personalInfo" cache; profile updates and logins refetch from the server instead.
			if ("com.dravenex.kjgs.binding_phone_num".equals(action)) {
				String phone = intent.getStringExtra("phone");
				if (user != null) {
					user.setMobile(phone);
				}
			} else if ("com.dravenex.kjgs.change_user_image".equals(action)) {
				String imageUrl = intent.getStringExtra("imageUrl");
				if (user != null) {
					user.setGraphicUrl(imageUrl);
				}
				// The new image is shown even when user is null.
				appContext.getXUtilsImageLoader().displayUser(imageUrl, ivIcon);
			} else if ("com.dravenex.kjgs.update_user_info".equals(action)) {
				getDataFromServer();
			} else if ("com.dravenex.kjgs.login".equals(action)) {
				getDataFromServer();
			}
		}

	}

}
