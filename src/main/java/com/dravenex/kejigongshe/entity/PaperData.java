/*
 * Wraps a list of user paper records, under the field name obj, in a MessagesEntity subclass; the
 * getter returns the same reference that was set.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;

import java.util.List;

public class PaperData extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	// 论文对象
	private List<UserPaperEntity> obj;

	public List<UserPaperEntity> getObj() {
		return obj;
	}

	public void setObj(List<UserPaperEntity> obj) {
		this.obj = obj;
	}
}
