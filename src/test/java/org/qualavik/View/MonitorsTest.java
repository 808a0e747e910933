/*
 * End-to-end test of monitors across TabedView, ShowResult and ShowSearch, reusing
 * FavouritesTest's helpers. A search is saved as a monitor from the live list, and a second one is
 * written directly through SQLInputOutput. The monitor list shows each with a state icon, and the
 * icons, the all-on and all-off buttons and the context menu change the state. Editing goes
 * through ShowSearch and re-keys the row. A new ad on SiteStandIn plus a "pause" state brings up
 * the new-ad icon and marks that ad in the opened results. Delete all empties the store.
 */
package org.qualavik.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.qualavik.View.FavouritesTest.answerYes;
import static org.qualavik.View.FavouritesTest.contextMenu;
import static org.qualavik.View.FavouritesTest.idle;
import static org.qualavik.View.FavouritesTest.screen;
import static org.qualavik.View.FavouritesTest.text;
import static org.qualavik.View.FavouritesTest.toasted;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import org.caldefen.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualavik.Others.SQLHandler;
import org.qualavik.Others.SQLInputOutput;
import org.qualavik.Others.Variables;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLayoutTabActivity.class)
public class MonitorsTest {
	// Málaga: no other test adds ads there (the stand-in may be shared with other test runs).
	static final String PAGE = "http://www.segundamano.es/anuncios-malaga/coches/?ca=29_s&w=1&th=1&od=1&it=1&q=&o=1";
	/**
	 * The second monitor's search, which is inserted directly with its state off.
	 */
	static final String OTHER = "http://www.segundamano.es/anuncios-barcelona/motos/?ca=8_s&w=1&th=1&od=1&it=1&q=&o=1";

	@Before
	public void setUp() {
		SiteStandIn.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Variables.activityList.clear();
	}

	@After
	public void resetSite() {
		SiteStandIn.reset();
	}

