/*
 * Tree node for the region data: each entry has a code, a name and its child entries.
 */
package com.dravenex.kejigongshe.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 省市：list 为下级城市
 */
public class CityEntity {
	private String code;// 6位code，xx0000为省
	private String region;// 名称
	/**
	 * Starts empty rather than null, so children can be added through getList() right after
	 * construction.
	 */
	private List<CityEntity> list = new ArrayList<CityEntity>();// 下级城市

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public List<CityEntity> getList() {
		return list;
	}
}
