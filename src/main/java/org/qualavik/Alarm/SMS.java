package org.qualavik.Alarm;

import android.content.Context;
import android.telephony.SmsManager;
import android.util.Log;

/**
 * Sends a text message through the device's SmsManager, without delivery reports.
 */
public class SMS {
	private static final String TAG = "SMS.java";

	public static void sendSMS(String phoneNumber, String message, Context context) {
		Log.d(TAG, "SMS to " + phoneNumber);
		SmsManager.getDefault().sendTextMessage(phoneNumber, null, message, null, null);
	}
}
