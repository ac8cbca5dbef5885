/*
 * Base activity for the chat screens that share a title bar. It finds the title text and the two
 * icons, and routes the left and right title areas to onClick, where the left area finishes the
 * screen. It also provides helpers for the loading dialog, toasts, hiding the keyboard and closing
 * on the ACTION_FINISH broadcast. Subclasses call setContentView before setTitleContent or
 * setText, and call super.onClick to keep the back behavior.
 */
package com.dravenex.kejigongshe.chat.activity.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.chat.base.Constants;
import com.lidroid.xutils.ViewUtils;

/**
 * 带标题栏(title_layout)的基础Activity
 */
public class IndexActivity extends BaseActivity implements View.OnClickListener {

	public static final String ACTION_FINISH = "com.cynora.thinkchat.intent.action.ACTION_FINISH";

	/** 标题 */
	protected TextView titileTextView;
	/** 标题栏左右图标 */
	protected ImageView mLeftBtn, mRightBtn;
	/** 屏幕宽度 */
	protected int mScreenWidth;

	private BroadcastReceiver finishReceiver;

	@SuppressLint("HandlerLeak")
	protected Handler mBaseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MSG_BASE_SHOW_PROGRESS_DIALOG:
				showProgressDialog((String) msg.obj);
				break;
			case Constants.MSG_LOAD_ERROR:
				baseHideProgressDialog();
				// An obj that is not a string, or an empty one, falls back to the default
				// load_error text.
				String text = msg.obj instanceof String ? (String) msg.obj : null;
				showToast(TextUtils.isEmpty(text) ? getString(R.string.load_error) : text);
				break;
			}
		}
	};

	@Override
	protected void init() {
		// Screen width in pixels, read once when the activity initializes.
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// After each layout change, xUtils ViewUtils binds this activity's annotated fields and
		// handlers.
		ViewUtils.inject(this);
	}

	/**
	 * 标题栏: 图标资源为0时不显示
	 */
	protected void setTitleContent(int leftSource, int rightSource, String title) {
		titileTextView = (TextView) findViewById(R.id.title_tv);
		mLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mRightBtn = (ImageView) findViewById(R.id.right_btn);
		// A null title leaves the current title text unchanged.
		if (titileTextView != null && title != null) {
			titileTextView.setText(title);
		}
		if (mLeftBtn != null) {
			if (leftSource != 0) {
				mLeftBtn.setImageResource(leftSource);
				mLeftBtn.setVisibility(View.VISIBLE);
			} else {
				mLeftBtn.setVisibility(View.GONE);
			}
		}
		if (mRightBtn != null) {
			if (rightSource != 0) {
				mRightBtn.setImageResource(rightSource);
				mRightBtn.setVisibility(View.VISIBLE);
			} else {
				mRightBtn.setVisibility(View.GONE);
			}
		}
		// Both title areas are routed to this activity's onClick even when their icons are hidden.
		View left = findViewById(R.id.leftlayout);
		View right = findViewById(R.id.rightlayout);
		if (left != null) {
			left.setOnClickListener(this);
		}
		if (right != null) {
			right.setOnClickListener(this);
		}
	}

	/**
	 * 标题栏右侧文字; 空的标题和0的图标保持不变
	 */
	protected void setRightText(int leftSource, String rightText, String title) {
		// An empty title becomes null so the existing title is kept, and the right icon is hidden.
		setTitleContent(leftSource, 0, TextUtils.isEmpty(title) ? null : title);
		// setTitleContent hides the left icon for a 0 resource, so it is shown again here with
		// whatever image it already had.
		if (leftSource == 0 && mLeftBtn != null) {
			mLeftBtn.setVisibility(View.VISIBLE);
		}
		setText("", rightText, "");
	}

	/**
	 * 标题栏文字; 空字符串保持不变
	 */
	protected void setText(String leftText, String rightText, String title) {
		TextView left = (TextView) findViewById(R.id.left_text_btn);
		TextView right = (TextView) findViewById(R.id.right_text_btn);
		titileTextView = (TextView) findViewById(R.id.title_tv);
		// This method only sets and shows views; it never hides one.
		if (left != null && !TextUtils.isEmpty(leftText)) {
			left.setText(leftText);
			left.setVisibility(View.VISIBLE);
		}
		if (right != null && !TextUtils.isEmpty(rightText)) {
			right.setText(rightText);
			right.setVisibility(View.VISIBLE);
		}
		if (titileTextView != null && !TextUtils.isEmpty(title)) {
			titileTextView.setText(title);
		}
		View rightLayout = findViewById(R.id.rightlayout);
		if (rightLayout != null) {
			rightLayout.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the left title area is handled here. Subclasses handle their own ids and call super
		// first.
		if (v.getId() == R.id.leftlayout) {
			finish();
		}
	}

	public void showProgressDialog(String text) {
		// An empty text keeps the dialog's current label, and a dialog that is already visible is
		// not shown again.
		if (!TextUtils.isEmpty(text)) {
			loading.setLoadText(text);
		}
		if (!loading.isShowing()) {
			loading.show();
		}
	}

	public void hideProgressDialog() {
		if (loading.isShowing()) {
			loading.dismiss();
		}
	}

	public void baseHideProgressDialog() {
		hideProgressDialog();
	}

	public void showToast(String text) {
		Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 收到ACTION_FINISH(被迫退出登录)时关闭
	 */
	protected void registerFinishReceiver() {
		// Registers at most once per activity. Only subclasses that call this method get the
		// behavior, and onDestroy unregisters it.
		if (finishReceiver == null) {
			finishReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					finish();
				}
			};
			registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
		}
	}

	public void hideSoftKeyboard() {
		View view = getCurrentFocus();
		// Does nothing when no view has focus.
		if (view != null) {
			hideSoftKeyboard(view);
		}
	}

	public void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		if (finishReceiver != null) {
			unregisterReceiver(finishReceiver);
			// Cleared after unregistering, so a later check finds no receiver to remove.
			finishReceiver = null;
		}
		super.onDestroy();
	}
}
