/*
 * Hosts four tab pages in a ViewPager that are switched by four image buttons. Each click jumps to
 * its page without animation, disables that button and re-enables the previous one, so the
 * selected tab cannot be clicked again. A page's initData runs whenever it is selected, and the
 * first page's initData is called directly once at start. The back key is handed to
 * DoubleClickExitHelper.
 */
package com.dravenex.kejigongshe.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.pager.AdvisoryPager;
import com.dravenex.kejigongshe.pager.MessagePager;
import com.dravenex.kejigongshe.pager.MyselfPager;
import com.dravenex.kejigongshe.pager.ProjectPager;
import com.dravenex.kejigongshe.pager.base.BaseFragment;
import com.dravenex.kejigongshe.tools.DoubleClickExitHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.rb_advisory)
	private ImageButton rb_advisory; // 资讯
	@ViewInject(R.id.rb_project)
	private ImageButton rb_project; // 项目
	@ViewInject(R.id.rb_message)
	private ImageButton rb_message; // 消息
	@ViewInject(R.id.rb_me)
	private ImageButton rb_me; // 我

	@ViewInject(R.id.vp_content)
	private ViewPager mViewPager;

	private DoubleClickExitHelper mDoubleClickExitHelper;

	private ArrayList<BaseFragment> mFragments;
	/**
	 * The button last marked as selected; it is null until the first tab click.
	 */
	private View currentButton;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		rb_advisory.setOnClickListener(this);
		rb_project.setOnClickListener(this);
		rb_me.setOnClickListener(this);
		rb_message.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// 双击退出程序帮助类
		mDoubleClickExitHelper = new DoubleClickExitHelper(this);
		// Marks the advisory button as selected at start; this runs before mFragments and the
		// adapter exist.
		rb_advisory.performClick();

		// The order fixes page indexes 0 to 3 (advisory, project, message, me), which onClick
		// relies on.
		mFragments = new ArrayList<BaseFragment>();
		mFragments.add(new AdvisoryPager());
		mFragments.add(new ProjectPager());
		mFragments.add(new MessagePager());
		mFragments.add(new MyselfPager());

		mViewPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		});
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Runs on every selection, so returning to a tab calls its initData again.
				mFragments.get(position).initData();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});

		// Page 0 is shown by default without an onPageSelected call, so its data is loaded here.
		mFragments.get(0).initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key goes to the helper, whose return value decides whether the event is
		// consumed; other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK ? mDoubleClickExitHelper
				.onKeyDown(keyCode, event) : super
				.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Every click, tab or not, passes false to the helper's setOnKeyBacking before any page
		// switch.
		mDoubleClickExitHelper.setOnKeyBacking(false);
		switch (v.getId()) {
		case R.id.rb_advisory:
			mViewPager.setCurrentItem(0, false);
			setButton(v);
			break;
		case R.id.rb_project:
			mViewPager.setCurrentItem(1, false);
			setButton(v);
			break;
		case R.id.rb_message:
			mViewPager.setCurrentItem(2, false);
			setButton(v);
			break;
		case R.id.rb_me:
			mViewPager.setCurrentItem(3, false);
			setButton(v);
			break;
		default:
			break;
		}
	}

	private void setButton(View v) {
		// Skips re-enabling when the same button comes in again, so the selected button stays
		// disabled.
		if (currentButton != null && currentButton.getId() != v.getId()) {
			currentButton.setEnabled(true);
		}
		v.setEnabled(false);
		currentButton = v;
	}

}
