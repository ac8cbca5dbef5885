package com.dravenex.kejigongshe.activity;

import android.view.View;
import android.widget.ImageView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 版权信息(设置页打开): 标题栏、应用名和版权声明
 */
public class CopyrightActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(parentId = R.id.hv_header, value = R.id.iv_head_left)
	private ImageView ivBack;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_copyright);
		// Injection fills ivBack from the inflated layout, so it must come after setContentView
		// and before the listener call.
		ViewUtils.inject(this);
		ivBack.setOnClickListener(this);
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
