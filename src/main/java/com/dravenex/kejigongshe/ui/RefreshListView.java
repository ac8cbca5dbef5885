/*
 * Adds a header and a footer, each hidden by a negative top padding equal to its measured height,
 * and shows them by changing that padding. onTouchEvent grows the header as the user drags down
 * from the top, switching between the pull and release states. On lift in the release state it
 * shows the spinner and calls onRefresh. onScrollStateChanged opens the footer and calls
 * onLoadMore when the last row is visible. Each stays open until onRefreshComplete collapses it
 * and returns to the pull state.
 */
package com.dravenex.kejigongshe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、滑到底加载更多的 ListView。
 * 自带一个头 (refresh_header), 所以调用方自己的头从下标 1 开始; 条目点击回调的 position 已减去所有头的个数。
 * 刷新或加载结束后调用 onRefreshComplete(boolean)。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * PULL means the header is not fully pulled, RELEASE means lifting will refresh, and
	 * REFRESHING waits for onRefreshComplete.
	 */
	private static final int STATE_PULL = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;

	private View mHeader;
	private ImageView ivArr;
	private ProgressBar pbProgress;
	private TextView tvTitle;
	private TextView tvTime;
	private int mHeaderHeight;
	private View mFooter;
	private int mFooterHeight;

	private int mState = STATE_PULL;
	/**
	 * -1 means no drag start is recorded. It is reset on up or cancel.
	 */
	private int mStartY = -1;
	private boolean mLoadingMore = false;
	private OnRefreshListener mListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeader = View.inflate(context, R.layout.refresh_header, null);
		ivArr = (ImageView) mHeader.findViewById(R.id.iv_arr);
		pbProgress = (ProgressBar) mHeader.findViewById(R.id.pb_progress);
		tvTitle = (TextView) mHeader.findViewById(R.id.tv_title);
		tvTime = (TextView) mHeader.findViewById(R.id.tv_time);
		// Measuring with 0 specs, which are UNSPECIFIED, gives the natural height before the view
		// is attached.
		mHeader.measure(0, 0);
		mHeaderHeight = mHeader.getMeasuredHeight();
		mHeader.setPadding(0, -mHeaderHeight, 0, 0);
		// The header is added as not selectable.
		addHeaderView(mHeader, null, false);

		mFooter = View.inflate(context, R.layout.refresh_listview_footer, null);
		mFooter.measure(0, 0);
		mFooterHeight = mFooter.getMeasuredHeight();
		mFooter.setPadding(0, -mFooterHeight, 0, 0);
		addFooterView(mFooter, null, false);

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 点击回调的 position 是数据下标: 减去头的个数 (点在头上时为负数)
	 */
	@Override
	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: with one header, a tap on list position 3 is reported as 2.
				listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull starts only while the first list position is visible and no refresh is
			// running.
			if (mState == STATE_REFRESHING || getFirstVisiblePosition() != 0) {
				break;
			}
			// When no down was recorded, the first move becomes the start point.
			if (mStartY == -1) {
				mStartY = (int) ev.getY();
			}
			int dy = (int) ev.getY() - mStartY;
			if (dy > 0) {
				// The header follows at half the finger distance. Example: with a header of 100, a
				// drag of 240 gives padding 20. The state switches to release once the padding
				// reaches 0, which takes a drag of 200.
				int padding = dy / 2 - mHeaderHeight;
				mHeader.setPadding(0, padding, 0, 0);
				setState(padding >= 0 ? STATE_RELEASE : STATE_PULL);
				// Consumes the move so the list doesn't scroll while pulling.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			// In the release state the header is held fully open and the refresh starts. In the
			// pull state the header collapses again.
			if (mState == STATE_RELEASE) {
				mHeader.setPadding(0, 0, 0, 0);
				setState(STATE_REFRESHING);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (mState == STATE_PULL) {
				mHeader.setPadding(0, -mHeaderHeight, 0, 0);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		// Returns early so repeated moves within one state don't redo the view updates.
		if (mState == state) {
			return;
		}
		mState = state;
		switch (state) {
		case STATE_RELEASE:
			ivArr.setVisibility(View.VISIBLE);
			// The arrow turns 180 degrees for release and back to 0 for pull.
			ivArr.setRotation(180);
			pbProgress.setVisibility(View.GONE);
			tvTitle.setText(R.string.pull_to_refresh_release_label);
			break;
		case STATE_REFRESHING:
			ivArr.setVisibility(View.GONE);
			pbProgress.setVisibility(View.VISIBLE);
			tvTitle.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			ivArr.setVisibility(View.VISIBLE);
			ivArr.setRotation(0);
			pbProgress.setVisibility(View.GONE);
			tvTitle.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	/**
	 * 刷新或加载更多结束: 收起头和脚; 成功时更新刷新时间
	 */
	public void onRefreshComplete(boolean success) {
		// The footer is collapsed only when a load-more was running.
		if (mLoadingMore) {
			mLoadingMore = false;
			mFooter.setPadding(0, -mFooterHeight, 0, 0);
		}
		setState(STATE_PULL);
		mHeader.setPadding(0, -mHeaderHeight, 0, 0);
		if (success) {
			// The time updates only on success, formatted with the CHINA locale.
			tvTime.setText("最后刷新时间: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checked when scrolling stops or a fling starts.
		if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
			// The header and footer count as items, so there is data only when the count is larger
			// than the two together.
			boolean hasData = getCount() > getHeaderViewsCount() + getFooterViewsCount();
			if (hasData && getLastVisiblePosition() == getCount() - 1 && !mLoadingMore && mState != STATE_REFRESHING) {
				mLoadingMore = true;
				mFooter.setPadding(0, 0, 0, 0);
				// Jumps to the last position so the opened footer is visible.
				setSelection(getCount() - 1);
				if (mListener != null) {
					mListener.onLoadMore();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
