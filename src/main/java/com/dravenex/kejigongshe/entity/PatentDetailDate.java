/*
 * Pairs one patent's detail record with the logged-in user's record in a MessagesEntity subclass.
 * The two are set separately, and either reads null if it was never set.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;

/**
 * 专利详情
 */
public class PatentDetailDate extends MessagesEntity {

	private PatentEntity patent;
	private UserEntity loginUser;
	
	public UserEntity getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(UserEntity loginUser) {
		this.loginUser = loginUser;
	}

	public PatentEntity getPatent() {
		return patent;
	}

	public void setPatent(PatentEntity patent) {
		this.patent = patent;
	}
	
	
	
	
}
