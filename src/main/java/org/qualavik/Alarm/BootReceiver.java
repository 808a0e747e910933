/*
 * On any broadcast it receives, re-creates the repeating check alarm through NotificationOnOff,
 * but only when Prefs reports pro status; otherwise nothing is scheduled.
 */
package org.qualavik.Alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.qualavik.View.Prefs;

public class BootReceiver extends BroadcastReceiver {

	private static final String TAG = "BootReceiver.java";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "BOOT RECIVER RUNNING");
		
		// Set the alarm here.
		if(Prefs.getProStatus(context)){
			NotificationOnOff ONOFF = new NotificationOnOff(context);
			ONOFF.yesMonitor();
		}
	}
}