	/**
	 * Depth-first search for the first view of the given type whose text equals text, or of any
	 * text when text is null. A non-null text is read through TextView, so it needs a TextView
	 * type.
	 */
	static <T extends View> T find(View v, Class<T> type, String text) {
		if (type.isInstance(v) && (text == null || ((android.widget.TextView) v).getText().toString().equals(text)))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type, text);
			if (t != null)
				return t;
		}
		return null;
	}

	/** The drawable of the state icon in the row of the monitor named name. */
	static int icon(Activity a, String name) {
		// The icon is a scaled copy, so the lookup follows Robolectric's created-from links back
		// to the source bitmap and then to the resource id it was decoded from.
		Bitmap scaled = ((BitmapDrawable) iconView(a, name).getDrawable()).getBitmap();
		return shadowOf(shadowOf(scaled).getCreatedFromBitmap()).getCreatedFromResId();
	}

	static ImageView iconView(Activity a, String name) {
		// The name sits three levels below its row, and the row's first child holds the icon as
		// its own first child; any change to that layout breaks this lookup.
		ViewGroup row = (ViewGroup) text(a.getWindow().getDecorView(), name).getParent().getParent().getParent();
		return (ImageView) ((ViewGroup) row.getChildAt(0)).getChildAt(0);
	}

	/** The row of this title has the new-ad marker in front of the title. */
	static boolean marked(Activity a, String title) {
		// A row counts as marked when an ImageView is the first child of the title's own parent.
		return ((ViewGroup) text(a.getWindow().getDecorView(), title).getParent()).getChildAt(0) instanceof ImageView;
	}

	static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	@Test
	public void monitorsAreSavedListedSwitchedEditedOpenedAndDeleted() {
		// A notification address is stored before e-mail notification is chosen in the save
		// dialog.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("NOTIFICATIONEMAILADDRESS", "yo@example.com").commit();
		TabedView tabs = Robolectric.buildActivity(TabedView.class).setup().get();
		tabs.goToResult(PAGE, "@Málaga@Región actual@Más recientes@Todos@Coches", true, false, false);
		ShowResult live = Robolectric.buildActivity(ShowResult.class).setup().get();
		idle();

		// Save as monitor: a name and the notification choices (e-mail only).
		click(live, -3);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		View form = ask.findViewById(android.R.id.custom);
		find(form, EditText.class, null).setText("Coches en Madrid");
		find(form, CheckBox.class, live.getString(R.string.prefs_notificationOnOrOff)).setChecked(true);
		find(form, CheckBox.class, live.getString(R.string.prefs_notificationEmail)).setChecked(true);
		find(form, CheckBox.class, live.getString(R.string.prefs_notificationOn)).setChecked(false);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		toasted(live, R.string.toast_alarmSaved);
		SQLInputOutput sql = new SQLInputOutput(new SQLHandler(live));
		int a = SQLInputOutput.getMonitorHash(PAGE);
		String[] row = sql.getMonitor(a, 0);
		assertEquals("CUSTOM NAME:Coches en Madrid", row[4]);
		// The flags after '#' record the dialog's choices.
		assertEquals("true#@1@0@1@0@1@1", row[2]);
		assertTrue(live.findViewById(-4) != null); // the button now removes it
		// The menu entry reaches the same save, which is now refused as a duplicate.
		shadowOf(live).clickMenuItem(R.id.settings_saveMonitor);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		toasted(live, R.string.toast_alarmAlreadySaved);
		// The state before '#' is "false", so this monitor starts off; b below is its hash.
		sql.saveMonitoredItem(new String[] { OTHER, PAGE, "false#@0@1@0@0@0@0", "1", "@Barcelona@Región actual@Más recientes@Todos@Motos" }, 0);

		// Tab 2 in monitor mode: both, with their state icons; the icon and the all-on/all-off button switch them.
		tabs.goTo(3);
		ActivityController<ShowResult> listing = Robolectric.buildActivity(ShowResult.class).setup();
		ShowResult list = listing.get();
		idle();
		// The Barcelona monitor has no custom name, so its row title comes from its info and ends
		// in ", tipo Motos".
		String other = ", tipo Motos";
		assertTrue(screen(list).contains(other));
		assertEquals(R.drawable.blocket_monitortrue, icon(list, "Coches en Madrid"));
		assertEquals(R.drawable.blocket_monitorfalse, icon(list, other));
		String mine = "Coches en Madrid";
		int b = SQLInputOutput.getMonitorHash(OTHER);
		// Tapping a row's icon toggles only that monitor.
		iconView(list, mine).performClick();
		idle();
		toasted(list, R.string.toast_alarmOff);
		assertEquals("false", sql.isMonitored(a));
		assertEquals(R.drawable.blocket_monitorfalse, icon(list, mine));
		// View -5 switches every monitor on and -6 switches them all off, in both the database and
		// the icons.
		click(list, -5);
		toasted(list, R.string.toast_alarmsOn);
		assertEquals("true", sql.isMonitored(a));
		assertEquals("true", sql.isMonitored(b));
		assertEquals(R.drawable.blocket_monitortrue, icon(list, other));
		click(list, -6);
		toasted(list, R.string.toast_alarmsOff);
		assertEquals("false", sql.isMonitored(a));
		assertEquals("false", sql.isMonitored(b));

		// The context menu switches, edits and deletes.
		contextMenu(list, mine, list.getString(R.string.showResult_Bevaka));
		assertEquals("true", sql.isMonitored(a));
		contextMenu(list, mine, list.getString(R.string.showResult_Edit));
		Intent edit = shadowOf(list).getNextStartedActivity();
		// The recorded Edit intent is passed to buildActivity so the form is filled from the
		// monitor.
		ShowSearch search = Robolectric.buildActivity(ShowSearch.class, edit).setup().get();
		idle();
		EditText name = (EditText) search.findViewById(R.id.blocket_editNameField);
		assertEquals(mine, name.getText().toString());
		assertEquals(32, ((Spinner) search.findViewById(R.id.blocket_dropboxregion)).getSelectedItemPosition());
		assertEquals(ShowSearch.Coches, ((Spinner) search.findViewById(R.id.blocket_dropboxtype)).getSelectedItemPosition());
		assertTrue(checked(search, R.id.blocket_checkboxOnOrOff));
		assertTrue(checked(search, R.id.blocket_checkboxEmail));
		assertFalse(checked(search, R.id.blocket_checkboxAnd));
		name.setText("Mis coches");
		((CheckBox) search.findViewById(R.id.blocket_checkboxCont)).setChecked(false);
		click(search, R.id.blocket_save);
		assertTrue(search.isFinishing());
		row = sql.getMonitoredItems(0).get(1); // the newest, the other one, comes first
		// Editing gives the row a new address and so a new key, which is rehashed here from the
		// stored address.
		int edited = SQLInputOutput.getMonitorHash(row[0]);
		assertEquals("CUSTOM NAME:Mis coches", row[4]);
		assertEquals("true#@0@0@1@0@1@1", row[2]);
		// Pausing and resuming the listing makes it reload its rows from the database.
		listing.pause().resume();
		idle();
		mine = "Mis coches";
		assertEquals(R.drawable.blocket_monitortrue, icon(list, mine));
		contextMenu(list, other, list.getString(R.string.showResult_DeleteBevaka));
		toasted(list, R.string.toast_deleteAlarm);
		assertEquals(1, sql.getMonitoredItemSize(0));
		assertFalse(screen(list).contains(other));

		// A new ad pauses the monitor (as the alarm does); tapping the monitor opens its search
		// in the result tab, where the new ad is marked.
		SiteStandIn.addAd("Seat León recién llegado", "coches", 29);
		// A state of "pause" alone is what makes the list show the new-ad icon.
		sql.setMonitorMonitor(edited, "pause", 0);
		listing.pause().resume();
		idle();
		assertEquals(R.drawable.blocket_monitornew, icon(list, mine));
		// Tapping the name switches TabedView to tab 1 and stores the monitor's address in
		// Variables.ShowResult_infoString.
		text(list.getWindow().getDecorView(), mine).performClick();
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		assertEquals(row[0], Variables.ShowResult_infoString);
		ShowResult opened = Robolectric.buildActivity(ShowResult.class).setup().get();
		idle();
		// Only the newly added Seat ad carries the marker; ads that were already there do not.
		assertTrue(screen(opened), marked(opened, "Seat León"));
		assertFalse(screen(opened), marked(opened, "Renault Clio"));
		assertFalse(marked(opened, "Toyota"));
		// Opening the monitor's results turns its paused state to "false".
		assertEquals("false", sql.isMonitored(edited));

		// Delete all, after its question.
		shadowOf(list).clickMenuItem(R.id.settings_deleteALL_monitor);
		answerYes(list.getString(R.string.message_deleteAllAlarms));
		assertEquals(0, sql.getMonitoredItemSize(0));
		assertFalse(screen(list).contains(mine));
	}
}
