/*
 * A text-editing screen for a project's constituent-module content, built on ShareProjectTextEdit
 * and preloaded from the "content" extra. The back key and the editor's showAlertDialog callback
 * both lead to alertShow. That method asks before discarding when the text has changed from its
 * starting value, and every exit sets RESULT_OK with an empty intent.
 */
package com.dravenex.kejigongshe.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.listener.SaveInfoAlertDialogListener;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.ShareProjectTextEdit;
import com.dravenex.kejigongshe.ui.widget.MyAlertDialog;

public class ConstituteEditActivity extends BaseActivity implements
		SaveInfoAlertDialogListener {
	private ShareProjectTextEdit spteConstitute;

	private boolean isUpdate = false;
	/**
	 * 从上个界面接收到的构成模块内容
	 */
	private String spteConstituteStr = "";

	/**
	 * initView reads spteConstitute.mRootView, so the editor has to be built here first.
	 */
	@Override
	protected void init() {
		spteConstitute = new ShareProjectTextEdit(mActivity, this);
		spteConstitute.setTitle("构成模块");
		spteConstitute.setContentHint("请输入您的主要构成模块...");

		String content = getIntent().getStringExtra("content");
		// A missing or empty extra leaves the baseline at "", so any non-blank input counts as a
		// change in alertShow.
		if (!StringUtils.isEmpty(content)) {
			spteConstitute.setContent(content);
			spteConstituteStr = content;
		}
	}

	@Override
	protected void initView() {
		setContentView(spteConstitute.mRootView);
	}

	@Override
	public void onBackPressed() {
		alertShow();
	}

	@Override
	public void showAlertDialog() {
		alertShow();
	}

	private void alertShow() {
		// Asks before leaving when the flag is set or when the trimmed text differs from the
		// initial value.
		if (isUpdate
				|| !spteConstitute.etContent.getText().toString().trim()
						.equals(spteConstituteStr)) {
			new MyAlertDialog(mActivity)
					.builder()
					.setMsg("您编辑的信息还没有保存，确认放弃编辑吗？")
					.setPositiveButton("放弃", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Neither exit path adds extras, so the caller receives no edited text
							// from this screen.
							Intent intent = new Intent();
							mActivity.setResult(Activity.RESULT_OK, intent);
							mActivity.finish();
						}
					})
					.setNegativeButton("继续编辑", new OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}).show();
		} else {
			Intent intent = new Intent();
			mActivity.setResult(Activity.RESULT_OK, intent);
			mActivity.finish();
		}
	}

}
