/*
 * Drives OnAlarmReceiver end to end: a monitor row is saved, NotificationOnOff schedules the
 * alarm, and each fire() delivers it and drains the main looper. Paused AsyncTasks run inline, a
 * local GreenMail SMTP server receives the e-mail, and Robolectric's shadows record notifications,
 * SMS and alarms. Each test can then check what every channel sent and how the monitor row
 * changed. setUp points the mail sender at the local server through system properties, and
 * tearDown clears them again.
 */
package org.qualavik.Alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.caldefen.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualavik.Generate.GenerateResult;
import org.qualavik.Others.SQLHandler;
import org.qualavik.Others.SQLInputOutput;
import org.qualavik.View.TabedView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;

import standin.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
public class OnAlarmReceiverTest {
	private static final String SEARCH = "http://www.segundamano.es/anuncios-madrid/coches/?ca=28_s&w=1&th=1&od=1&it=1&q=&o=1";
	/**
	 * Notifications are looked up and monitor rows keyed by this hash of the search address.
	 */
	private static final int MONITOR = SQLInputOutput.getMonitorHash(SEARCH);

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowNotificationManager notes = Shadows.shadowOf(nm);
	private final ShadowSmsManager sms = Shadows.shadowOf(SmsManager.getDefault());
	private final SQLInputOutput sql = new SQLInputOutput(new SQLHandler(app));
	private GreenMail mail;

	@Before
	public void setUp() throws Exception {
		SiteStandIn.start();
		SiteStandIn.reset();
		// Runs AsyncTasks on the calling thread, so work the receiver starts has finished before
		// the assertions.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Port 0 with dynamicPort binds a free port, which is read back below for the sender's
		// port property.
		mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
		mail.setUser("alarm@correo.example", "YOUR_MAIL_USER", "YOUR_MAIL_PASSWORD");
		mail.start();
		// These properties send the mail to the local server without SSL, and tearDown removes
		// them so later tests start from the defaults.
		System.setProperty("gmailsender.smtp.host", "127.0.0.1");
		System.setProperty("gmailsender.smtp.port", Integer.toString(mail.getSmtp().getPort()));
		System.setProperty("gmailsender.smtp.ssl", "false");
		// The e-mail and SMS destinations, which the tests assert on the sent message and text.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("NOTIFICATIONEMAILADDRESS", "yo@correo.example")
				.putString("NOTIFICATIONSMSNUMBER", "600123456").commit();
	}

	@After
	public void tearDown() {
		mail.stop();
		for (String key : new String[] { "host", "port", "ssl" })
			System.clearProperty("gmailsender.smtp." + key);
		SiteStandIn.reset();
	}

	/** Saves a monitor on SEARCH whose last seen ad is the search's newest one. */
	private void saveMonitor(String state) throws Exception {
		// Fetches the search from SiteStandIn, so it must run after setUp has started the site;
		// only ads added after this call should count as new.
		String newest = new GenerateResult(SEARCH).getResultString()[0];
		// The stored fields are address, last seen ad, state, "0" and display name. The state is
		// true or false, optionally followed by "#@" and six flags separated by "@".
		sql.saveMonitoredItem(new String[] { SEARCH, newest, state, "0", app.getString(R.string.customName) + "Coches en Madrid" }, 0);
	}

	/** The alarm set by NotificationOnOff goes off; false when none was set. */
	private boolean fire() {
		// Peeks instead of removing, so a repeating alarm stays scheduled and can be fired again;
		// null means none is scheduled.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		if (alarm == null)
			return false;
		alarms.fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		return true;
	}

