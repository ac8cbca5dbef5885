/*
 * A write-only result holder: the error code, message and session ID have setters but no getters,
 * so they leave the object only through serialization or reflection.
 */
package com.dravenex.kejigongshe.cordova.entity;

import java.io.Serializable;

/**
 * @Description 交给网页的sessionId
 */
public class H5_SessionIdEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int errno;// 0为成功
	private String msg;
	private String sessionId;

	public void setErrno(int errno) {
		this.errno = errno;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
