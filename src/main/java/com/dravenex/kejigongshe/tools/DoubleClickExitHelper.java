/*
 * Implements press-back-twice-to-exit for one activity. The first back press shows a toast, sets
 * isOnKeyBacking, and posts a runnable on the main looper that clears the flag after 2 seconds. A
 * second back press inside that window removes the pending reset, hides the toast and exits
 * through AppManager. Callers forward onKeyDown here and treat true as handled.
 */
package com.dravenex.kejigongshe.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dravenex.kejigongshe.app.AppManager;

/**
 * 双击返回键退出程序
 */
public class DoubleClickExitHelper {

	private final Activity mActivity;
	private boolean isOnKeyBacking;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Toast mBackToast;

	/**
	 * Closes the 2-second window: clears the flag and hides the toast if it is still showing.
	 */
	private final Runnable onBackTimeRunnable = new Runnable() {
		@Override
		public void run() {
			isOnKeyBacking = false;
			if (mBackToast != null) {
				mBackToast.cancel();
			}
		}
	};

	public DoubleClickExitHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Setting false only clears the flag; a reset already queued still runs later and does nothing
	 * further.
	 */
	public void setOnKeyBacking(boolean onKeyBacking) {
		isOnKeyBacking = onKeyBacking;
	}

	/**
	 * 第一次按返回键提示，2秒内再按一次退出程序
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys return false, so the activity's own key handling still applies.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (isOnKeyBacking) {
			// The pending reset is removed first, so it cannot fire after the exit has begun.
			mHandler.removeCallbacks(onBackTimeRunnable);
			if (mBackToast != null) {
				mBackToast.cancel();
			}
			AppManager.getAppManager().AppExit(mActivity);
			return true;
		}
		isOnKeyBacking = true;
		mBackToast = Toast.makeText(mActivity, "再按一次退出程序", Toast.LENGTH_SHORT);
		mBackToast.show();
		mHandler.postDelayed(onBackTimeRunnable, 2000);
		return true;
	}
}
