/*
 * Stand-in for the Baidu location SDK's client, which no package registry serves. It hands on to
 * Android's own LocationManager: start() asks for updates from the GPS provider when the option
 * opens GPS, otherwise from the network provider, every scanSpan milliseconds, and passes each
 * position to the registered listeners; stop() ends the updates. As with the SDK, a refused
 * location permission or a missing provider is not thrown to the caller (it is logged).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private static final String TAG = "LocationClient";

	private final LocationManager locationManager;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude());
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(bdLocation);
			}
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** May be called from any thread; updates arrive on the main thread. */
	public void start() {
		String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		try {
			locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, updates,
					Looper.getMainLooper());
		} catch (SecurityException | IllegalArgumentException e) {
			Log.e(TAG, "location updates unavailable: " + e);
		}
	}

	public void stop() {
		locationManager.removeUpdates(updates);
	}
}
