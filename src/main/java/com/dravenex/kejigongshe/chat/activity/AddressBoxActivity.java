/*
 * Shows two swipeable pages, friends first and groups second, under a tab header whose highlighted
 * label and underline follow the current page. The "isGroup" extra picks the starting page and its
 * highlight, and both fragments get the same ShareEntity from the "data" extra. A receiver
 * registered in onCreate closes the screen when the clear-record broadcast arrives, and onDestroy
 * unregisters it. Tab taps move the pager, and the page listener then reloads that fragment and
 * recolours the header.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;
import com.dravenex.kejigongshe.chat.fragment.AddressBoxFriendFragment;
import com.dravenex.kejigongshe.chat.fragment.AddressBoxGroupFragment;
import com.dravenex.kejigongshe.entity.ShareEntity;
import com.dravenex.kejigongshe.pager.base.BaseFragment;

import java.util.ArrayList;

public class AddressBoxActivity extends IndexActivity implements View.OnClickListener {
	/**
	 * Read from the "isGroup" extra, default false, before initComponent and initFragment branch
	 * on it. onClick updates it, but after start-up the header colours are set by the page
	 * listener, not by this flag.
	 */
	private Boolean isGroup;

	private ViewPager mViewPager;
	private ArrayList<BaseFragment> mFragments;
	private RelativeLayout friend;
	private TextView friendTextView;
	private View friendLine;
	private RelativeLayout group;
	private TextView groupTextView;
	private View groupLineView;

	/**
	 * The only registered action is the clear-record one, so any delivery finishes this screen.
	 */
	private BroadcastReceiver clearReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.cynora.thinkchat.intent.action.ACTION_CLEAR_RECORD")) {
				finish();// 清理聊天记录时退出此界面
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_book);
		// Must stay ahead of initComponent and initFragment, which both read it to pick the first
		// highlighted tab and page.
		isGroup = getIntent().getBooleanExtra("isGroup", false);
		// 设置顶部标题
		setTitleContent(R.drawable.back_icon, 0, "通讯录");

		// 注册广播
		IntentFilter intentFilter = new IntentFilter("com.cynora.thinkchat.intent.action.ACTION_CLEAR_RECORD");
		// Paired with unregisterReceiver in onDestroy; leaving out either side leaks the receiver
		// or fails when unregistering.
		registerReceiver(clearReceiver, intentFilter);

		initComponent();

		initFragment();
	}

	/**
	 * 初始化控件
	 */
	private void initComponent() {
		mViewPager = (ViewPager) findViewById(R.id.search_viewpager);
		friend = (RelativeLayout) findViewById(R.id.add_friend_rl);
		friendTextView = (TextView) findViewById(R.id.add_friend_tv);
		friendLine = findViewById(R.id.add_friend_line);
		group = (RelativeLayout) findViewById(R.id.add_group_rl);
		groupTextView = (TextView) findViewById(R.id.add_group_tv);
		groupLineView = findViewById(R.id.add_group_line);
		friend.setOnClickListener(this);
		group.setOnClickListener(this);
		// The starting highlight is set here by hand because initFragment calls setCurrentItem
		// before it attaches the page listener, so onPageSelected never runs for the first page.
		if (isGroup == false) {
			groupTextView.setTextColor(getResources().getColor(R.color.black_text));
			groupLineView.setVisibility(View.GONE);
			friendTextView.setTextColor(getResources().getColor(R.color.blue_text));
			friendLine.setVisibility(View.VISIBLE);
		} else {
			groupTextView.setTextColor(getResources().getColor(R.color.blue_text));
			groupLineView.setVisibility(View.VISIBLE);
			friendTextView.setTextColor(getResources().getColor(R.color.black_text));
			friendLine.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化Fragment
	 */
	private void initFragment() {
		// getSerializableExtra gives null when no "data" extra was passed, and that null then
		// reaches both fragments.
		ShareEntity share = (ShareEntity) getIntent().getSerializableExtra("data");
		mFragments = new ArrayList<BaseFragment>();
		AddressBoxFriendFragment friendFragment = new AddressBoxFriendFragment();
		friendFragment.setShareEntity(share);
		// Add order fixes the page indexes: 0 is friends and 1 is groups, which onClick and
		// onPageSelected rely on.
		mFragments.add(friendFragment);
		AddressBoxGroupFragment groupFragment = new AddressBoxGroupFragment();
		groupFragment.setShareEntity(share);
		mFragments.add(groupFragment);

		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return (Fragment) mFragments.get(position);
			}
		});
		if (isGroup == false) {
			mViewPager.setCurrentItem(0, false);
		} else {
			mViewPager.setCurrentItem(1, false);
		}
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Each time a page is selected, by swipe or tab tap, its fragment reloads through
				// initData. The starting page is not reloaded from here.
				mFragments.get(arg0).initData();
				switch (arg0) {
				case 0:
					groupTextView.setTextColor(getResources().getColor(R.color.black_text));
					groupLineView.setVisibility(View.GONE);
					friendTextView.setTextColor(getResources().getColor(R.color.blue_text));
					friendLine.setVisibility(View.VISIBLE);
					break;
				case 1:
					friendTextView.setTextColor(getResources().getColor(R.color.black_text));
					friendLine.setVisibility(View.GONE);
					groupTextView.setTextColor(getResources().getColor(R.color.blue_text));
					groupLineView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_friend_rl:
			isGroup = false;
			// With no animation the page jumps at once. The listener's recolouring only runs if
			// this actually changes the page.
			mViewPager.setCurrentItem(0, false);
			break;
		case R.id.add_group_rl:
			isGroup = true;
			mViewPager.setCurrentItem(1, false);
			break;
		case R.id.leftlayout:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// 注销广播
		unregisterReceiver(clearReceiver);
		super.onDestroy();
	}
}
