/*
 * Edits an application-prospect summary in a ShareProjectTextEdit view, prefilled from the
 * "content" intent extra. The back key and the view's save-alert callback both go through
 * alertShow. It asks before discarding changed text and otherwise closes at once.
 */
package com.dravenex.kejigongshe.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.listener.SaveInfoAlertDialogListener;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.ShareProjectTextEdit;
import com.dravenex.kejigongshe.ui.widget.MyAlertDialog;

public class ProspectEditActivity extends BaseActivity implements SaveInfoAlertDialogListener {

    private boolean isUpdate = false;
    /**
     * Text the editor starts with; an empty or missing extra leaves it as "".
     */
    private String spteProspectStr = "";
    private ShareProjectTextEdit spteProspect;

    @Override
    protected void init() {
        spteProspect = new ShareProjectTextEdit(mActivity, this);
        /**
         * 应用前景信息
         */
        spteProspect.setTitle("应用前景");
        spteProspect.setContentHint("请输入您的应用前景摘要...");
        String content = getIntent().getStringExtra("content");
        if (!StringUtils.isEmpty(content)) {
            spteProspect.setContent(content);
            spteProspectStr = content;
        }
    }

    @Override
    protected void initView() {
        // Uses the root view built in init, so init must run first.
        setContentView(spteProspect.mRootView);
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
        // The current text is trimmed before the comparison; e.g. an original "abc" and a current
        // "abc " count as unchanged and close without asking.
        if (isUpdate || !spteProspect.etContent.getText().toString().trim().equals(spteProspectStr)) {
            new MyAlertDialog(mActivity).builder().setMsg("您编辑的信息还没有保存，确认放弃编辑吗？").setPositiveButton("放弃", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Both exits set RESULT_OK with an intent that carries no extras.
                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();
                }
            }).setNegativeButton("继续编辑", new View.OnClickListener() {
                // The empty handler lets the dialog close and editing continue.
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
