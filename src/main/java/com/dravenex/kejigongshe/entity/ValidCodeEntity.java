/*
 * Carries a verification code, a find key and a session id as three independent strings in a
 * MessagesEntity subclass, with the same fields as GetValidCodeEntity.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;

public class ValidCodeEntity extends MessagesEntity{
	private static final long serialVersionUID = 1L;
	private String validCode;
	private String findKey;
	private String sessionId;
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
