/*
 * A response that adds one page of Project items to the MessagesEntity fields; page stays null
 * until assigned.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;
import com.dravenex.kejigongshe.entity.base.Page;

/**
 * @Description 分享的项目列表
 */
public class ProjectDate extends MessagesEntity {
	private static final long serialVersionUID = 1L;
	private Page<Project> page;

	public Page<Project> getPage() {
		return page;
	}
}
