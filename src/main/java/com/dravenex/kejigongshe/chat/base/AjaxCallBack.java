/*
 * Both callbacks are empty by default, so subclasses override only the outcome they need.
 */
package com.dravenex.kejigongshe.chat.base;

/**
 * 下载回调：在主线程上返回结果或失败原因
 */
public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
