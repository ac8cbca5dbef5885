/*
 * Editing screen for a project's core-function text. A ShareProjectTextEdit view is built in init
 * and installed as the content view in initView, so initView depends on init having run first. The
 * starting text comes from the content extra and is kept as the baseline. The back press and the
 * SaveInfoAlertDialogListener callback both go through alertShow, which either finishes with
 * RESULT_OK at once or asks for confirmation first.
 */
package com.dravenex.kejigongshe.activity;

import android.content.Intent;
import android.view.View;

import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.listener.SaveInfoAlertDialogListener;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.ShareProjectTextEdit;
import com.dravenex.kejigongshe.ui.widget.MyAlertDialog;

/**
 * 项目核心功能
 */
public class FunctionEditActivity extends BaseActivity implements SaveInfoAlertDialogListener{
	
	private ShareProjectTextEdit spteFunction;
	
	private boolean isUpdate = false;
	/**
	 * Baseline for the unsaved-changes check; it stays empty when no content extra is given, so
	 * any typed text then triggers the prompt.
	 */
	private String spteFunctionStr = "";

	@Override
	protected void init() {
		spteFunction = new ShareProjectTextEdit(mActivity, this);
		spteFunction.setTitle("核心功能");
		spteFunction.setContentHint("请输入您的核心功能摘要...");
		
		String content = getIntent().getStringExtra("content");
		if(!StringUtils.isEmpty(content)){
			spteFunction.setContent(content);
			spteFunctionStr = content;
		}
	}
	
	@Override
	protected void initView() {
		setContentView(spteFunction.mRootView);
	}
	
	@Override
	public void onBackPressed() {
		alertShow();
	}

	@Override
	public void showAlertDialog() {
		alertShow();
	}
	
	/**
	 * 提示
	 * */
	private void alertShow() {
		// Leaves without asking only when isUpdate is false and the trimmed field still equals
		// what was passed in.
		if(!isUpdate&&spteFunction.etContent.getText().toString().trim().equals(spteFunctionStr)){
			Intent intent = new Intent();
			mActivity.setResult(RESULT_OK, intent);
			mActivity.finish();
		}else{
			// Neither button saves anything: leaving still reports RESULT_OK with an empty Intent,
			// and the negative button only closes the dialog.
			new MyAlertDialog(mActivity).builder().setMsg("您编辑的信息还没有保存，确认放弃编辑吗？")
			.setPositiveButton("放弃",new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					mActivity.setResult(RESULT_OK, intent);
					mActivity.finish();
				}
			}).setNegativeButton("继续编辑", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
		}
	}
	
}
