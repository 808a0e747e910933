/*
 * Starts and stops the repeating alarm that sends broadcasts to OnAlarmReceiver. yesMonitor
 * schedules it at the interval from Prefs, and noMonitor cancels it. Both build the same
 * PendingIntent from the Context passed to the constructor, so the cancel matches what was
 * scheduled.
 */
package org.qualavik.Alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

import org.qualavik.View.Prefs;

public class NotificationOnOff extends Service{
	private static final String TAG = "Blocket.java";
	Context context;
	/**
	 * Request code shared by both methods; if one side used a different value, cancel would not
	 * find the scheduled alarm.
	 */
	private int alarmId = 192840;

	public NotificationOnOff(Context context)
	{
		this.context=context;
	}

	public void yesMonitor(){
		Log.d(TAG, "MONITOR IS ON");

		// Ten minutes in ms is kept when the Prefs value is not a number; a value of "15" becomes
		// 15 * 60000 = 900000 ms.
		int timer = 10 * 60 * 1000;
		try{
			timer = 60 * 1000 * Integer.valueOf(Prefs.getNotificationTimer(context));
		}catch(NumberFormatException e){
			//Do nothing, we already have a valiu
		}
		Calendar cal = Calendar.getInstance();
		// Adding zero minutes keeps the start at now, so the first check fires at once and then
		// every timer ms.
		cal.add(Calendar.MINUTE, 0);

		Intent intent = new Intent(context, OnAlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context,
				alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) context
		.getSystemService(Context.ALARM_SERVICE);

		am.setRepeating(AlarmManager.RTC_WAKEUP, 
				cal.getTimeInMillis(), timer, sender);
	}

	public void noMonitor(){
		Log.d(TAG, "MONITOR IS OFF");
		/* Now lets cancle the alarm if it and there was one set */
		Intent intent = new Intent(context, OnAlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context,
				alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
		.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}
