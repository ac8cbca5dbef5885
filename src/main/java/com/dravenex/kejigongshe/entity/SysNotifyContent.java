package com.dravenex.kejigongshe.entity;

/**
 * Plain holder with public String fields and no accessors; every field is null until assigned, and
 * the class is not Serializable.
 */
public class SysNotifyContent {
	/**
	 * 名称：userCode 描 述：用户code
	 */
	public String userCode;

	/**
	 * 名称：userName 描 述：用户名称
	 */
	public String userName;

	/**
	 * 名称：userImg 描 述：用户头像
	 */
	public String userImg;

	/**
	 * 名称：title 描 述：消息标题
	 */
	public String title;

	/**
	 * 名称：msgContent 描 述：消息简介
	 */
	public String msgContent;

	/**
	 * 名称：imgUrl 描 述：消息图片
	 */
	public String imgUrl;

	/**
	 * 名称：msgType 描 述：消息类型
	 */
	public String msgType;

	/**
	 * 名称：linkCode 描 述：关联id
	 */
	public String linkCode;

	/**
	 * 名称：linkName 描 述：关联名称
	 */
	public String linkName;

	/**
	 * 名称：linkType 描 述：link类型
	 */
	public String linkType;

	/**
	 * 名称：linkUrl 描 述：url链接
	 */
	public String linkUrl;

	/**
	 * 名称：commentType 描 述：评论类型
	 * 
	 */
	public String commentType;

	public String isForward;
	public String sourceName;
	public String msgSource;

}
