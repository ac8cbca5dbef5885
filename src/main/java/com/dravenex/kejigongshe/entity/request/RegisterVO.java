/*
 * Holds the old and new password for a request. There are no getters, so nothing in this class
 * reads the values back.
 */
package com.dravenex.kejigongshe.entity.request;

import java.io.Serializable;

/**
 * @Description 修改密码的请求
 */
public class RegisterVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String oldPassword;// 原密码
	private String newPassword;// 新密码

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
