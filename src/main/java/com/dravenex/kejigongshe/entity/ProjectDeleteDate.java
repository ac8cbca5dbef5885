/*
 * A read-only response that exposes one nested result object through getObj().
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;

import java.io.Serializable;

/**
 * @Description 删除项目的返回：obj.groupId 为项目群组的id
 */
public class ProjectDeleteDate extends MessagesEntity {
	private static final long serialVersionUID = 1L;
	private DeleteObj obj;

	public DeleteObj getObj() {
		return obj;
	}

	/**
	 * Static nested, so instances need no enclosing ProjectDeleteDate, and Serializable so it can
	 * be written along with one.
	 */
	public static class DeleteObj implements Serializable {
		private static final long serialVersionUID = 1L;
		private String groupId;// 群组id

		public String getGroupId() {
			return groupId;
		}
	}
}
