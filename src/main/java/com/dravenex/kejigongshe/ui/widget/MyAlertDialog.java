/*
 * Wraps a Dialog holding a message, an optional checkbox row and up to two buttons. builder() must
 * run before any other call, because it inflates the view and creates the dialog that the setters
 * and show use. The set*Button calls only bind text and a listener and raise a flag. show turns
 * the flags into visible buttons, then clears them for the next show.
 */
package com.dravenex.kejigongshe.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;

/**
 * 确认对话框 (builder 风格): new MyAlertDialog(ctx).builder().setMsg(..).setPositiveButton(..).setNegativeButton(..).show()。
 * 点按钮先关闭对话框再调用监听; 没设按钮时只显示一个 "确定"。isShowProjectDelete 显示一行勾选框, isChecked 读它。
 * 同一个实例可以多次 show, 每次 set 的按钮替换上一次的。
 */
public class MyAlertDialog {
	private final Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView txt_msg;
	private LinearLayout is_group_show;
	private CheckBox is_group_delete_button;
	private TextView is_group_delete_text;
	private Button btn_neg;
	private Button btn_pos;
	private ImageView img_line;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	public MyAlertDialog(Context context) {
		// A tab's activity has no window of its own: the dialog belongs to the TabActivity.
		this.context = context instanceof Activity && ((Activity) context).getParent() != null
				? ((Activity) context).getParent() : context;
	}

	public MyAlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		is_group_show = (LinearLayout) view.findViewById(R.id.is_group_show);
		is_group_delete_button = (CheckBox) view.findViewById(R.id.is_group_delete_button);
		is_group_delete_text = (TextView) view.findViewById(R.id.is_group_delete_text);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		img_line = (ImageView) view.findViewById(R.id.img_line);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// 宽度为屏幕的 85%
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// For example, a 1080 px wide screen gives a 918 px wide box.
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (width * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public MyAlertDialog setMsg(String msg) {
		txt_msg.setText(msg);
		return this;
	}

	/**
	 * 显示一行勾选框, label 是它后面的文字
	 */
	public MyAlertDialog isShowProjectDelete(String label) {
		is_group_show.setVisibility(View.VISIBLE);
		is_group_delete_text.setText(label);
		return this;
	}

	public boolean isChecked() {
		// The state stays on the checkbox after dismiss, so button listeners can still read it.
		return is_group_delete_button.isChecked();
	}

	public MyAlertDialog setPositiveButton(String text, OnClickListener listener) {
		showPosBtn = true;
		bind(btn_pos, text, listener);
		return this;
	}

	public MyAlertDialog setNegativeButton(String text, OnClickListener listener) {
		showNegBtn = true;
		bind(btn_neg, text, listener);
		return this;
	}

	/** 按钮先关闭对话框再调用监听 */
	private void bind(Button button, String text, final OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// A null listener, as with the default button, only closes the dialog.
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	private void setLayout() {
		// Everything is hidden first, so a button left visible by an earlier show does not stay
		// visible.
		btn_pos.setVisibility(View.GONE);
		btn_neg.setVisibility(View.GONE);
		img_line.setVisibility(View.GONE);
		// With neither button set, a positive "确定" with no listener is added, which just closes
		// the dialog.
		if (!showPosBtn && !showNegBtn) {
			setPositiveButton("确定", null);
		}
		// Two buttons take the right and left selectors with the divider line between them; a
		// single button takes the single selector.
		if (showPosBtn && showNegBtn) {
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.alertdialog_right_selector);
			btn_neg.setVisibility(View.VISIBLE);
			btn_neg.setBackgroundResource(R.drawable.alertdialog_left_selector);
			img_line.setVisibility(View.VISIBLE);
		} else if (showPosBtn) {
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
		} else {
			btn_neg.setVisibility(View.VISIBLE);
			btn_neg.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
	}

	public void show() {
		setLayout();
		// The flags are cleared after layout, so a later show with no new set calls displays only
		// the default "确定".
		showPosBtn = false;
		showNegBtn = false;
		dialog.show();
	}
}
