/*
 * Holds a status pair of an int code and text msg. An unfilled instance has code 0, which reads
 * the same as success.
 */
package com.dravenex.kejigongshe.entity.base;

import java.io.Serializable;

/**
 * @Description 聊天服务器返回的状态：code 为0表示成功
 */
public class StateEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
