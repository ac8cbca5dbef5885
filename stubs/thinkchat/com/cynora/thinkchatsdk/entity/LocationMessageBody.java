// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): the body of a location message
// (the getters are spelt "Locaiton" as the app calls them).
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

public class LocationMessageBody implements Serializable {
	private static final long serialVersionUID = 1L;

	private double lat;
	private double lng;
	private String addr;

	public LocationMessageBody(double lat, double lng, String addr) {
		this.lat = lat;
		this.lng = lng;
		this.addr = addr;
	}

	public double getLocaitonLat() {
		return lat;
	}

	public double getLocaitonLng() {
		return lng;
	}

	public String getLocationAddr() {
		return addr;
	}
}
