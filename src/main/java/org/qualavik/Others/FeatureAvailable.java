package org.qualavik.Others;

import android.content.Context;

/**
 * Asks the package manager whether the device has a hardware or software feature.
 */
public class FeatureAvailable {
	public static boolean isFeatureAvailable(Context context, String feature) {
		return context.getPackageManager().hasSystemFeature(feature);
	}
}
