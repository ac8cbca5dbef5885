/*
 * Wraps a list of user patent records, under the field name obj, in a MessagesEntity subclass; the
 * getter returns the same reference that was set.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;

import java.util.List;

public class PatentData extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	// 专利对象
	private List<UserPatentEntity> obj;

	public List<UserPatentEntity> getObj() {
		return obj;
	}

	public void setObj(List<UserPatentEntity> obj) {
		this.obj = obj;
	}
}
