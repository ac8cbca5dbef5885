/*
 * Combines a page of Recommend items with a hot project code and two counts, recommendCount and
 * typesCount, in a MessagesEntity subclass.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;
import com.dravenex.kejigongshe.entity.base.Page;

public class ProjectCommunityData extends MessagesEntity {
	private static final long serialVersionUID = 1L;
	private String hotProjectCode;
	/**
	 * Both counts are plain ints set apart from the page, so nothing keeps recommendCount equal to
	 * the number of items in page. Unset counts read 0.
	 */
	private int recommendCount;
	private int typesCount;
		
    private Page<Recommend> page;

	public int getTypesCount() {
		return typesCount;
	}

	public void setTypesCount(int typesCount) {
		this.typesCount = typesCount;
	}

	public String getHotProjectCode() {
		return hotProjectCode;
	}

	public void setHotProjectCode(String hotProjectCode) {
		this.hotProjectCode = hotProjectCode;
	}

	public int getRecommendCount() {
		return recommendCount;
	}

	public void setRecommendCount(int recommendCount) {
		this.recommendCount = recommendCount;
	}

	public Page<Recommend> getPage() {
		return page;
	}

	public void setPage(Page<Recommend> page) {
		this.page = page;
	}
	
	
}
