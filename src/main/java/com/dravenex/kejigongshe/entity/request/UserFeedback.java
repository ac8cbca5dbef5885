/*
 * Holds a write-only feedback request: user code, opinion text, client type as a string, and
 * feedback time as a long in epoch milliseconds, e.g. setFeedTime(System.currentTimeMillis()).
 */
package com.dravenex.kejigongshe.entity.request;

import java.io.Serializable;

/**
 * @Description 意见反馈的请求
 */
public class UserFeedback implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userCode;// 用户code
	private long feedTime;// 反馈时间（毫秒）
	private String opinion;// 意见
	private String clientType;// 客户端类型 2：Android

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public void setFeedTime(long feedTime) {
		this.feedTime = feedTime;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
}
