/*
 * A read-only banner record holding the image URL, its caption and the target, given as relCode or
 * link.
 */
package com.dravenex.kejigongshe.entity;

import java.io.Serializable;

/**
 * @Description 广告banner内容
 */
public class BannerContentEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The type is a string, so codes match as text, "0" rather than 0.
	 */
	private String type;// 类型 0：资讯 1：项目 其他：链接
	private String relCode;// 关联code
	private String link;// 链接
	private String imgText;// 图片文字
	private String imgUrl;// 图片地址

	public String getType() {
		return type;
	}

	public String getRelCode() {
		return relCode;
	}

	public String getLink() {
		return link;
	}

	public String getImgText() {
		return imgText;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
