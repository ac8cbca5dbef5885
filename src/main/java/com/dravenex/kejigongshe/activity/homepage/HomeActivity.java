/*
 * Hosts the main screen as a TabHost with four tabs, each one an activity, switched by custom
 * bottom buttons. The selected button is disabled and the previous one re-enabled. A receiver
 * registered in onCreate and removed in onDestroy shows or hides the bottom bar and updates the
 * unread badge. The chat message receiver is registered and unregistered alongside it. Back
 * presses go to the double-click exit helper.
 */
package com.dravenex.kejigongshe.activity.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.dravenex.kejigongshe.CordovaApp;
import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.app.AppManager;
import com.dravenex.kejigongshe.chat.activity.base.ChatManageActivity;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.tools.DoubleClickExitHelper;
import com.cynora.thinkchatsdk.TCChatManager;
import com.dravenex.kejigongshe.tools.LogUtils;

/**
 * 首页: 资讯、项目、消息、我四个标签; 承载聊天(登录IM、接收消息和通知、未读角标)
 */
@SuppressWarnings("deprecation")
public class HomeActivity extends ChatManageActivity implements View.OnClickListener {

	private TabHost tabHost;
	private View currentButton;
	private View bottomBar;
	private DoubleClickExitHelper mDoubleClickExitHelper;

	/**
	 * 底部栏的显示("1")和隐藏("0"), 未读角标(SET_COUNT)
	 */
	private BroadcastReceiver homeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.dravenex.button_footer_group".equals(intent.getAction())) {
				// Only "0" hides the bar; any other type, or a missing one, shows it.
				bottomBar.setVisibility("0".equals(intent.getStringExtra("type")) ? View.GONE : View.VISIBLE);
			} else if ("SET_COUNT".equals(intent.getAction())) {
				// The badge counts unread chat messages plus unread notifications: for example,
				// 120 shows "99+" and 0 hides the badge.
				int count = TCChatManager.getInstance().getUnreadCount() + TCChatManager.getInstance().queryNotifyUnreadCount();
				TextView badge = (TextView) findViewById(R.id.count);
				badge.setText(count > 99 ? "99+" : String.valueOf(count));
				badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		AppManager.getAppManager().addActivity(this);
		mDoubleClickExitHelper = new DoubleClickExitHelper(this);
		bottomBar = findViewById(R.id.buttom_bar_group);
		tabHost = getTabHost();
		addTab("advisory", CordovaApp.class);
		addTab("project", ProjectActivity.class);
		addTab("message", MessageActivity.class);
		addTab("me", MyselfActivity.class);
		// The order matches the tabs added above; each button's click selects the tab with the
		// matching tag.
		int[] buttons = { R.id.rb_advisory, R.id.rb_project, R.id.rb_message, R.id.rb_me };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		// The first added tab is current, so its button starts disabled to match.
		setButton(findViewById(R.id.rb_advisory));
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dravenex.button_footer_group");
		filter.addAction("SET_COUNT");
		registerReceiver(homeReceiver, filter);
		registerMessageReceiver();
		// 自动登录时ACTION_INIT_SERVER在首页之前发出, 这里开始IM登录
		if (Common.isLogin(this)) {
			// IM login starts here only when a login already exists.
			initServer();
		}
		LogUtils.i("HomeActivity onCreate");
	}

	private void addTab(String tag, Class<?> cls) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tag).setContent(new Intent(this, cls)));
	}

	@Override
	public void onClick(View v) {
		mDoubleClickExitHelper.setOnKeyBacking(false);
		String tag = null;
		switch (v.getId()) {
		case R.id.rb_advisory:
			tag = "advisory";
			break;
		case R.id.rb_project:
			tag = "project";
			break;
		case R.id.rb_message:
			tag = "message";
			break;
		case R.id.rb_me:
			tag = "me";
			break;
		}
		tabHost.setCurrentTabByTag(tag);
		setButton(v);
	}

	private void setButton(View v) {
		// Pressing the current button again skips re-enabling it, so it stays disabled.
		if (currentButton != null && currentButton.getId() != v.getId()) {
			currentButton.setEnabled(true);
		}
		v.setEnabled(false);
		currentButton = v;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK ? mDoubleClickExitHelper.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(homeReceiver);
		// Both receivers registered in onCreate are removed here.
		unregisterReceiver(mMessageReceiver);
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}
}
