/*
 * Callback contract with one checkedChange method that takes no arguments.
 */
package com.dravenex.kejigongshe.listener;

public interface CheckedChangeListener {
	public void checkedChange();
}
