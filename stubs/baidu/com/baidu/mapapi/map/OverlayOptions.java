// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): what an overlay is made from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay create();
}
