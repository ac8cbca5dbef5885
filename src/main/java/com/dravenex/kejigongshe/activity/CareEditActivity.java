/*
 * Edits a free-text "concern" field inside a ShareProjectTextEdit view, which init builds before
 * initView sets it as the content view. Text passed in the "content" extra becomes the starting
 * text. Leaving by back or by the editor's dialog callback compares the current trimmed text with
 * it and either asks whether to discard or finishes with RESULT_OK.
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
 * 关心问题
 */
public class CareEditActivity extends BaseActivity implements SaveInfoAlertDialogListener {

    private ShareProjectTextEdit spteCare;
    /**
     * When true, forces the discard prompt even if the text is unchanged.
     */
    private boolean isUpdate = false;
    /**
     * Starting text; stays "" when the extra is missing or empty, so any non-blank input triggers
     * the prompt.
     */
    private String spteCareStr = "";

    @Override
    protected void init() {
        spteCare = new ShareProjectTextEdit(mActivity, this);
        spteCare.tvTitle.setText("关心问题");
        spteCare.etContent.setHint("输入您关心的问题...");

        String content = getIntent().getStringExtra("content");
        if(!StringUtils.isEmpty(content)){
            spteCare.setContent(content);
            spteCareStr = content;
        }
    }

    @Override
    protected void initView() {
        setContentView(spteCare.mRootView);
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
        // Any one of these tests shows the dialog; the text test is true only when the text
        // differs from the starting text.
        if (isUpdate || !spteCare.etContent.getText().toString().trim().equals(spteCareStr.trim())) {
            new MyAlertDialog(mActivity).builder().setMsg("您编辑的信息还没有保存，确认放弃编辑吗？")
                    .setPositiveButton("放弃", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // Discarding still returns RESULT_OK with an empty Intent, so the
                            // caller gets no text back from this path.
                            mActivity.setResult(RESULT_OK, intent);
                            mActivity.finish();
                        }
                    }).setNegativeButton("继续编辑", new View.OnClickListener() {
                // The "继续编辑" handler does nothing itself; the activity stays open.
                @Override
                public void onClick(View v) {

                }
            }).show();
        } else {
            Intent intent = new Intent();
            mActivity.setResult(RESULT_OK, intent);
            mActivity.finish();
        }
    }

}
