/*
 * Serializable base for entities, holding an int id and a cache key string that subclasses can
 * read directly or through the getters and setters.
 */
package com.dravenex.kejigongshe.entity.base;

import java.io.Serializable;

public class BaseEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	protected int bId;
	protected String cacheKey;//缓存KEY
	public int getbId() {
		return bId;
	}
	public void setbId(int bId) {
		this.bId = bId;
	}
	public String getCacheKey() {
		return cacheKey;
	}
	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}
}
