/*
 * Adds three read-only strings, obj, state and url, to the common result fields. None of them has
 * a setter, so they keep whatever value the object was filled with.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;

/**
 * @Description 上传文件的返回：sys/uploadImage 用 success、obj；project/uploadFile 用 state、url
 */
public class UploadFileEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;
	private String obj;// 图片地址
	private String state;// 上传状态，SUCCESS为成功
	private String url;// 文件地址

	public String getObj() {
		return obj;
	}

	public String getState() {
		return state;
	}

	public String getUrl() {
		return url;
	}
}
