/*
 * One technology name of a project, readable and writable, and Serializable so it can travel
 * inside a serialized Project.
 */
package com.dravenex.kejigongshe.entity;

import java.io.Serializable;

/**
 * @Description 项目技术
 */
public class ProjectTech implements Serializable {
	private static final long serialVersionUID = 1L;
	private String techName;// 技术名称

	public String getTechName() {
		return techName;
	}

	public void setTechName(String techName) {
		this.techName = techName;
	}
}
