package org.qualavik.Alarm;

import android.content.Context;

public class SMS {
	public static void sendSMS(String phoneNumber, String message, Context context) { throw new UnsupportedOperationException(); }
}
