// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): a marker's picture (a drawable resource).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
