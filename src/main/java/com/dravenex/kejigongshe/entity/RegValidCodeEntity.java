/*
 * Adds no fields or methods of its own, only a separate ValidCodeEntity subtype.
 */
package com.dravenex.kejigongshe.entity;

/**
 * @Description 注册验证码: validCode、findKey、sessionId
 */
public class RegValidCodeEntity extends ValidCodeEntity {
	private static final long serialVersionUID = 1L;
}
