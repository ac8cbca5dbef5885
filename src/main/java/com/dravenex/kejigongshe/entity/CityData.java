/*
 * Root object holding the top-level CityEntity list, read-only here.
 */
package com.dravenex.kejigongshe.entity;

import java.util.List;

/**
 * @Description 城市数据（assets/city_.json）
 */
public class CityData {
	private List<CityEntity> city;

	public List<CityEntity> getCity() {
		return city;
	}
}
