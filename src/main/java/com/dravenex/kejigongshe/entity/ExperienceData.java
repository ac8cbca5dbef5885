/*
 * Wraps a list of user work-experience records, under the field name obj, in a MessagesEntity
 * subclass; the getter returns the same list reference that was set.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;

import java.util.List;

public class ExperienceData extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	// 工作经验对象
	private List<UserExperienceEntity> obj;

	public List<UserExperienceEntity> getObj() {
		return obj;
	}

	public void setObj(List<UserExperienceEntity> obj) {
		this.obj = obj;
	}
}
