/*
 * Wraps a single UserEntity, under the field name obj, in a MessagesEntity subclass; it is null
 * until set.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;

public class NoUserEntity extends MessagesEntity{
	private static final long serialVersionUID = 1L;
	private UserEntity obj;	
	public UserEntity getObj() {
		return obj;
	}
	public void setObj(UserEntity obj) {
		this.obj = obj;
	}
}
