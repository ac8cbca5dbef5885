/*
 * Shows a centered, undimmed dialog on a transparent background. Its text gets one to three
 * trailing dots that cycle every 600 ms. show starts the dot runnable on the handler, and hide and
 * dismiss remove it. setLoadText sets the base text that the dots are added to.
 */
package com.dravenex.kejigongshe.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;

/**
 * 加载对话框: 文字后面的点循环增减
 */
@SuppressLint("InflateParams")
public class LoadingDialog extends Dialog {

	private TextView loadtext;
	private StringBuffer point = new StringBuffer("");
	private int runTime = 600;
	private String content = "";
	private Handler handler = new Handler();

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The dots cycle from none to ".", "..", "...", and then back to none.
			if (point.length() < 3) {
				point.append(".");
			} else {
				point.delete(0, point.length());
			}
			loadtext.setText(content + point.toString());
			// The runnable reposts itself, so the dots keep changing until hide or dismiss removes
			// it.
			handler.postDelayed(runnable, runTime);
		}
	};

	public LoadingDialog(Context context) {
		// A tab's activity has no window of its own: the dialog belongs to the TabActivity.
		super(context instanceof Activity && ((Activity) context).getParent() != null ? ((Activity) context).getParent() : context,
				R.style.loading_dialog);
		// Inflates with getContext(), which is the context chosen above, so the parent activity is
		// used for a tab's activity.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.loadingdialog, null);
		loadtext = (TextView) view.findViewById(R.id.loading_text);
		setContentView(view);
		Window window = getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		// A dim amount of 0 leaves the screen behind the dialog undimmed.
		lp.dimAmount = 0f;
		window.setAttributes(lp);
	}

	public void setLoadText(String content) {
		this.content = content;
		loadtext.setText(content);
	}

	@Override
	public void show() {
		super.show();
		// Removing the runnable first keeps repeated show calls from starting a second loop.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, runTime);
	}

	@Override
	public void hide() {
		handler.removeCallbacks(runnable);
		super.hide();
	}

	@Override
	public void dismiss() {
		handler.removeCallbacks(runnable);
		super.dismiss();
	}
}
