/*
 * Builds a text-editing screen from an inflated layout whose header has cancel, title and save
 * items. Cancel asks the listener to show its dialog. Save returns the trimmed text to the calling
 * activity under the "content" extra with RESULT_OK and then finishes that activity. A text
 * watcher updates a remaining-count hint and cuts input that goes past maxNum. The constructor
 * inflates and wires every view, so setTitle, setContentHint and setContent work right after
 * construction.
 */
package com.dravenex.kejigongshe.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.listener.SaveInfoAlertDialogListener;

/**
 * 文本编辑
 */
public class ShareProjectTextEdit implements View.OnClickListener {
	
	/**
	 * Used both for the counter hint and as the length limit; for example, 502 characters show
	 * "-2/500" until trimmed.
	 */
	private int maxNum = 500;//要限制的最大字数
	
	public Activity mActivity;
	private SaveInfoAlertDialogListener alertDialogListener;
	
	public View mRootView;
	
	public TextView tvCacle,tvTitle,tvSave;
	public EditText etContent;
	public TextView tvHasnum;

	public ShareProjectTextEdit(Activity mActivity, SaveInfoAlertDialogListener alertDialogListener) {
		this.mActivity = mActivity;
		this.alertDialogListener = alertDialogListener;
		initViews();
	}

	public void initViews() {
		mRootView = View.inflate(mActivity, R.layout.share_project_text_edit, null);
		
		tvCacle = ((HeadView)(mRootView.findViewById(R.id.hv_header))).text_Head_Left;
		tvTitle = ((HeadView)(mRootView.findViewById(R.id.hv_header))).text_Head_Middle;
		tvSave = ((HeadView)(mRootView.findViewById(R.id.hv_header))).text_Head_Right;
		etContent = (EditText) mRootView.findViewById(R.id.et_content);
		tvHasnum = (TextView) mRootView.findViewById(R.id.tv_hasnum);
		
		tvCacle.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		
		etContent.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;//变化后的文本
			private int selectionStart ;
			private int selectionEnd ;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Kept so afterTextChanged can test the new length against maxNum.
				temp = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int number = maxNum - s.length();
				tvHasnum.setHint(number + "/" + maxNum);
				selectionStart = etContent.getSelectionStart();
				selectionEnd = etContent.getSelectionEnd();
				if (temp.length() > maxNum) {
					// Removes the character just before the cursor; setText then reruns this
					// watcher, so the hint is recomputed on the shortened text, e.g. 501 becomes
					// 500 and shows "0/500".
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					etContent.setText(s);
					etContent.setSelection(tempSelection);
				}
			}
		});
	}
	
	
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		// Only the cancel and save items have this listener; any other id does nothing.
		switch (v.getId()) {
		case R.id.tv_head_left:
			alertDialogListener.showAlertDialog();
			break;
		case R.id.tv_head_right:
			Intent intent = new Intent();
			intent.putExtra("content", etContent.getText().toString().trim());
			mActivity.setResult(Activity.RESULT_OK, intent);
			mActivity.finish();
			break;
		}

	}
	
	public void setTitle(String title){
		tvTitle.setText(title);
	}
	
	public void setContentHint(String hint){
		etContent.setHint(hint);
	}
	
	public void setContent(String content){
		etContent.setText(content);
	}
	
	
}
