/*
 * Draws a vertical picker whose middle row is the current item, taking row views from a
 * WheelViewAdapter and caching them by index. Touches go through a GestureDetector: drags call
 * doScroll directly, and flings drive a Scroller that flingStep polls every 16 ms and feeds into
 * doScroll; both end in justify. doScroll keeps scrollingOffset within about half a row by moving
 * currentItem through setCurrentItem, which notifies the changing listeners. Row height is
 * measured once from item 0 and reused by onMeasure, onDraw and doScroll until the adapter's data
 * changes.
 */
package com.dravenex.kejigongshe.ui.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.ui.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件: 竖直显示 visibleItems 项, 中间一项为当前项; 上下拖动或快速滑动切换, 松手后对齐到整项。
 * 每一项的 View 由 WheelViewAdapter 提供。
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int itemHeight = 0;
	/** 当前项相对中间位置的偏移 (像素, 向下为正) */
	private int scrollingOffset = 0;
	private final SparseArray<View> itemViews = new SparseArray<View>();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private int lastScrollY;
	private final Drawable centerDrawable;

	/**
	 * On any data change the cached row views and the row height are dropped, so both are rebuilt
	 * from the new data. If the list shrank, currentItem is pulled back to the last row. For an
	 * empty list setCurrentItem returns early, so currentItem is left as it was.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemViews.clear();
			itemHeight = 0;
			if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
				setCurrentItem(Math.max(0, viewAdapter.getItemsCount() - 1));
			}
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	/**
	 * Each step passes the distance the Scroller moved since the last step to doScroll.
	 * lastScrollY must start at 0 because onFling starts the scroll at y = 0.
	 */
	private final Runnable flingStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollY);
				lastScrollY = y;
				if (scroller.isFinished()) {
					justify();
				} else {
					postDelayed(this, 16);
				}
			} else {
				justify();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling and its pending step. Returning true lets the
				// detector go on to report scroll and fling.
				scroller.forceFinished(true);
				removeCallbacks(flingStep);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous Y minus the current Y, so it is negated to make a
				// downward drag a positive offset.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The bounds are near the int range, so the fling is stopped by doScroll's end
				// checks rather than by the Scroller.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				post(flingStep);
				return true;
			}
		});
		setBackgroundResource(R.drawable.wheel_bg);
		centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
	}

	/**
	 * Moves the data observer from the old adapter to the new one, then runs it once to clear rows
	 * built from the old data. currentItem is only clamped, not reset, so callers set it
	 * afterwards, as fill does.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		scrollingOffset = 0;
		dataObserver.onChanged();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Clamps out-of-range indexes: with 5 items, 9 becomes 4 and -3 becomes 0. Listeners fire
		// only when the clamped index differs from the current one, but the offset is reset either
		// way.
		index = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, index));
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private View getItemView(int index) {
		// The adapter gets no convertView, so each index is built once and kept until the data
		// changes.
		View v = itemViews.get(index);
		if (v == null) {
			v = viewAdapter.getItem(index, null, null);
			itemViews.put(index, v);
		}
		return v;
	}

	private void measureItem(View v, int width) {
		v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Laying the view out at the origin gives it its size, so it can be drawn after the canvas
		// is translated.
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
	}

	private int getItemHeight(int width) {
		// Every row is taken to have the height of item 0. The width is raised to at least 1 when
		// the view has none yet.
		if (itemHeight == 0 && itemsCount() > 0) {
			View v = getItemView(0);
			measureItem(v, Math.max(width, 1));
			itemHeight = v.getMeasuredHeight();
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = getSuggestedMinimumWidth();
		}
		// For example, 40 px rows, 5 visible and no padding ask for 200 px. With no items the
		// height is just the padding.
		int h = getItemHeight(width) * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = itemsCount();
		int ih = getItemHeight(getWidth());
		if (count == 0 || ih == 0) {
			return;
		}
		// For example, a 200 px view with 40 px rows puts the centre row's top at 80.
		int centerTop = (getHeight() - ih) / 2;
		centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + ih);
		centerDrawable.draw(canvas);
		// With 5 visible rows, half is 3, so one extra row is drawn on each side to fill the gap
		// while the wheel is part-way through a scroll.
		int half = visibleItems / 2 + 1;
		for (int k = -half; k <= half; k++) {
			int index = currentItem + k;
			if (index < 0 || index >= count) {
				continue;
			}
			View v = getItemView(index);
			measureItem(v, getWidth());
			canvas.save();
			canvas.translate(0, centerTop + k * ih + scrollingOffset);
			v.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		// A release the detector did not consume, such as a drag that ends without a fling, snaps
		// here; a fling snaps when flingStep ends.
		if (!handled && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	/**
	 * 移动 delta 像素, 越过半项就换当前项
	 */
	private void doScroll(int delta) {
		// Uses the stored height, so nothing scrolls until a measure or draw has filled it in.
		int ih = itemHeight;
		if (ih == 0) {
			return;
		}
		scrollingOffset += delta;
		// Java's / and % keep the sign of scrollingOffset. For example, with 40 px rows,
		// currentItem 3 and offset 70: steps is 1 and rest is 30 > 20, so steps becomes 2 and pos
		// 1; the offset left is 70 - 80 = -10.
		int steps = scrollingOffset / ih;
		int rest = scrollingOffset % ih;
		if (Math.abs(rest) > ih / 2) {
			steps += rest > 0 ? 1 : -1;
		}
		int pos = currentItem - steps;
		int count = itemsCount();
		// At either end the move is cut to what is left and the fling stops. For example,
		// currentItem 1 and offset 70 give pos -1, so steps becomes 1 and pos 0; the remaining
		// offset of 30 is then zeroed below.
		if (pos < 0) {
			steps = currentItem;
			pos = 0;
			scroller.forceFinished(true);
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
			scroller.forceFinished(true);
		}
		// setCurrentItem resets scrollingOffset, so the value is saved here and the rows used up
		// are subtracted from it afterwards.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - steps * ih;
		// 到头了不再往外拉
		if (pos == 0 && scrollingOffset > 0 || pos == count - 1 && scrollingOffset < 0) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	/**
	 * 松手后对齐到整项
	 */
	private void justify() {
		// Snaps straight back to the row, with no animation.
		scrollingOffset = 0;
		invalidate();
	}
}
