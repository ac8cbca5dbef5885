/*
 * Edit screen for a patent abstract, built from a ShareProjectTextEdit whose root view becomes the
 * content. content holds the starting text from the "content" extra. Back and the editor's save
 * callback both compare the trimmed text with it: a change asks before leaving, and no change
 * finishes at once.
 */
package com.dravenex.kejigongshe.activity;

import android.content.Intent;
import android.view.View;

import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.listener.SaveInfoAlertDialogListener;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.ShareProjectTextEdit;
import com.dravenex.kejigongshe.ui.widget.MyAlertDialog;

public class PatentAbstractEditActivity extends BaseActivity implements SaveInfoAlertDialogListener{

	private ShareProjectTextEdit sptePatent;
	/**
	 * Starting text; it stays empty when the extra is missing or empty, so any typed text then
	 * counts as a change.
	 */
	private String content = "";
	@Override
	protected void init() {
		sptePatent = new ShareProjectTextEdit(mActivity,this);
		sptePatent.tvTitle.setText("专利摘要");
		sptePatent.etContent.setHint("请输入您的专利摘要...");
		String content = getIntent().getStringExtra("content");
		if(!StringUtils.isEmpty(content)){
			sptePatent.setContent(content);
			this.content = content;
		}
	}

	@Override
	protected void initView() {
		setContentView(sptePatent.mRootView);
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
		// Trimmed text is compared, so "abc  " against an original "abc" counts as unchanged and
		// closes without asking.
		if(!sptePatent.etContent.getText().toString().trim().equals(content)){
			new MyAlertDialog(mActivity)
			.builder()
			.setMsg("您编辑的信息还没有保存，确认放弃编辑吗？")
			.setPositiveButton("放弃",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("content", content);
							// Both paths send the original abstract back.
							mActivity.setResult(RESULT_OK, intent);
							mActivity.finish();
						}
					})
					.setNegativeButton("继续编辑",
							new View.OnClickListener() {
						// Does nothing, so the dialog closes and editing continues.
						@Override
						public void onClick(View v) {

						}
					}).show();
		}else{
			Intent intent = new Intent();
			intent.putExtra("content", content);
			mActivity.setResult(RESULT_OK, intent);
			mActivity.finish();
		}
	}
}
