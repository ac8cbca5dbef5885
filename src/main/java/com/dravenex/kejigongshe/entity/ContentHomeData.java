/*
 * Wraps one Page of ContentHomeEntity items in a MessagesEntity subclass, giving a paged home-feed
 * result.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;
import com.dravenex.kejigongshe.entity.base.Page;

public class ContentHomeData extends MessagesEntity{

	private static final long serialVersionUID = 1L;
	private Page<ContentHomeEntity> page;

	public Page<ContentHomeEntity> getPage() {
		return page;
	}

	public void setPage(Page<ContentHomeEntity> page) {
		this.page = page;
	}
	
	
}
