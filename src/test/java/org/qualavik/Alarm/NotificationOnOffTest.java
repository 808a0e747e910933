/*
 * Checks with Robolectric how a reboot reschedules the app's repeating alarm, depending on the pro
 * flag and the update-rate preference. For each scenario, boot() rewrites both preferences,
 * broadcasts boot completed and drains the main looper, and only then is the shadow alarm manager
 * queried.
 */
package org.qualavik.Alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationOnOffTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	private void boot(boolean pro, String rate) {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("OPT_PRO", pro).putString("MONOTORUPDATERATE", rate).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Without idling the main looper the broadcast is still queued, and no alarm would be seen
		// yet.
		ShadowLooper.idleMainLooper();
	}

	/** A reboot sets the alarm again, every "MONOTORUPDATERATE" minutes or 10 if that is no number. */
	@Test
	public void bootSetsTheAlarmAtThePreferenceInterval() {
		boot(true, "15");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The preference is read as minutes: 15 * 60 * 1000 = 900000 ms.
		assertEquals(15 * 60 * 1000, alarm.getIntervalMs());
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The alarm's pending intent must be delivered to OnAlarmReceiver.
		assertEquals(OnAlarmReceiver.class.getName(), Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		boot(true, "5m");
		assertEquals(10 * 60 * 1000, alarms.getNextScheduledAlarm().getIntervalMs());

		// With the pro flag off, the reboot must leave no alarm pending.
		boot(false, "15");
		assertNull(alarms.getNextScheduledAlarm());
	}
}
