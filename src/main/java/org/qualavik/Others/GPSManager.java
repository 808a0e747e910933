/*
 * Asks the device's LocationManager for fixes from every enabled provider and hands each fix to
 * the GPSCallback on the main thread. ShowItem starts it from showOnMap, sets itself as the
 * callback and stops it after the first fix, when moving to another ad and in onDestroy.
 */
package org.qualavik.Others;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

public class GPSManager {
	private static final String TAG = "GPSManager.java";
	private static final long MIN_TIME = 1000;
	private static final float MIN_DISTANCE = 0;

	private LocationManager locationManager;
	private GPSCallback gpsCallback;

	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// The callback is read when the fix arrives, so it may be set after startListening.
			if (gpsCallback != null) {
				gpsCallback.onGPSUpdate(location);
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public void startListening(Context context) {
		stopListening();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : locationManager.getProviders(true)) {
				// The main looper delivers every fix on the UI thread.
				locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE,
						locationListener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			Log.d(TAG, "No location permission: " + e.getMessage());
		}
	}

	public void stopListening() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		}
	}

	public void setGPSCallback(GPSCallback gpsCallback) {
		this.gpsCallback = gpsCallback;
	}
}
