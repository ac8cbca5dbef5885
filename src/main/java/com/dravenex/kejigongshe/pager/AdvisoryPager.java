/*
 * Fragment page that inflates the advisory_pager layout and runs xUtils view injection on it. It
 * also implements a click handler whose switch sends every view id to the default branch.
 */
package com.dravenex.kejigongshe.pager;

import android.view.View;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.pager.base.BaseFragment;
import com.lidroid.xutils.ViewUtils;

/**
 * 用途：资讯界面
 * <p/>
 */

public class AdvisoryPager extends BaseFragment implements View.OnClickListener{

	
	
	@Override
	public View initViews() {
		View view = View.inflate(mActivity,R.layout.advisory_pager, null);
		
		ViewUtils.inject(this,view);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		

		default:
			break;
		}
	}
	
	
	
}
