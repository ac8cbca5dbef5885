/*
 * Holds share content in public fields: url, title, text, picture and id strings, plus two int
 * type codes that start at 0.
 */
package com.dravenex.kejigongshe.entity;

import java.io.Serializable;

/**
 * @ClassName: ShareEntity
 * @Description: 分享内容实体
 */
public class ShareEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	public String url;
	public String shareTitle;
	public String shareContent;
	public String sharePic;
	public String shareId;
	public int type = 0;
	public int shareType = 0;
}
