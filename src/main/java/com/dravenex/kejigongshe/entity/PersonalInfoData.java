/*
 * Wraps one account's UserEntity, under the field name obj, in a MessagesEntity subclass.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;

public class PersonalInfoData extends MessagesEntity {

	// 账号对象
	private UserEntity obj;

	public UserEntity getObj() {
		return obj;
	}

	public void setObj(UserEntity obj) {
		this.obj = obj;
	}
}
