/*
 * Adds a read-only time string and a nullable Integer count to UserPatentEntity, so check the
 * count for null before unboxing.
 */
package com.dravenex.kejigongshe.entity;

/**
 * @Description 专利详情
 */
public class PatentEntity extends UserPatentEntity {
	private static final long serialVersionUID = 1L;
	private String publishTimeFormate;// 分享时间
	private Integer commentCount;// 阅读数

	public String getPublishTimeFormate() {
		return publishTimeFormate;
	}

	public Integer getCommentCount() {
		return commentCount;
	}
}
