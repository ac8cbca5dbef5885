/*
 * Callback contract with one onPagerClick method that takes no arguments.
 */
package com.dravenex.kejigongshe.listener;

public interface OnPagerImageClickListener {
	public void onPagerClick();
}
