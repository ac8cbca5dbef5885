// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): the map of a MapView. It draws no tiles: it keeps
// its status, overlays and info window, and calls its listeners (loaded once the MapView is attached to a window).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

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
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status = new MapStatus(new com.baidu.mapapi.model.LatLng(39.915, 116.404), 12);
	private boolean myLocationEnabled;
	private MyLocationConfiguration myLocationConfiguration;
	private OnMapStatusChangeListener statusListener;
	private OnMapLoadedCallback loadedCallback;
	private InfoWindow infoWindow;
	private boolean loaded;

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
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

	public MapStatus getMapStatus() {
		return status;
	}

	/** Moves the map at once, telling the status listener. */
	public void animateMapStatus(MapStatusUpdate update) {
		status = update.status;
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(status);
			statusListener.onMapStatusChange(status);
			statusListener.onMapStatusChangeFinish(status);
		}
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlays.add(overlay);
		return overlay;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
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
