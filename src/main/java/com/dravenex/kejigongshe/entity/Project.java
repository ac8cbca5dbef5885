/*
 * A project record. The descriptive text fields have getter and setter pairs, while the author,
 * time and counter fields are read-only, and there are three lists of nested serializable records.
 */
package com.dravenex.kejigongshe.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 项目
 */
public class Project implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String name;// 项目名称
	private String coreFunctions;// 核心功能
	private String appProspect;// 应用前景
	private String components;// 组成
	private String concernedProb;// 关注的问题
	private String imageUrl;// 项目图片
	/**
	 * Has a setter but no getter; per the field note, 1 means a group was created.
	 */
	private int isCreateGroup;// 是否创建群组 0：否 1：是
	/**
	 * These lists have no initializer and stay null until assigned. Their element types are
	 * Serializable, which Java serialization of a Project requires.
	 */
	private List<ProjectClassify> classifyList;// 分类
	private List<ProjectTech> techList;// 技术
	/**
	 * Unlike the classify and tech lists, this one has no setter.
	 */
	private List<ProjectAttachment> attachList;// 附件
	/**
	 * The author, time and counter fields have no setters, so code here cannot assign them.
	 */
	private String userCode;// 用户code
	private String userName;// 用户名称
	private String createTimeFormat;// 创建时间
	/**
	 * Both counters are boxed and may be null.
	 */
	private Integer commentCount;// 评论数
	private Integer readCount;// 阅读数

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCoreFunctions() {
		return coreFunctions;
	}

	public void setCoreFunctions(String coreFunctions) {
		this.coreFunctions = coreFunctions;
	}

	public String getAppProspect() {
		return appProspect;
	}

	public void setAppProspect(String appProspect) {
		this.appProspect = appProspect;
	}

	public String getComponents() {
		return components;
	}

	public void setComponents(String components) {
		this.components = components;
	}

	public String getConcernedProb() {
		return concernedProb;
	}

	public void setConcernedProb(String concernedProb) {
		this.concernedProb = concernedProb;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setIsCreateGroup(int isCreateGroup) {
		this.isCreateGroup = isCreateGroup;
	}

	public List<ProjectClassify> getClassifyList() {
		return classifyList;
	}

	public void setClassifyList(List<ProjectClassify> classifyList) {
		this.classifyList = classifyList;
	}

	public List<ProjectTech> getTechList() {
		return techList;
	}

	public void setTechList(List<ProjectTech> techList) {
		this.techList = techList;
	}

	public List<ProjectAttachment> getAttachList() {
		return attachList;
	}

	public String getUserCode() {
		return userCode;
	}

	public String getUserName() {
		return userName;
	}

	public String getCreateTimeFormat() {
		return createTimeFormat;
	}

	public Integer getCommentCount() {
		return commentCount;
	}

	public Integer getReadCount() {
		return readCount;
	}
}
