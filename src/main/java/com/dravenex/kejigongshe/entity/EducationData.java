/*
 * Wraps a list of user education records, under the field name obj, in a MessagesEntity subclass;
 * the getter returns the same list reference that was set.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;

import java.util.List;

public class EducationData extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	// 学历对象
	private List<UserEducationEntity> obj;

	public List<UserEducationEntity> getObj() {
		return obj;
	}

	public void setObj(List<UserEducationEntity> obj) {
		this.obj = obj;
	}
}
