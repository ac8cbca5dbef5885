// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): the map of a MapView. It draws nothing (no tiles,
// overlays, info window or my location): it calls its listeners (loaded once the MapView is
// attached to a window).
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

public class BaiduMap {

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnMapStatusChangeListener statusListener;
	private OnMapLoadedCallback loadedCallback;
	private boolean loaded;

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
		if (loaded) {
			postLoaded();
		}
	}

	/** Moves the map at once, telling the status listener. */
	public void animateMapStatus(MapStatusUpdate update) {
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(update.status);
			statusListener.onMapStatusChange(update.status);
			statusListener.onMapStatusChangeFinish(update.status);
		}
	}

	public Overlay addOverlay(OverlayOptions options) {
		return options.create();
	}

	public void showInfoWindow(InfoWindow window) {
	}

	/** Called by the MapView once it is attached. */
	void setLoaded() {
		if (!loaded) {
			loaded = true;
			postLoaded();
		}
	}

	private void postLoaded() {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (loadedCallback != null) {
					loadedCallback.onMapLoaded();
				}
			}
		});
	}
}
