/*
 * Detaches a view from its current parent so it can be added elsewhere; a view without a ViewGroup
 * parent is left alone.
 */
package com.dravenex.kejigongshe.tools;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * View 工具 (NewsFragment)
 */
public class ViewUtils {

	/**
	 * 把 view 从它的父布局中移除 (没有父布局时什么也不做)
	 */
	public static void removeParent(View view) {
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
	}
}
