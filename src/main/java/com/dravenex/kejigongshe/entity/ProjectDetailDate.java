/*
 * A response carrying one Project, read through getProject(), plus a UserEntity field.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;

/**
 * @Description 项目详情
 */
public class ProjectDetailDate extends MessagesEntity {
	private static final long serialVersionUID = 1L;
	private Project project;
	private UserEntity loginUser;

	public Project getProject() {
		return project;
	}
}
