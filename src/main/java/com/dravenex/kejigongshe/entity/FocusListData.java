/*
 * Wraps one Page of Recommend items in a MessagesEntity subclass. It has the same payload shape as
 * the search result holder, but without its per-type counts.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;
import com.dravenex.kejigongshe.entity.base.Page;

public class FocusListData extends MessagesEntity {
	
	private static final long serialVersionUID = 1L;

	private Page<Recommend> page;

	public Page<Recommend> getPage() {
		return page;
	}

	public void setPage(Page<Recommend> page) {
		this.page = page;
	}

}
