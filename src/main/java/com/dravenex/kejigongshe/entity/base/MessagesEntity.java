/*
 * Serves as the common result envelope that response types extend. All four fields have getters
 * only, so an unfilled instance reports success as false and msg, errno and error as null.
 */
package com.dravenex.kejigongshe.entity.base;

import java.io.Serializable;

/**
 * @Description 接口返回的公共信息：success、msg、errno、error
 */
public class MessagesEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean success;// 是否成功
	private String msg;// 提示信息
	private String errno;// 错误码，"0"为成功
	private String error;// 错误信息

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public String getErrno() {
		return errno;
	}

	public String getError() {
		return error;
	}
}
