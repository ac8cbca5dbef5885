/*
 * Holds a write-only login request with login name and password. ApiClient.login builds its own
 * map with the same two keys instead.
 */
package com.dravenex.kejigongshe.entity.request;

import java.io.Serializable;

/**
 * @Description 登录的请求
 */
public class UserLoginEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String loginName;// 登录名
	private String password;// 密码

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
