/*
 * The registration step header, inflated from register_lead_head. selectState marks a step as
 * current: it gives a circle TextView the blue round background and turns a title's text colour
 * and two connecting lines blue, each found by an id the caller passes.
 */
package com.dravenex.kejigongshe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;

public class RegisterIndexHeadView extends LinearLayout {

	View	rootView;

	public RegisterIndexHeadView(Context context,
			AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	public RegisterIndexHeadView(Context context) {
		super(context);

		initView(context);
	}

	private void initView(Context context) {

		rootView = View.inflate(context, R.layout.register_lead_head, this);
	}
	
	// an id of 1 means the corresponding view is left unchanged
	public void selectState(int tvId,int titleId,int lineLeftId,int lineRightId){
		// Each id must exist in the inflated layout, because the result of findViewById is used
		// without a null check. Nothing here resets earlier steps, so the marks from several calls
		// add up.
		if (1!=tvId) {
			TextView tvFirst = (TextView) rootView.findViewById(tvId);
			tvFirst.setBackgroundResource(R.drawable.register_index_circular_blue);
		}
		if (1!=titleId) {
			TextView tvSecond = (TextView) rootView.findViewById(titleId);
			tvSecond.setTextColor(getResources().getColor(R.color.other_bule));
		}
		if (1!=lineLeftId) {
			View lineLeft = rootView.findViewById(lineLeftId);
			lineLeft.setBackgroundColor(getResources().getColor(R.color.other_bule));
		}
		if (1!=lineRightId) {
			View lineRight = rootView.findViewById(lineRightId);
			lineRight.setBackgroundColor(getResources().getColor(R.color.other_bule));
		}
	}
}
