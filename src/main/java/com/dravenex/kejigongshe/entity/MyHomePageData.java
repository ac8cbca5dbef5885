/*
 * Bundles one user's profile for a home page: the base user record plus separate lists of
 * education, work history, papers, patents, awards and projects. Each list is stored and returned
 * by reference with no default, so a section that was never set reads as null rather than empty.
 * Callers must check each one before iterating.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;

import java.util.List;

public class MyHomePageData extends MessagesEntity {

	// 用户基本信息
	private UserEntity user;
	// 教育经历
	private List<UserEducationEntity> userEducations;
	// 工作经历
	private List<UserExperienceEntity> userExperiences;
	// 论文
	private List<UserPaperEntity> userPapers;
	// 专利
	private List<UserPatentEntity> userPatents;
	// 奖项
	private List<UserAwardEntity> userAwards;
	// 项目
	private List<Project> userProjects;

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

	public List<UserEducationEntity> getUserEducations() {
		return userEducations;
	}

	public void setUserEducations(List<UserEducationEntity> userEducations) {
		this.userEducations = userEducations;
	}

	public List<UserExperienceEntity> getUserExperiences() {
		return userExperiences;
	}

	public void setUserExperiences(List<UserExperienceEntity> userExperiences) {
		this.userExperiences = userExperiences;
	}

	public List<UserPaperEntity> getUserPapers() {
		return userPapers;
	}

	public void setUserPapers(List<UserPaperEntity> userPapers) {
		this.userPapers = userPapers;
	}

	public List<UserPatentEntity> getUserPatents() {
		return userPatents;
	}

	public void setUserPatents(List<UserPatentEntity> userPatents) {
		this.userPatents = userPatents;
	}

	public List<UserAwardEntity> getUserAwards() {
		return userAwards;
	}

	public void setUserAwards(List<UserAwardEntity> userAwards) {
		this.userAwards = userAwards;
	}

	public List<Project> getUserProjects() {
		return userProjects;
	}

	public void setUserProjects(List<Project> userProjects) {
		this.userProjects = userProjects;
	}
}
