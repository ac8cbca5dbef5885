/*
 * Shows the system notification page under a header with the back icon and a fixed title.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.os.Bundle;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;

public class SystemNotifyActivity extends IndexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_page);
        initComponent();
    }

    private void initComponent() {
        // The title text is fixed in code rather than taken from resources.
        setRightText(R.drawable.back_icon, mActivity.getString(R.string.empty), "系统通知");
    }

}
