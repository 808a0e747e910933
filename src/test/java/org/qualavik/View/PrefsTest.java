/*
 * Tests the preferences screen Prefs under Robolectric. Each test builds the activity and then
 * writes values straight into the default SharedPreferences, bypassing the UI. It then checks what
 * Prefs's static getters, the latest alert dialog and the scheduled alarm report. The checks
 * therefore rely on Prefs reacting to a stored change while the activity is alive.
 */
package org.qualavik.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import org.caldefen.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
	/**
	 * Every key here must resolve to a preference on the screen; the first test asserts
	 * findPreference is non-null for each one.
	 */
	private static final String[] KEYS = { "NOTIFICATIONON", "NOTIFICATIONVIBRATE", "NOTIFICATIONSOUND",
			"MONOTORUPDATERATE", "MONOTORCONT", "NOTIFICATIONEMAIL", "NOTIFICATIONEMAILADDRESS",
			"NOTIFICATIONSMS", "NOTIFICATIONSMSNUMBER" };

	/**
	 * JUnit makes a new test instance per test method, so these initialisers pick up the
	 * application and preferences of that test's Robolectric environment.
	 */
	private Context context = RuntimeEnvironment.getApplication();
	private SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

	private String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void anAcceptedRateIsKeptAndReschedulesTheAlarm() {
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		for (String key : KEYS)
			assertNotNull(key, prefs.findPreference(key));
		sp.edit().putString("MONOTORUPDATERATE", "15").commit();
		assertEquals("15", Prefs.getNotificationTimer(context));
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The rate is stored as minutes and the alarm repeats in milliseconds, so "15" must give
		// 15 * 60 * 1000 = 900000.
		assertEquals(15 * 60 * 1000, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void badRatesShowTheirMessageAndResetToTenMinutes() {
		Robolectric.buildActivity(Prefs.class).setup();
		// Each pair holds a stored rate and the start of the message it must raise. "0" and ""
		// fail as not greater than zero, "5m" fails as not only digits, and "20000" and a 21-digit
		// number both fail as too big.
		String[][] cases = { { "0", context.getString(R.string.message_greaterThanZero) },
				{ "20000", context.getString(R.string.message_toBig) },
				{ "123456789012345678901", context.getString(R.string.message_toBig) },
				{ "5m", context.getString(R.string.message_onlyNumbers) },
				{ "", context.getString(R.string.message_greaterThanZero) } };
		for (String[] c : cases) {
			// The previous case left "10" stored, and Android notifies change listeners only when
			// a stored value really changes. Writing "15" first makes each bad value a real change
			// from a valid state.
			sp.edit().putString("MONOTORUPDATERATE", "15").commit();
			sp.edit().putString("MONOTORUPDATERATE", c[0]).commit();
			assertTrue(c[0], latestMessage().startsWith(c[1]));
			// Whatever the fault, the rate falls back to "10"; c[0] names the failing case in the
			// assertion message.
			assertEquals(c[0], "10", Prefs.getNotificationTimer(context));
		}
	}

	@Test
	public void aBadAddressResetsToTheDefaultAndUnticksEmail() {
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		CheckBoxPreference email = (CheckBoxPreference) prefs.findPreference("NOTIFICATIONEMAIL");
		// Ticking email first makes the untick after the bad address observable.
		email.setChecked(true);
		sp.edit().putString("NOTIFICATIONEMAILADDRESS", "ana@correo.es").commit();
		assertEquals("ana@correo.es", Prefs.getNotificationEmailAddress(context));

		// An address with nothing after the @ is expected to be refused.
		sp.edit().putString("NOTIFICATIONEMAILADDRESS", "ana@").commit();
		assertEquals(context.getString(R.string.message_enterEmail), latestMessage());
		assertEquals(context.getString(R.string.message_deafultEmail), Prefs.getNotificationEmailAddress(context));
		assertFalse(email.isChecked());
		assertFalse(Prefs.getNotificationEmail(context));
	}

	@Test
	public void smsStaysDisabledWithoutTelephony() {
		// The feature is switched off before the activity is built, because the SMS preference's
		// state is read straight after setup.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		CheckBoxPreference sms = (CheckBoxPreference) prefs.findPreference("NOTIFICATIONSMS");
		assertFalse(sms.isEnabled());
		assertEquals(context.getString(R.string.prefs_notificationSMSSummaryNoCall), sms.getSummary());
	}
}
