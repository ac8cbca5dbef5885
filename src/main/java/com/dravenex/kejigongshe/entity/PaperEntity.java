package com.dravenex.kejigongshe.entity;

import java.io.Serializable;

/**
 * @Description 论文详情
 */
public class PaperEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String userCode;// 用户code
	private String title;// 论文名称
	private String publishTimeFormate;// 分享时间
	private Integer commentCount;// 阅读数
	private String author;// 作者
	private String journalname;// 期刊名称
	private String journalnum;// 期号
	private String grade;// 发表等级
	private String scieiref;// SCIEI收录
	private String abstractCn;// 中文摘要
	private String field;// 所属领域
	private String attachFileName;// 附件名称
	private String attachUrl;// 附件地址

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPublishTimeFormate() {
		return publishTimeFormate;
	}

	public void setPublishTimeFormate(String publishTimeFormate) {
		this.publishTimeFormate = publishTimeFormate;
	}

	public Integer getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getJournalname() {
		return journalname;
	}

	public void setJournalname(String journalname) {
		this.journalname = journalname;
	}

	public String getJournalnum() {
		return journalnum;
	}

	public void setJournalnum(String journalnum) {
		this.journalnum = journalnum;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getScieiref() {
		return scieiref;
	}

	public void setScieiref(String scieiref) {
		this.scieiref = scieiref;
	}

	public String getAbstractCn() {
		return abstractCn;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getAttachFileName() {
		return attachFileName;
	}

	public String getAttachUrl() {
		return attachUrl;
	}

	public void setAttachUrl(String attachUrl) {
		this.attachUrl = attachUrl;
	}
}
