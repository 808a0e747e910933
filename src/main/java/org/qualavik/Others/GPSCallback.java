package org.qualavik.Others;

import android.location.Location;

public interface GPSCallback {
	public abstract void onGPSUpdate(Location location);
}
