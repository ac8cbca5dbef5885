// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: BitmapLoadFrom.
package com.lidroid.xutils.bitmap.callback;

/** Where a bitmap came from; this stand-in keeps no cache, so always from its URI. */
public enum BitmapLoadFrom {
	URI
}
