// Stand-in for the Baidu location SDK (com.baidu.location, not served): reports the position Android's
// LocationManager knows (last known fix of the GPS, else the network provider), with the address Android's Geocoder
// gives for it. Coordinates are passed on as they are (no bd09ll conversion). Listeners run on the main thread.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private static Geocoder geocoder;
	private static Context geocoderContext;

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation fix = locate();
			if (fix != null) {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(fix);
				}
			}
			if (started && (fix == null || option.scanSpan >= 1000)) {
				main.postDelayed(this, Math.max(1000, option.scanSpan));
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** Starts locating: the first fix is reported soon after, on the main thread. */
	public void start() {
		if (!started) {
			started = true;
			main.post(locate);
		}
	}

	public void stop() {
		started = false;
		main.removeCallbacks(locate);
	}

	public boolean isStarted() {
		return started;
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			if (option.openGps) {
				location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			return null;
		}
		if (location == null) {
			return null;
		}
		String addr = null;
		String city = null;
		if (option.needAddress && Geocoder.isPresent()) {
			try {
				List<Address> found = getGeocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					Address a = found.get(0);
					city = a.getLocality();
					addr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : join(a.getAdminArea(), city, a.getThoroughfare());
				}
			} catch (Exception e) {
				// no address for this fix
			}
		}
		return new BDLocation(location.getLatitude(), location.getLongitude(), addr, city);
	}

	/**
	 * The Geocoder every LocationClient of the app asks for addresses (stand-in hook: a test gives it its answers with
	 * shadowOf(LocationClient.getGeocoder(context)).setFromLocation(...)).
	 */
	public static synchronized Geocoder getGeocoder(Context context) {
		Context app = context.getApplicationContext();
		if (geocoder == null || geocoderContext != app) {
			geocoder = new Geocoder(app);
			geocoderContext = app;
		}
		return geocoder;
	}

	private static String join(String... parts) {
		StringBuilder s = new StringBuilder();
		for (String p : parts) {
			if (p != null) {
				s.append(p);
			}
		}
		return s.length() == 0 ? null : s.toString();
	}
}
