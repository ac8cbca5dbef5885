/*
 * Wraps a list of project classification entries in a MessagesEntity subclass, stored and returned
 * by reference and null until set.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;

import java.util.List;

/**
 * @ClassName: ClassifyData 
 * @Description: 项目分类
 */ 
public class ClassifyData extends MessagesEntity {
	private List<ProjectClassify> classifyList;

	public List<ProjectClassify> getClassifyList() {
		return classifyList;
	}

	public void setClassifyList(List<ProjectClassify> classifyList) {
		this.classifyList = classifyList;
	}
}
