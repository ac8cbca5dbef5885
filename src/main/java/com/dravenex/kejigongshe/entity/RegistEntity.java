/*
 * Carries only the inherited MessagesEntity result fields, under a separate type.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;

/**
 * @Description 绑定手机、修改密码的返回
 */
public class RegistEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;
}
