/*
 * Adds no fields: a separate type carrying every BannerContentEntity field.
 */
package com.dravenex.kejigongshe.entity;

/**
 * @Description 项目圈广告banner内容
 */
public class AdvertBannerContentEntity extends BannerContentEntity {
	private static final long serialVersionUID = 1L;
}
