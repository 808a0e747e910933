package org.qualavik.Others;

import android.location.Location;

/**
 * Told of each new position that GPSManager receives, on the main thread.
 */
public interface GPSCallback {
	public abstract void onGPSUpdate(Location location);
}
