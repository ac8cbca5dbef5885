/*
 * Describes one image attached to a content item as five string properties: a picture address,
 * three network address variants and a ratio size.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.BaseEntity;

public class ContentHomeAttEntity extends BaseEntity{
	private static final long serialVersionUID = 1L;
	private String pic_addr;
	private String me_net_addr;
	private String big_net_addr;
	private String tiny_net_addr;
	/**
	 * Held as text; nothing here parses it into numbers, so callers must do that themselves.
	 */
	private String ratio_size;
	/**
	 * Accessor names keep the underscores of the fields, so the bean property is pic_addr, not
	 * picAddr.
	 */
	public String getPic_addr() {
		return pic_addr;
	}
	public void setPic_addr(String pic_addr) {
		this.pic_addr = pic_addr;
	}
	public String getMe_net_addr() {
		return me_net_addr;
	}
	public void setMe_net_addr(String me_net_addr) {
		this.me_net_addr = me_net_addr;
	}
	public String getBig_net_addr() {
		return big_net_addr;
	}
	public void setBig_net_addr(String big_net_addr) {
		this.big_net_addr = big_net_addr;
	}
	public String getTiny_net_addr() {
		return tiny_net_addr;
	}
	public void setTiny_net_addr(String tiny_net_addr) {
		this.tiny_net_addr = tiny_net_addr;
	}
	public String getRatio_size() {
		return ratio_size;
	}
	public void setRatio_size(String ratio_size) {
		this.ratio_size = ratio_size;
	}
	
}
