/*
 * A vertical LinearLayout that builds every adapter row at once. setAdapter drops all children and
 * asks the adapter for new views. Nothing watches the adapter, so data changes show only after
 * setAdapter is called again.
 */
package com.dravenex.kejigongshe.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 用 Adapter 填充的竖直 LinearLayout (放在 ScrollView 里代替 ListView); 每次 setAdapter 重建所有行
 */
public class LinearLayoutForListView extends LinearLayout {

	private BaseAdapter adapter;
	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		void onItemClicked(View v, Object data, int position);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		bindLinearLayout();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private void bindLinearLayout() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			// A null convertView means each row is built new, with no recycling.
			final View v = adapter.getView(i, null, this);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The listener is read at click time, so it can be set before or after
					// setAdapter.
					if (onItemClickListener != null) {
						onItemClickListener.onItemClicked(view, adapter.getItem(position), position);
					}
				}
			});
			addView(v);
		}
	}
}
