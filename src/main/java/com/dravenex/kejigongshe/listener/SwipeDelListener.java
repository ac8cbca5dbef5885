/*
 * Callback contract that hands a string id to implementers through onClickDel.
 */
package com.dravenex.kejigongshe.listener;

public interface SwipeDelListener {
	public void onClickDel(String id);
}
