// Stand-in for the Baidu location SDK (com.baidu.location, not served): the settings of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

	/** "Hight" is the SDK's own spelling. */
	public enum LocationMode {
		Hight_Accuracy
	}

	boolean openGps;
	int scanSpan;
	boolean needAddress;

	public void setLocationMode(LocationMode mode) {
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Coordinates are passed on as Android gives them, whatever the type. */
	public void setCoorType(String coorType) {
	}

	/** Below 1000 ms: one fix only; otherwise a fix every span until stop(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setAddrType(String addrType) {
	}
}
