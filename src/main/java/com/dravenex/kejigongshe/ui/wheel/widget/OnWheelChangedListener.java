package com.dravenex.kejigongshe.ui.wheel.widget;

/**
 * 滚轮当前项改变的监听
 */
public interface OnWheelChangedListener {
	/**
	 * @param wheel    改变的滚轮
	 * @param oldValue 原来的下标
	 * @param newValue 新的下标
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
