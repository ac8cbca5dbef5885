/*
 * Edits a work-content text and returns it when the screen closes, asking first if the text now
 * differs from what was passed in. init builds the edit widget before BaseActivity calls initView,
 * which uses the widget's root view as the layout.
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
 * 编辑工作内容
 */
public class WorkExperienceEditActivity extends BaseActivity implements
		SaveInfoAlertDialogListener {

	private ShareProjectTextEdit spteWorkExperience;
	/**
	 * Original text from the "content" extra, or empty when none is given; both the change check
	 * and the returned result use it.
	 */
	private String contentStr = "";

	@Override
	protected void init() {
		spteWorkExperience = new ShareProjectTextEdit(mActivity, this);
		spteWorkExperience.tvTitle.setText("工作内容");
		spteWorkExperience.etContent.setHint("请输入您的工作内容...");

		String content = getIntent().getStringExtra("content");
		if (!StringUtils.isEmpty(content)) {
			spteWorkExperience.setContent(content);
			contentStr = content;
		}
	}

	@Override
	protected void initView() {
		setContentView(spteWorkExperience.mRootView);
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
		// The field is trimmed before the check, so with an original of "abc", a field holding
		// "abc  " counts as unchanged and the screen closes without asking.
		if (!spteWorkExperience.etContent.getText().toString().trim()
				.equals(contentStr)) {
			new MyAlertDialog(mActivity).builder()
					.setMsg("您编辑的信息还没有保存，确认放弃编辑吗？")
					.setPositiveButton("放弃", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("content", contentStr);
							// Discarding and leaving unchanged both send the original content back.
							mActivity.setResult(RESULT_OK, intent);
							mActivity.finish();
						}
					})
					.setNegativeButton("继续编辑", new View.OnClickListener() {
						// Choosing to keep editing does nothing else here, so the activity stays
						// open with its text.
						@Override
						public void onClick(View v) {
						}
					}).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("content", contentStr);
			mActivity.setResult(RESULT_OK, intent);
			mActivity.finish();
		}
	}
}
