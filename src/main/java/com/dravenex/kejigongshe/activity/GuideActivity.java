/*
 * Guide screen that inflates three fixed page layouts and shows them in a ViewPager through
 * GuideViewPagerAdapter. The page-change callbacks are registered but have empty bodies. The back
 * key is handed to mDoubleClickExitHelper from the base class, whose return value decides whether
 * the key is consumed. Other keys get the default handling.
 */
package com.dravenex.kejigongshe.activity;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.adapter.GuideViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity  implements ViewPager.OnPageChangeListener{
	
	private List<View> views;
	private ViewPager vp;
	private GuideViewPagerAdapter vpAdapter;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_guide);
		
		views = new ArrayList<View>();
		// Inflated with a null parent, so the adapter receives detached views; list order is page
		// order.
		views.add(LayoutInflater.from(this).inflate(R.layout.what_new_one, null));
		views.add(LayoutInflater.from(this).inflate(R.layout.what_new_two, null));
		views.add(LayoutInflater.from(this).inflate(R.layout.what_new_three, null));
		
		vpAdapter = new GuideViewPagerAdapter(views,mActivity);
        
        vp = (ViewPager) this.findViewById(R.id.viewpager);
        vp.setAdapter(vpAdapter);
        vp.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = mDoubleClickExitHelper.onKeyDown(keyCode, event);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
}
