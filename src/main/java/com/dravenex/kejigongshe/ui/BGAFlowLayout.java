/*
 * Lays out children in rows from left to right, starting a new row when the next child would
 * overflow the padded width. onMeasure groups the visible children into mLines and records each
 * row's tallest child in mLineHeights. onLayout reads those two lists to place the children, so it
 * depends on a measure pass having run first. Gaps come from XML attributes and default to 10dp.
 * Rows other than the last can spread their leftover width into the gaps between children.
 */
package com.dravenex.kejigongshe.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.dravenex.kejigongshe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局: 子 view 从左到右排, 一行放不下就换行。
 * 属性 (BGAFlowLayout): fl_horizontalChildGap, fl_verticalChildGap, fl_isDistributionWhiteSpacing (把除末行外每行的行尾空白均分到间隙里),
 * fl_isSingleLine (只排一行)。
 */
public class BGAFlowLayout extends ViewGroup {

	private int mHorizontalChildGap;
	private int mVerticalChildGap;
	private boolean mIsDistributionWhiteSpacing = false;
	private boolean mIsSingleLine = false;
	/**
	 * Rows of visible children from the last measure pass, in child order. Entry i matches the
	 * height at entry i of mLineHeights.
	 */
	private final List<List<View>> mLines = new ArrayList<List<View>>();
	private final List<Integer> mLineHeights = new ArrayList<Integer>();

	public BGAFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 10dp converted to pixels for this display. It is used when the attributes are absent or
		// unset.
		int defGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		mHorizontalChildGap = defGap;
		mVerticalChildGap = defGap;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BGAFlowLayout);
			mHorizontalChildGap = a.getDimensionPixelSize(R.styleable.BGAFlowLayout_fl_horizontalChildGap, defGap);
			mVerticalChildGap = a.getDimensionPixelSize(R.styleable.BGAFlowLayout_fl_verticalChildGap, defGap);
			mIsDistributionWhiteSpacing = a.getBoolean(R.styleable.BGAFlowLayout_fl_isDistributionWhiteSpacing, false);
			mIsSingleLine = a.getBoolean(R.styleable.BGAFlowLayout_fl_isSingleLine, false);
			a.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// An UNSPECIFIED width gives no wrapping limit, so every child fits on one row.
		int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		// Cleared on each pass so that rows from an earlier measure don't remain.
		mLines.clear();
		mLineHeights.clear();
		List<View> line = new ArrayList<View>();
		int lineWidth = 0;
		int lineHeight = 0;
		int maxLineWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// GONE children join no row, so they take no space and onLayout never places them.
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth();
			// The first child on a row adds no leading gap. Example: with a gap of 10, a row width
			// of 100 and a child of 50, the row needs 160.
			int need = line.isEmpty() ? cw : lineWidth + mHorizontalChildGap + cw;
			// A child wider than the whole width still gets a row to itself, because an empty row
			// never wraps. In single-line mode nothing wraps.
			if (!line.isEmpty() && need > available && !mIsSingleLine) {
				mLines.add(line);
				mLineHeights.add(lineHeight);
				maxLineWidth = Math.max(maxLineWidth, lineWidth);
				line = new ArrayList<View>();
				lineWidth = cw;
				lineHeight = child.getMeasuredHeight();
			} else {
				lineWidth = need;
				lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
			}
			line.add(child);
		}
		// Flushes the last row, which the loop never closes.
		if (!line.isEmpty()) {
			mLines.add(line);
			mLineHeights.add(lineHeight);
			maxLineWidth = Math.max(maxLineWidth, lineWidth);
		}

		int height = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i < mLineHeights.size(); i++) {
			// The vertical gap goes only between rows. Example: three rows of 40 with a gap of 10
			// give 140, plus padding.
			height += mLineHeights.get(i) + (i > 0 ? mVerticalChildGap : 0);
		}
		// EXACTLY keeps the given width. Otherwise the widest row plus padding is used, capped by
		// the AT_MOST size.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: maxLineWidth + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int available = getWidth() - getPaddingLeft() - getPaddingRight();
		int top = getPaddingTop();
		for (int i = 0; i < mLines.size(); i++) {
			List<View> line = mLines.get(i);
			int gap = mHorizontalChildGap;
			// Only rows other than the last that hold two or more children get spread gaps.
			if (mIsDistributionWhiteSpacing && line.size() > 1 && i < mLines.size() - 1) {
				int used = 0;
				for (View child : line) {
					used += child.getMeasuredWidth();
				}
				// Example: an available width of 300 and children of 80 each (240 in total) give
				// two gaps of 30. The gap never drops below the configured one.
				gap = Math.max(mHorizontalChildGap, (available - used) / (line.size() - 1));
			}
			int left = getPaddingLeft();
			for (View child : line) {
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
				left += child.getMeasuredWidth() + gap;
			}
			// Moves down by this row's height plus the vertical gap.
			top += mLineHeights.get(i) + mVerticalChildGap;
		}
	}
}
