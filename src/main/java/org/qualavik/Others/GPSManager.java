package org.qualavik.Others;

import android.content.Context;

public class GPSManager {
	public void startListening(Context context) { throw new UnsupportedOperationException(); }
	public void stopListening() { throw new UnsupportedOperationException(); }
	public void setGPSCallback(GPSCallback gpsCallback) { throw new UnsupportedOperationException(); }
}
