// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): something drawn on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Overlay {
	final LatLng position;
	final BitmapDescriptor icon;
	final int zIndex;

	Overlay(LatLng position, BitmapDescriptor icon, int zIndex) {
		this.position = position;
		this.icon = icon;
		this.zIndex = zIndex;
	}
}