	@Test
	public void aNewAdIsReportedOnceByEveryChannel() throws Exception {
		// continue, notification, e-mail, SMS, no vibration, sound
		saveMonitor("true#@1@1@1@1@0@1");
		// The preferences contradict the monitor's own flags (vibrate on, sound off), so the
		// DEFAULT_SOUND asserted below shows that the monitor's flags take precedence.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("NOTIFICATIONVIBRATE", true).putBoolean("NOTIFICATIONSOUND", false).commit();
		String ad = SiteStandIn.addAd("Seat León recién llegado", "coches", 28);
		new NotificationOnOff(app).yesMonitor();
		fire();

		Notification n = notes.getNotification(MONITOR);
		Intent tap = Shadows.shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(TabedView.class.getName(), tap.getComponent().getClassName());
		// The tap intent carries GOTO = 3; -1 would mean the extra is missing.
		assertEquals(3, tap.getIntExtra("GOTO", -1));
		assertEquals(Notification.DEFAULT_SOUND, n.defaults);
		assertEquals(1, mail.getReceivedMessages().length);
		assertEquals("yo@correo.example", mail.getReceivedMessages()[0].getAllRecipients()[0].toString());
		assertTrue(String.valueOf(mail.getReceivedMessages()[0].getContent()).contains(SEARCH));
		assertEquals("600123456", sms.getLastSentTextMessageParams().getDestinationAddress());
		// After reporting, the monitor is paused and its last seen ad becomes the new ad's item
		// hash.
		assertEquals("pause", sql.isMonitored(MONITOR));
		assertEquals(Integer.toString(SQLInputOutput.getItemHash(ad)), sql.getMonitor(MONITOR, 0)[1]);

		// The same ad again, and a newer one while offline: nothing more is sent.
		nm.cancelAll();
		// Continue mode is on, so pausing did not cancel the alarm and fire() still finds it.
		assertTrue(fire());
		// With no active network, the newer ad added next must not be reported.
		Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SiteStandIn.addAd("Seat Ibiza sin conexión", "coches", 28);
		assertTrue(fire());
		// cancelAll cleared the first notification, so any count above zero would mean a second
		// report.
		assertEquals(0, notes.size());
		assertEquals(1, mail.getReceivedMessages().length);
	}

	/** A monitor without flags takes each one from the preferences. */
	@Test
	public void flagsFallBackToThePreferences() throws Exception {
		// "true" without a "#@" part, so every flag comes from the preferences.
		saveMonitor("true");
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("NOTIFICATIONON", true).putBoolean("NOTIFICATIONEMAIL", false)
				.putBoolean("NOTIFICATIONSMS", true).putBoolean("NOTIFICATIONVIBRATE", true)
				.putBoolean("NOTIFICATIONSOUND", false).putBoolean("MONOTORCONT", false).commit();
		// Captured before the new ad is added, so the check below shows that this run leaves the
		// stored last seen ad unchanged.
		String old = sql.getMonitor(MONITOR, 0)[1];
		SiteStandIn.addAd("Seat León recién llegado", "coches", 28);
		new NotificationOnOff(app).yesMonitor();
		fire();

		// Vibrate on and sound off from the preferences give DEFAULT_VIBRATE alone.
		assertEquals(Notification.DEFAULT_VIBRATE, notes.getNotification(MONITOR).defaults);
		assertEquals(0, mail.getReceivedMessages().length);
		assertEquals("600123456", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("pause", sql.isMonitored(MONITOR));
		assertEquals(old, sql.getMonitor(MONITOR, 0)[1]);

		// Paused without continue mode: no monitor is active, so the alarm is cancelled.
		fire();
		// The previous fire() is the one that cancels the alarm; only this call sees an empty
		// schedule and returns false.
		assertFalse(fire());
	}

	/** A monitor that is off is still fetched for the widget that shows it. */
	@Test
	public void isWidgetMatchesTheMonitorHash() throws Exception {
		// The monitor is off, although its notification flag is set.
		saveMonitor("false#@1@1@0@0@0@0");
		// "@"-separated entries with ":"-separated parts; one names MONITOR and one names MONITOR
		// + 1, a hash that no monitor has, so only an exact hash match selects it.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("SELECTEDMONITOR", "7:" + (MONITOR + 1) + "@8:" + MONITOR).commit();
		new NotificationOnOff(app).yesMonitor();
		fire();
		assertEquals(1, sql.getWidgetItem(MONITOR, 0).size());
		// The alarm stays scheduled while an entry still names this monitor.
		assertTrue(fire());

		// The "8" entry now has no hash, so nothing matches MONITOR and the next fire cancels the
		// alarm.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("SELECTEDMONITOR", "7:" + (MONITOR + 1) + "@8").commit();
		fire();
		assertFalse(fire());
		// The monitor that is off never posted a notification, despite its notification flag.
		assertNull(notes.getNotification(MONITOR));
	}
}
