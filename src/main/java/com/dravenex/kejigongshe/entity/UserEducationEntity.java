/*
 * Holds one education entry as serializable strings. code is readable but has no setter, so it
 * stays as filled. School, major, background, degree and the two times each have a getter/setter
 * pair. Entry and graduation times are free text, so nothing here orders them or checks that one
 * comes before the other.
 */
package com.dravenex.kejigongshe.entity;

import java.io.Serializable;

/**
 * @Description 教育经历
 */
public class UserEducationEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String userCode;// 用户code
	private String school;// 学校
	private String major;// 专业
	private String background;// 学历
	private String degree;// 学位
	private String schoolTime;// 入学时间
	private String graduation;// 毕业时间

	public String getCode() {
		return code;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getSchoolTime() {
		return schoolTime;
	}

	public void setSchoolTime(String schoolTime) {
		this.schoolTime = schoolTime;
	}

	public String getGraduation() {
		return graduation;
	}

	public void setGraduation(String graduation) {
		this.graduation = graduation;
	}
}
