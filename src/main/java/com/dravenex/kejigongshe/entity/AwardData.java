/*
 * Wraps a list of user award records in a MessagesEntity subclass; the setter stores the given
 * list reference and the getter returns that same reference, null until set.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;

import java.util.List;

public class AwardData extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	// 奖项对象
	private List<UserAwardEntity> obj;

	public List<UserAwardEntity> getObj() {
		return obj;
	}

	public void setObj(List<UserAwardEntity> obj) {
		this.obj = obj;
	}
}
