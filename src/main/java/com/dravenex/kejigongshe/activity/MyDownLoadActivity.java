/*
 * Shows the download list by placing a BaseDownPager fragment in the content container, under a
 * header whose back arrow finishes the activity.
 */
package com.dravenex.kejigongshe.activity;

import android.view.View;
import android.widget.ImageView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.pager.BaseDownPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 我的下载: 下载列表 (BaseDownPager)
 */
public class MyDownLoadActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(parentId = R.id.hv_header, value = R.id.iv_head_left)
	private ImageView ivBack;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_download);
		ViewUtils.inject(this);
		ivBack.setOnClickListener(this);
		// The pager is added only when the container is empty, so after recreation the fragment
		// restored by the manager is not doubled.
		if (getSupportFragmentManager().findFragmentById(R.id.fl_content) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fl_content, new BaseDownPager()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_left:
			finish();
			break;
		}
	}
}
