/*
 * Transparent, centred loading dialog whose text gets an animated suffix of zero to three dots.
 * setLoadText starts a loop: the runnable sends a message, and the handler updates the text and
 * reposts the runnable after runTime. dismiss cancels the pending runnable.
 */
package com.dravenex.kejigongshe.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;

@SuppressLint("InflateParams") public class LoadingDialogWatermark extends Dialog {
	private TextView loadtext;
	private StringBuffer point = new StringBuffer("");
	private int runTime = 600;
	private String content;
	/**
	 * Created with no looper argument, so it binds to the constructing thread's looper; the dialog
	 * must be built on a thread that has one, normally the UI thread.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			// Trace for content "Loading": the suffix goes ".", "..", "...", then the buffer is
			// cleared and the bare text shows again. A full round is four steps, or 2400 ms at 600
			// ms each.
			if (point.length() < 3) {
				point.append(".");
				loadtext.setText(content + point.toString());
			} else {
				point.delete(0, point.length());
				loadtext.setText(content + point.toString());
			}
			handler.postDelayed(runnable, runTime);
		}

	};
	private Runnable runnable = new Runnable() {
		@Override public void run() {
			handler.sendMessage(new Message());
		}
	};

	public LoadingDialogWatermark(Context context) {
		super(context, R.style.dialog_style_view);
		View view = LayoutInflater.from(context).inflate(R.layout.loadingdialog_watermark, null);
		loadtext = (TextView) view.findViewById(R.id.loading_text);// 提示文字
		setContentView(view);
		Window gifDialogWindow = this.getWindow();
		gifDialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = gifDialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		// No dimming behind the dialog, while alpha 0.85 makes the dialog itself slightly
		// see-through.
		lp.dimAmount = 0f;
		lp.alpha = 0.85f;
		gifDialogWindow.setAttributes(lp);
	}

	public void setLoadText(String content) {
		this.content = content;
		loadtext.setText(content);
		handler.postDelayed(runnable, runTime);
	}

	@Override public void dismiss() {
		handler.removeCallbacks(runnable);
		super.dismiss();
	}

}
