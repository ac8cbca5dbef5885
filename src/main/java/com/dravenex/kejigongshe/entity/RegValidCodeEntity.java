package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;

/**
 * @Description 注册验证码
 */
public class RegValidCodeEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;
	private String validCode;// 验证码
	private String findKey;// 随机串
	private String sessionId;// session的标识ID

	public String getValidCode() {
		return validCode;
	}

	public void setValidCode(String validCode) {
		this.validCode = validCode;
	}

	public String getFindKey() {
		return findKey;
	}

	public void setFindKey(String findKey) {
		this.findKey = findKey;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
