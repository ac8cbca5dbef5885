/*
 * A recommendation entry for a project, paper or patent, with author, counters, times, two image
 * URLs and follow information. Only typeCode and code have setters.
 */
package com.dravenex.kejigongshe.entity;

import java.io.Serializable;

/**
 * @Description 推荐（项目、论文、专利）
 */
public class Recommend implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * An int compared numerically, while focusType holds the same kinds of codes as text.
	 */
	private int typeCode;// 类型 0：项目 1：论文 2：专利
	private String code;
	private String name;// 名称
	private String userCode;// 用户code
	private String userImg;// 用户头像
	private String userName;// 用户名称
	/**
	 * Boxed, so it is null when absent.
	 */
	private Integer commentCount;// 阅读数
	private String timeFormat;// 时间
	private String creatTimeFormat;// 创建时间
	private String url;// 图片地址
	private String imageUrl;// 图片地址
	/**
	 * Any value other than 1 means not hot, including the default 0.
	 */
	private int isHot;// 是否热门 1：是
	private String focusType;// 关注类型 0：项目 1：论文 2：专利
	private String focusCode;// 关注的code

	public int getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getUserCode() {
		return userCode;
	}

	public String getUserImg() {
		return userImg;
	}

	public String getUserName() {
		return userName;
	}

	public Integer getCommentCount() {
		return commentCount;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public String getCreatTimeFormat() {
		return creatTimeFormat;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getIsHot() {
		return isHot;
	}

	public String getFocusType() {
		return focusType;
	}

	public String getFocusCode() {
		return focusCode;
	}
}
