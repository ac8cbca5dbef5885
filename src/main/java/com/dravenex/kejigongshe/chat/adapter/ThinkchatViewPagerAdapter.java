/*
 * Pager adapter over a fixed list of pre-built views, with the list length as the page count.
 * instantiateItem adds the view at a position to the pager and returns it as the page key,
 * destroyItem removes it, and isViewFromObject compares by identity. No pager state is saved or
 * restored.
 */
package com.dravenex.kejigongshe.chat.adapter;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.LinkedList;

/**
 * 固定页面(如表情页)的 ViewPager 适配器
 */
public class ThinkchatViewPagerAdapter extends ThinkchatPagerAdapter {

	private final LinkedList<View> mViews;

	public ThinkchatViewPagerAdapter(LinkedList<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = mViews.get(position);
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
