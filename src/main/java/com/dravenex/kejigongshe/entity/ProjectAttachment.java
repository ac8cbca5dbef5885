/*
 * One attachment's file name and URL, read-only, and Serializable so a serialized Project can
 * include it.
 */
package com.dravenex.kejigongshe.entity;

import java.io.Serializable;

/**
 * @Description 项目附件
 */
public class ProjectAttachment implements Serializable {
	private static final long serialVersionUID = 1L;
	private String fileName;// 文件名
	private String attachUrl;// 附件地址

	public String getFileName() {
		return fileName;
	}

	public String getAttachUrl() {
		return attachUrl;
	}
}
