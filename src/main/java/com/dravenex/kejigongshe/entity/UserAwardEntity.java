/*
 * Holds one award record as plain strings and implements Serializable. code has a getter but no
 * setter, so this class never changes it. The descriptive fields each have a getter/setter pair.
 * Dates, ranks and levels are all strings, so no format or range is checked here, and an unset
 * field reads as null.
 */
package com.dravenex.kejigongshe.entity;

import java.io.Serializable;

/**
 * @Description 奖项
 */
public class UserAwardEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String userCode;// 用户code
	private String awardName;// 奖项名称
	private String degree;// 奖项等级
	private String project;// 获奖项目
	private String awardOrder;// 获奖排名
	private String awardDate;// 获奖时间
	private String awardOrg;// 授予机构
	private String field;// 所属领域，逗号分隔

	public String getCode() {
		return code;
	}

	public String getAwardName() {
		return awardName;
	}

	public void setAwardName(String awardName) {
		this.awardName = awardName;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getAwardOrder() {
		return awardOrder;
	}

	public void setAwardOrder(String awardOrder) {
		this.awardOrder = awardOrder;
	}

	public String getAwardDate() {
		return awardDate;
	}

	public void setAwardDate(String awardDate) {
		this.awardDate = awardDate;
	}

	public String getAwardOrg() {
		return awardOrg;
	}

	public void setAwardOrg(String awardOrg) {
		this.awardOrg = awardOrg;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}
}
