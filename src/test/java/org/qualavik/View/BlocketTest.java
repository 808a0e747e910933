/*
 * Drives the Blocket start activity under Robolectric. Its image buttons with ids 1 to 5 and its
 * options-menu items start TabedView with a GOTO tab index, open Prefs or show a CustomizeDialog.
 * When there is nothing to show, they toast instead. Tabs 2 and 3 open only once SQLInputOutput
 * holds a saved ad or a monitor. The first start schedules a repeating alarm, writes flags to the
 * default SharedPreferences and shows a changelog and a message, neither of which returns on a
 * later start.
 */
package org.qualavik.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.widget.ImageButton;

import org.caldefen.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualavik.Others.SQLHandler;
import org.qualavik.Others.SQLInputOutput;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlocketTest {
	/**
	 * A 14-field row with a null eighth field and empty eleventh and fourteenth fields, which
	 * saveItem accepts.
	 */
	private static String[] savedRow(String address) {
		return new String[] { address, "Bicicleta", "img", "100 €", "hoy 10:00", "Madrid", "0",
				null, "info", "desc", "", "Ana", "q=bici", "" };
	}

	/**
	 * Returns the next intent the activity started, or null when the click started nothing, for
	 * example when it only toasted.
	 */
	private Intent click(Blocket blocket, int id) {
		((ImageButton) blocket.findViewById(id)).performClick();
		return shadowOf(blocket).getNextStartedActivity();
	}

	@Test
	public void buttonsRouteToTheirScreens() {
		Blocket blocket = Robolectric.buildActivity(Blocket.class).setup().get();

		Intent search = click(blocket, 1);
		assertEquals(TabedView.class.getName(), search.getComponent().getClassName());
		assertEquals(0, search.getIntExtra("GOTO", -1));

		// With no saved ads, button 2 starts nothing and toasts; button 3 behaves the same way
		// with no monitors.
		assertNull(click(blocket, 2));
		assertEquals(blocket.getString(R.string.toast_noFavorites), ShadowToast.getTextOfLatestToast());
		assertNull(click(blocket, 3));
		assertEquals(blocket.getString(R.string.toast_noAlarms), ShadowToast.getTextOfLatestToast());

		assertEquals(Prefs.class.getName(), click(blocket, 4).getComponent().getClassName());
		click(blocket, 5);
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomizeDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void savedAndMonitorsOpenTheirTabOnceTheDatabaseHoldsARow() {
		Context context = RuntimeEnvironment.getApplication();
		SQLInputOutput sql = new SQLInputOutput(new SQLHandler(context));
		// One saved ad and one monitor are enough for buttons 2 and 3 to route to tabs 2 and 3
		// instead of toasting.
		assertTrue(sql.saveItem(savedRow("http://www.segundamano.es/madrid/bicicletas/bici-a1234.htm?ca=28_s"), 0));
		assertTrue(sql.saveMonitoredItem(new String[] { "http://www.segundamano.es/madrid/?ca=28_s&q=bici",
				"http://www.segundamano.es/madrid/bicicletas/bici-a1234.htm?ca=28_s", "true@1@1@0@0@1@1", "0",
				"bici" }, 0));

		Blocket blocket = Robolectric.buildActivity(Blocket.class).setup().get();
		assertEquals(2, click(blocket, 2).getIntExtra("GOTO", -1));
		// Routing to a tab also finishes Blocket, so a new instance is built before button 3 is
		// clicked.
		assertTrue(blocket.isFinishing());
		blocket = Robolectric.buildActivity(Blocket.class).setup().get();
		assertEquals(3, click(blocket, 3).getIntExtra("GOTO", -1));
	}

	@Test
	public void menuItemsTakeTheSameRoutesAndExitCloses() {
		Blocket blocket = Robolectric.buildActivity(Blocket.class).setup().get();
		blocket.onOptionsItemSelected(new RoboMenuItem(R.id.settings_Prefs));
		assertEquals(Prefs.class.getName(), shadowOf(blocket).getNextStartedActivity().getComponent().getClassName());
		blocket.onOptionsItemSelected(new RoboMenuItem(R.id.settings_showSearch));
		assertEquals(0, shadowOf(blocket).getNextStartedActivity().getIntExtra("GOTO", -1));
		blocket.onOptionsItemSelected(new RoboMenuItem(R.id.settings_showSaved));
		assertEquals(blocket.getString(R.string.toast_noFavorites), ShadowToast.getTextOfLatestToast());
		blocket.onOptionsItemSelected(new RoboMenuItem(R.id.settings_About));
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomizeDialog);
		blocket.onOptionsItemSelected(new RoboMenuItem(R.id.settings_Exit));
		assertTrue(blocket.isFinishing());
	}

	@Test
	public void firstStartShowsChangelogAndMessageOnceAndSetsTheAlarm() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		ActivityController<Blocket> first = Robolectric.buildActivity(Blocket.class).setup();

		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The alarm repeats every 10 * 60 * 1000 = 600000 ms, which is ten minutes.
		assertEquals(10 * 60 * 1000, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
		// The default here is true, so reading false proves that the first start wrote the key.
		assertFalse(prefs.getBoolean(Blocket.VERSIONNUMBER, true));
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.about_Text), shadowOf(message).getMessage());
		// The latest dialog is the message AlertDialog, so the changelog is looked for among all
		// shown dialogs.
		Dialog changelog = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof CustomizeDialog)
				changelog = d;
		assertNotNull(changelog);

		// The looper is idled after the click so the neutral button's handler runs and stores
		// SHOESRYMESS1 as false.
		message.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(prefs.getBoolean("SHOESRYMESS1", true));
		first.pause().stop().destroy();

		// Shown dialogs are cleared so that the check below sees only what the second start shows,
		// which is nothing once both flags are false.
		ShadowDialog.reset();
		Robolectric.buildActivity(Blocket.class).setup();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void orientationFollowsThePreference() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// OPT_ORIENTATION is stored as a string, and "3" gives landscape.
		prefs.edit().putString("OPT_ORIENTATION", "3").commit();
		Blocket blocket = Robolectric.buildActivity(Blocket.class).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, blocket.getRequestedOrientation());
	}
}
