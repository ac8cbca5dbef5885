/*
 * Holds a list of BannerContentEntity items and a cycle time in a MessagesEntity subclass, with
 * accessor names that match the field name.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;

import java.util.List;

/**
 * @Title：广告banner
 */
public class BannerContentData extends MessagesEntity {
	private static final long serialVersionUID = 1L;
	private List<BannerContentEntity> bannerList;
	/**
	 * Stays 0 when never set, because int fields default to zero.
	 */
	private int cycletime;

	public List<BannerContentEntity> getBannerList() {
		return bannerList;
	}

	public void setBannerList(List<BannerContentEntity> bannerList) {
		this.bannerList = bannerList;
	}

	public int getCycletime() {
		return cycletime;
	}

	public void setCycletime(int cycletime) {
		this.cycletime = cycletime;
	}
}
