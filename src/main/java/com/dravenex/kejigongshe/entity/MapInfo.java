/*
 * A location value fixed at construction, with no setters, whose coordinates stay strings.
 */
package com.dravenex.kejigongshe.entity;

import java.io.Serializable;

/**
 * @Description 位置信息：城市、地址、纬度、经度
 */
public class MapInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String city;// 城市
	private String addr;// 地址
	private String lat;// 纬度
	private String lon;// 经度

	/**
	 * All four arguments are strings, so swapping lat and lon still compiles.
	 */
	public MapInfo(String city, String addr, String lat, String lon) {
		this.city = city;
		this.addr = addr;
		this.lat = lat;
		this.lon = lon;
	}

	public String getAddr() {
		return addr;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}
}
