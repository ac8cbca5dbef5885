/*
 * Holds one patent record as serializable strings. code has only a getter. Title, type, status,
 * owner, abstract and field each have a getter/setter pair. Type and status are free strings, with
 * no fixed set of values checked here.
 */
package com.dravenex.kejigongshe.entity;

import java.io.Serializable;

/**
 * @Description 专利
 */
public class UserPatentEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String userCode;// 用户code
	private String title;// 专利名称
	private String type;// 专利类型
	private String status;// 专利状态
	private String owner;// 专利权人
	private String patentAbstract;// 专利摘要
	private String field;// 所属领域，逗号分隔

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPatentAbstract() {
		return patentAbstract;
	}

	public void setPatentAbstract(String patentAbstract) {
		this.patentAbstract = patentAbstract;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}
}
