/*
 * Login state for the web page. status and sessionId can only be set, while userCode can also be
 * read back.
 */
package com.dravenex.kejigongshe.cordova.entity;

import java.io.Serializable;

/**
 * @Description 交给网页的登录信息
 */
public class LoginInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean status;// 是否登录
	private String sessionId;
	private String userCode;// 用户code

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
}
