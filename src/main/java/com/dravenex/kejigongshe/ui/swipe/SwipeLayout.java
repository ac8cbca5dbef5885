/*
 * Shows the back view by scrolling this layout sideways. The front view fills the bounds, and the
 * back view sits just past the right edge, so a scroll X from 0 to the back view's width slides it
 * into view. A drag starts once horizontal movement passes the touch slop and outweighs vertical
 * movement. The drag follows the finger within that range, and on release it animates fully open
 * or closed depending on which half it is in. Every scroll recomputes the status and, when notify
 * is on, reports status changes to the listener.
 */
package com.dravenex.kejigongshe.ui.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 侧滑删除的行: 第 0 个子 view 是后面的按钮 (放在右侧), 第 1 个是前面的内容。向左滑露出按钮。
 */
public class SwipeLayout extends FrameLayout implements SwipeLayoutInterface {

	public enum Status {
		Close, Open, Swiping
	}

	public interface SwipeListener {
		void onOpen(SwipeLayout layout);

		void onClose(SwipeLayout layout);

		void onStartOpen(SwipeLayout layout);

		void onStartClose(SwipeLayout layout);
	}

	private Status mStatus = Status.Close;
	private SwipeListener mSwipeListener;
	private boolean mCanSwipe = true;
	/**
	 * Controls whether scrolls report status changes. Each open or close call sets it, and
	 * starting a drag turns it back on.
	 */
	private boolean mNotify = true;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * The scroll position at touch down, used as the base for the drag offset.
	 */
	private int mDownScrollX;
	private boolean mDragging;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public View getFrontView() {
		return getChildAt(1);
	}

	private View getBackView() {
		return getChildAt(0);
	}

	private int getRange() {
		// The open distance is the back view's measured width, or 0 when there is no child.
		return getBackView() == null ? 0 : getBackView().getMeasuredWidth();
	}

	public void setSwipeListener(SwipeListener swipeListener) {
		mSwipeListener = swipeListener;
	}

	public void setCanSwipe(boolean canSwipe) {
		mCanSwipe = canSwipe;
	}

	@Override
	public Status getCurrentStatus() {
		return mStatus;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int w = right - left;
		int h = bottom - top;
		View front = getFrontView();
		View back = getBackView();
		if (front != null) {
			front.layout(0, 0, w, h);
		}
		if (back != null) {
			// Placed off the right edge, where a positive scroll brings it into view.
			back.layout(w, 0, w + back.getMeasuredWidth(), h);
		}
	}

	@Override
	public void open() {
		open(true, true);
	}

	public void open(boolean smooth, boolean notify) {
		moveTo(getRange(), smooth, notify);
	}

	@Override
	public void close() {
		close(true, true);
	}

	public void close(boolean smooth, boolean notify) {
		moveTo(0, smooth, notify);
	}

	private void moveTo(int x, boolean smooth, boolean notify) {
		mNotify = notify;
		// Stops a running animation so it can't override the new target.
		mScroller.abortAnimation();
		if (smooth && getScrollX() != x) {
			// Animates from the current X to the target over 250 ms.
			mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
			invalidate();
		} else {
			// Jumps at once, which also covers the case where the layout is already at the target.
			scrollTo(x, 0);
		}
	}

	@Override
	public void computeScroll() {
		// Each frame scrolls to the animated X and invalidates, which asks for the next frame
		// until the scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			invalidate();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateStatus();
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		// 距离不变时 onScrollChanged 不会调用, 这里也更新一次状态
		updateStatus();
	}

	private void updateStatus() {
		int x = getScrollX();
		Status last = mStatus;
		// Example: with a range of 120, a scroll of 0 is Close, 120 is Open and 60 is Swiping.
		if (x <= 0) {
			mStatus = Status.Close;
		} else if (x >= getRange()) {
			mStatus = Status.Open;
		} else {
			mStatus = Status.Swiping;
		}
		// Reports only real changes, and only when notify is on and a listener is set.
		if (last == mStatus || !mNotify || mSwipeListener == null) {
			return;
		}
		if (mStatus == Status.Open) {
			mSwipeListener.onOpen(this);
		} else if (mStatus == Status.Close) {
			mSwipeListener.onClose(this);
		} else if (last == Status.Close) {
			mSwipeListener.onStartOpen(this);
		} else {
			mSwipeListener.onStartClose(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mCanSwipe) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownScrollX = getScrollX();
			mDragging = false;
			mScroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// Only a mainly horizontal move beyond the slop starts a drag.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				startDrag();
			}
			break;
		default:
			break;
		}
		// Once dragging, the gesture is intercepted from the children and handled in onTouchEvent.
		return mDragging;
	}

	private void startDrag() {
		mDragging = true;
		mNotify = true;
		ViewParent parent = getParent();
		if (parent != null) {
			// Keeps the parent, such as a list, from taking over the gesture mid-swipe.
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mCanSwipe) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownScrollX = getScrollX();
			// Claims the gesture when no child took the down event.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				startDrag();
			}
			if (mDragging) {
				// Moving left (negative dx) increases the scroll. Example: from scroll 0 with a
				// range of 120, dx = -50 gives 50, and dx = -200 is clamped to 120.
				int x = Math.max(0, Math.min(getRange(), (int) (mDownScrollX - dx)));
				scrollTo(x, 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// Past half opens. Example: with a range of 120, a scroll of 61 opens and 60
				// closes.
				if (getScrollX() > getRange() / 2) {
					open(true, true);
				} else {
					close(true, true);
				}
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
