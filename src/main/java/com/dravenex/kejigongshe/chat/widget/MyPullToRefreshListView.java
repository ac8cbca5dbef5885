/*
 * A vertical container whose refresh header sits above its own ListView, hidden by a negative top
 * margin equal to the header's measured height. onInterceptTouchEvent takes over a downward drag
 * once the list is at its top. onTouchEvent then moves the header by half the finger distance and
 * picks pull or release. Lifting either starts a refresh or collapses the header. setState updates
 * the arrow, spinner and label and then notifies the listener, and callers end a refresh with
 * onRefreshComplete.
 */
package com.dravenex.kejigongshe.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;

/**
 * 下拉刷新容器: 上面是刷新头 (pull_to_refresh_view, 含 pull_to_refresh_time), 下面是一个不带头的 ListView (getList())。
 * 状态 0 收起, 1 下拉中, 2 松开即刷新, 3 正在刷新; 每次状态改变都通知 OnChangeStateListener。
 */
public class MyPullToRefreshListView extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_PULL = 1;
	public static final int STATE_RELEASE = 2;
	public static final int STATE_REFRESHING = 3;

	public interface OnChangeStateListener {
		void onChangeState(MyPullToRefreshListView v, int state);
	}

	private View mHeader;
	private ImageView mArrow;
	private ProgressBar mProgress;
	private TextView mText;
	private ListView mList;
	private int mHeaderHeight;
	private int mState = STATE_NORMAL;
	private float mDownY;
	private boolean mDragging;
	private int mTouchSlop;
	private OnChangeStateListener mListener;

	public MyPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = View.inflate(context, R.layout.pull_to_refresh_view, null);
		mArrow = (ImageView) mHeader.findViewById(R.id.pull_to_refresh_image);
		mProgress = (ProgressBar) mHeader.findViewById(R.id.pull_to_refresh_progress);
		mText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		// Measured with unspecified specs because layout has not run yet. The height sets both the
		// hidden margin and the release threshold.
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = -mHeaderHeight;
		addView(mHeader, lp);
		mList = new ListView(context);
		addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getList() {
		return mList;
	}

	public void setOnChangeStateListener(OnChangeStateListener listener) {
		mListener = listener;
	}

	/**
	 * 不用手势, 直接进入刷新状态; 正在刷新时也再通知一次状态 3
	 */
	public void clickrefresh() {
		setHeaderMargin(0);
		// setState ignores a state equal to the current one, so forcing NORMAL first is what lets
		// state 3 be sent again.
		mState = STATE_NORMAL;
		setState(STATE_REFRESHING);
	}

	public void onRefreshComplete() {
		setHeaderMargin(-mHeaderHeight);
		setState(STATE_NORMAL);
	}

	private boolean listAtTop() {
		if (mList.getFirstVisiblePosition() != 0) {
			return false;
		}
		// An empty list counts as being at the top. Otherwise the first row must not start above
		// the top padding.
		return mList.getChildCount() == 0 || mList.getChildAt(0).getTop() >= mList.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once this is true, the rest of the gesture goes to onTouchEvent instead of the list.
			if (mState != STATE_REFRESHING && ev.getY() - mDownY > mTouchSlop && listAtTop()) {
				mDragging = true;
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true on down keeps later events coming when no child took the touch.
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mState == STATE_REFRESHING) {
				return true;
			}
			// Half the drag minus the header height. With a 120 px header, a 300 px drag gives 30
			// (release) and a 100 px drag gives -70 (pull).
			int margin = (int) ((ev.getY() - mDownY) / 2) - mHeaderHeight;
			// Clamped so an upward drag cannot push the header above its hidden position, while
			// the state uses the unclamped value.
			setHeaderMargin(Math.max(-mHeaderHeight, margin));
			setState(margin >= 0 ? STATE_RELEASE : STATE_PULL);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// Only the release state starts a refresh. Lifting during pull collapses the header,
			// and lifting while refreshing leaves it open.
			if (mState == STATE_RELEASE) {
				clickrefresh();
			} else if (mState != STATE_REFRESHING) {
				onRefreshComplete();
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	private void setHeaderMargin(int margin) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.topMargin = margin;
		mHeader.setLayoutParams(lp);
	}

	private void setState(int state) {
		// Repeated states are ignored, so the listener hears each change once.
		if (state == mState) {
			return;
		}
		mState = state;
		switch (state) {
		case STATE_RELEASE:
			mArrow.setVisibility(View.VISIBLE);
			mArrow.setRotation(180);
			mProgress.setVisibility(View.GONE);
			mText.setText(R.string.pull_to_refresh_release_label);
			break;
		case STATE_REFRESHING:
			mArrow.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			mText.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default: // STATE_PULL, STATE_NORMAL
			mArrow.setVisibility(View.VISIBLE);
			mArrow.setRotation(0);
			mProgress.setVisibility(View.GONE);
			mText.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
		if (mListener != null) {
			mListener.onChangeState(this, state);
		}
	}
}
