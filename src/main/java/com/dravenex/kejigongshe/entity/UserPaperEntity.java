/*
 * Describes one paper record linked to a user. It holds its code, user code, title, authors,
 * publication, issue, grade, index listing, field, Chinese and English abstracts, attachment
 * address and name, keywords and a read count. Every field is a string with a plain getter and
 * setter, and nothing is validated.
 */
package com.dravenex.kejigongshe.entity;

import java.io.Serializable;

public class UserPaperEntity implements Serializable {

	/**
	 * These accessors sit before the field declarations but work the same; attach_name and
	 * readCount are declared at the end of the field list.
	 */
	public String getAttach_name() {
		return attach_name;
	}

	public void setAttach_name(String attach_name) {
		this.attach_name = attach_name;
	}

	/**
	 * readCount is a String, so comparing or incrementing needs parsing first; as text, "9" sorts
	 * after "10".
	 */
	public String getReadCount() {
		return readCount;
	}

	public void setReadCount(String readCount) {
		this.readCount = readCount;
	}

	private static final long serialVersionUID = 1L;
	private String code;
	/**
	 * 用户code
	 */
	private String userCode;
	/**
	 * 论文名称
	 */
	private String paper;
	/**
	 * 作者
	 */
	private String author;
	/**
	 * 出版社
	 */
	private String publication;
	/**
	 * 期号
	 */
	private String journalnum;
	/**
	 * 发表等级
	 */
	private String grade;
	/**
	 * SCIEI收录
	 */
	private String scieiref;
	/**
	 * 所属领域
	 */
	private String field;
	/**
	 * 期刊名称
	 */
	private String journalname;
	/**
	 * 中文摘要
	 */
	private String abstract_cn;
	/**
	 * 英文摘要
	 */
	private String abstract_en;
	/**
	 * 论文附件存储地址
	 */
	private String attach;
	/**
	 * 关键词
	 */
	private String key_words;
	private String attach_name;
	private String readCount;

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

	public String getPaper() {
		return paper;
	}

	public void setPaper(String paper) {
		this.paper = paper;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublication() {
		return publication;
	}

	public void setPublication(String publication) {
		this.publication = publication;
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

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getJournalname() {
		return journalname;
	}

	public void setJournalname(String journalname) {
		this.journalname = journalname;
	}

	public String getAbstract_cn() {
		return abstract_cn;
	}

	public void setAbstract_cn(String abstract_cn) {
		this.abstract_cn = abstract_cn;
	}

	public String getAbstract_en() {
		return abstract_en;
	}

	public void setAbstract_en(String abstract_en) {
		this.abstract_en = abstract_en;
	}

	public String getAttach() {
		return attach;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}

	/**
	 * Keywords are one string rather than a list, so any splitting into separate words is left to
	 * the caller.
	 */
	public String getKey_words() {
		return key_words;
	}

	public void setKey_words(String key_words) {
		this.key_words = key_words;
	}
}
