/*
 * Paper detail that adds a title, a time, a count, an abstract and an attachment to
 * UserPaperEntity, all read-only here.
 */
package com.dravenex.kejigongshe.entity;

/**
 * @Description 论文详情
 */
public class PaperEntity extends UserPaperEntity {
	private static final long serialVersionUID = 1L;
	private String title;// 论文名称
	private String publishTimeFormate;// 分享时间
	/**
	 * A boxed Integer, so it is null when absent and must be checked before unboxing to int.
	 */
	private Integer commentCount;// 阅读数
	private String abstractCn;// 中文摘要
	private String attachFileName;// 附件名称
	private String attachUrl;// 附件地址

	public String getTitle() {
		return title;
	}

	public String getPublishTimeFormate() {
		return publishTimeFormate;
	}

	public Integer getCommentCount() {
		return commentCount;
	}

	public String getAbstractCn() {
		return abstractCn;
	}

	public String getAttachFileName() {
		return attachFileName;
	}

	public String getAttachUrl() {
		return attachUrl;
	}
}
