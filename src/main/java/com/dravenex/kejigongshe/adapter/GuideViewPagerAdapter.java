/*
 * Shows the guide pages in a ViewPager and ends the guide from any page whose layout holds a
 * launch button. That click stores isFirstIn as false, opens AppCacheActivity and finishes the
 * hosting activity.
 */
package com.dravenex.kejigongshe.adapter;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.AppCacheActivity;
import com.dravenex.kejigongshe.tools.SharedPreferencesUtils;

/**
 * 引导页适配器: 最后一页的按钮结束引导
 */
public class GuideViewPagerAdapter extends PagerAdapter {

	private List<View> views;
	private Activity activity;

	public GuideViewPagerAdapter(List<View> views, Activity activity) {
		this.views = views;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null page list counts as zero pages.
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so a plain identity comparison
		// is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view, 0);
		// Only pages whose layout contains R.id.launch get the listener; the other pages have
		// none.
		View start = view.findViewById(R.id.launch);
		if (start != null) {
			start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 不再显示引导页
					SharedPreferencesUtils.initSharedPreferences(activity).put("isFirstIn", false);
					activity.startActivity(new Intent(activity, AppCacheActivity.class));
					// Finishing here drops the guide from the back stack, so Back from the next
					// screen does not come back to it.
					activity.finish();
				}
			});
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
}
