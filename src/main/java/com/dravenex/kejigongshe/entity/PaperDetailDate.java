/*
 * Pairs one paper's detail record with the logged-in user's record in a MessagesEntity subclass.
 * The two are set separately, and either reads null if it was never set.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;

/**
 * 论文详情
 */
public class PaperDetailDate extends MessagesEntity {

	private PaperEntity paper;
	private UserEntity loginUser;
	
	public UserEntity getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(UserEntity loginUser) {
		this.loginUser = loginUser;
	}

	public PaperEntity getPaper() {
		return paper;
	}

	public void setPaper(PaperEntity paper) {
		this.paper = paper;
	}
	
	
	
	
}
