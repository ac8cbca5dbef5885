/*
 * Lets callers open, close and query a swipe layout's state.
 */
package com.dravenex.kejigongshe.ui.swipe;

/**
 * 侧滑布局的打开、关闭及状态查询
 */
public interface SwipeLayoutInterface {
	public void open();
	public void close();
	public SwipeLayout.Status getCurrentStatus();
}
