/*
 * One category with its code, name and parent code, where the parent code links entries into a
 * tree. Only the parent code has a setter, so it is the one value callers can change after
 * creation.
 */
package com.dravenex.kejigongshe.entity;

import java.io.Serializable;

/**
 * @Description 项目分类
 */
public class ProjectClassify implements Serializable {
	private static final long serialVersionUID = 1L;
	private String classifyCode;// 分类code
	private String classifyName;// 分类名称
	private String classifyParentCode;// 父分类code

	public String getClassifyCode() {
		return classifyCode;
	}

	public String getClassifyName() {
		return classifyName;
	}

	public String getClassifyParentCode() {
		return classifyParentCode;
	}

	public void setClassifyParentCode(String classifyParentCode) {
		this.classifyParentCode = classifyParentCode;
	}
}
