/*
 * Shows the add-share-project layout and adds no behaviour of its own.
 */
package com.dravenex.kejigongshe.activity;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;

public class EditShareProjectActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_add_share_project);
	}

}
