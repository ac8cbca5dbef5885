/*
 * Holds one work-history entry as serializable strings. code is read-only here, while company,
 * department, position, the two times and the description each have a getter/setter pair. The
 * times are plain text, so no order between entry and leaving is enforced, and an unset field
 * reads as null.
 */
package com.dravenex.kejigongshe.entity;

import java.io.Serializable;

/**
 * @Description 工作经历
 */
public class UserExperienceEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String userCode;// 用户code
	private String company;// 公司
	private String dept;// 部门
	private String position;// 职位
	private String inTime;// 入职时间
	private String quitTime;// 离职时间
	private String workExperience;// 工作描述

	public String getCode() {
		return code;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getInTime() {
		return inTime;
	}

	public void setInTime(String inTime) {
		this.inTime = inTime;
	}

	public String getQuitTime() {
		return quitTime;
	}

	public void setQuitTime(String quitTime) {
		this.quitTime = quitTime;
	}

	public String getWorkExperience() {
		return workExperience;
	}

	public void setWorkExperience(String workExperience) {
		this.workExperience = workExperience;
	}
}
