/*
 * Carries a list of advert banner items plus an integer cycle time, on top of what MessagesEntity
 * provides; cycletime reads 0 when never set.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;

import java.util.List;

/**
 * @Title：广告banner
 */
public class AdvertBannerContentData extends MessagesEntity {
	private static final long serialVersionUID = 1L;
	private List<AdvertBannerContentEntity> advertList;
	private int cycletime;

	/**
	 * Exposes advertList under the property name bannerList, so bean-style access sees bannerList
	 * while direct field access sees advertList.
	 */
	public List<AdvertBannerContentEntity> getBannerList() {
		return advertList;
	}

	public void setBannerList(List<AdvertBannerContentEntity> advertList) {
		this.advertList = advertList;
	}

	public int getCycletime() {
		return cycletime;
	}

	public void setCycletime(int cycletime) {
		this.cycletime = cycletime;
	}
}
