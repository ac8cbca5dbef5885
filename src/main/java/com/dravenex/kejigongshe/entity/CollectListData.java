/*
 * Wraps a list of home-feed content items, under the generic field name obj, in a MessagesEntity
 * subclass.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;

import java.util.List;

public class CollectListData extends MessagesEntity{
	private List<ContentHomeEntity> obj;

	public List<ContentHomeEntity> getObj() {
		return obj;
	}

	public void setObj(List<ContentHomeEntity> obj) {
		this.obj = obj;
	}
}
