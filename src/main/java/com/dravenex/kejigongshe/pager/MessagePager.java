/*
 * Fragment page that inflates the message_pager layout and returns it, with no view injection or
 * data loading of its own.
 */
package com.dravenex.kejigongshe.pager;

import android.view.View;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.pager.base.BaseFragment;

public class MessagePager extends BaseFragment{
	@Override
	public View initViews() {
		View view = View.inflate(mActivity, R.layout.message_pager, null);
		return view;
	}

}
