/*
 * A ViewPager that shows one image page per URL and moves on one page every ROLL_DELAY ms, going
 * back to the first page after the last. startRoll installs the adapter on first use and starts
 * the repeating rollTask. A touch pauses the task; lift or cancel restarts it once rolling has
 * begun, and detaching from the window removes it. Each page change updates the dot backgrounds
 * and the title. A tap that doesn't move past the touch slop reports the current page to the
 * callback.
 */
package com.dravenex.kejigongshe.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.app.AppContext;

import java.util.ArrayList;

/**
 * 自动轮播的 Banner: 每个 url 一页图片 (viewpager_item), 每 4 秒翻一页; 翻页时切换圆点背景和标题。
 * 点一下图片回调 OnPagerClickCallback.onPagerClick(当前下标)。高度没给定时按宽度的 2/5 算 (不超过可用高度)。
 */
public class RollViewPager extends ViewPager {

	private static final long ROLL_DELAY = 4000;

	public interface OnPagerClickCallback {
		void onPagerClick(int position);
	}

	private final ArrayList<View> dotList;
	private final int focusedDotRes;
	private final int normalDotRes;
	private final OnPagerClickCallback callback;
	/**
	 * Never null, because setUriList swaps null for an empty list, which gives the adapter a count
	 * of 0.
	 */
	private ArrayList<String> uriList = new ArrayList<String>();
	private TextView titleView;
	private ArrayList<String> titleList;
	/**
	 * Set by startRoll. resumeRoll restarts the timer only after this is true.
	 */
	private boolean rolling = false;
	private final Handler handler = new Handler();
	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean moved;

	private final Runnable rollTask = new Runnable() {
		@Override
		public void run() {
			int count = uriList.size();
			if (count > 1) {
				// Example: at page 2 of 3, (2 + 1) % 3 = 0. With fewer than two pages nothing
				// moves, but the task keeps rescheduling itself.
				setCurrentItem((getCurrentItem() + 1) % count);
			}
			handler.postDelayed(this, ROLL_DELAY);
		}
	};

	public RollViewPager(Context context, ArrayList<View> dotList, int focusedDotRes, int normalDotRes,
			OnPagerClickCallback callback) {
		super(context);
		this.dotList = dotList;
		this.focusedDotRes = focusedDotRes;
		this.normalDotRes = normalDotRes;
		this.callback = callback;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}
		});
	}

	public void setUriList(ArrayList<String> uriList) {
		this.uriList = uriList == null ? new ArrayList<String>() : uriList;
		if (getAdapter() != null) {
			getAdapter().notifyDataSetChanged();
		}
	}

	public void setTitle(TextView titleView, ArrayList<String> titleList) {
		this.titleView = titleView;
		this.titleList = titleList;
		// Shows the title for the current page right away.
		showPosition(getCurrentItem());
	}

	public void startRoll() {
		if (getAdapter() == null) {
			// The adapter is created only on the first call; later calls only restart the timer.
			setAdapter(new RollAdapter());
			showPosition(0);
		}
		rolling = true;
		// Removing first prevents two pending posts.
		handler.removeCallbacks(rollTask);
		handler.postDelayed(rollTask, ROLL_DELAY);
	}

	private void showPosition(int position) {
		if (dotList != null) {
			for (int i = 0; i < dotList.size(); i++) {
				// Dots match pages by index; any dot beyond the page count stays normal.
				dotList.get(i).setBackgroundResource(i == position ? focusedDotRes : normalDotRes);
			}
		}
		// A title is set only when the list has an entry for this position.
		if (titleView != null && titleList != null && position >= 0 && position < titleList.size()) {
			titleView.setText(titleList.get(position));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		if (mode != MeasureSpec.EXACTLY) {
			// Example: a width of 1000 gives a height of 400; under AT_MOST 300 it becomes 300.
			int height = MeasureSpec.getSize(widthMeasureSpec) * 2 / 5;
			if (mode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			// Forced to EXACTLY so the ViewPager takes exactly this height.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 拖动时不让外层 ListView 抢走事件, 也暂停自动翻页
			getParent().requestDisallowInterceptTouchEvent(true);
			handler.removeCallbacks(rollTask);
			downX = ev.getX();
			downY = ev.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			float dy = Math.abs(ev.getY() - downY);
			if (dx > touchSlop || dy > touchSlop) {
				moved = true;
				// 竖直方向为主的拖动交还给外层列表
				if (dy > dx) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Counts as a tap only with no movement beyond the slop and at least one page.
			if (!moved && callback != null && getAdapter() != null && getAdapter().getCount() > 0) {
				callback.onPagerClick(getCurrentItem());
			}
			resumeRoll();
			break;
		case MotionEvent.ACTION_CANCEL:
			resumeRoll();
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void resumeRoll() {
		if (rolling) {
			handler.removeCallbacks(rollTask);
			handler.postDelayed(rollTask, ROLL_DELAY);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		resumeRoll();
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(rollTask);
		super.onDetachedFromWindow();
	}

	private class RollAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return uriList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every page as changed, so notifyDataSetChanged rebuilds all of
			// them with the new URLs.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = (ImageView) View.inflate(getContext(), R.layout.viewpager_item, null);
			// Each page is a freshly inflated ImageView, filled through the app's image loader.
			AppContext.getApplication().getXUtilsImageLoader().displayBanner(uriList.get(position), image);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the view returned by instantiateItem, so it can be removed directly.
			container.removeView((View) object);
		}
	}
}
