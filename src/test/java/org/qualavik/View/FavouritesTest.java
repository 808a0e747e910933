/*
 * End-to-end test of favourites across TabedView, ShowResult and ShowItem, with SiteStandIn
 * serving the pages and AsyncTask work run inline. An ad is saved from the live list's context
 * menu and another from the ad screen. They are then listed offline in tab 2, sorted, shared,
 * opened and deleted. The static helpers walk the window's view tree to read text, find rows,
 * count thumbnails, pick menu entries and answer dialogs. MonitorsTest imports them, so changing
 * them affects both tests.
 */
package org.qualavik.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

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
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLayoutTabActivity.class)
public class FavouritesTest {
	/**
	 * The live result list is loaded from this search, which yields the Ford Focus and Toyota rows
	 * used below.
	 */
	static final String PAGE = "http://www.segundamano.es/anuncios-madrid/coches/?ca=28_s&w=1&th=1&od=1&it=1&q=&o=1";
	/**
	 * An '@'-separated search description with an empty first field, passed to goToResult together
	 * with PAGE.
	 */
	static final String INFO = "@Madrid@Región actual@Más recientes@Todos@Coches";

	@Before
	public void setUp() {
		SiteStandIn.start();
		// Runs AsyncTask background work on the calling thread. Results posted to the main looper
		// still need idle() to be delivered.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// activityList is static and would otherwise keep activities from earlier tests.
		Variables.activityList.clear();
	}

	@After
	public void resetSite() {
		SiteStandIn.reset();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String screen(Activity a) {
		return screen(a.getWindow().getDecorView());
	}

	/**
	 * Concatenates the text of every TextView under v in depth-first order, one per line, so tests
	 * can compare row positions with indexOf.
	 */
	static String screen(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			sb.append(screen(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/**
	 * Depth-first search for the first TextView whose text starts with t, returning null if none
	 * matches.
	 */
	static TextView text(View v, String t) {
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(t))
			return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView f = text(((ViewGroup) v).getChildAt(i), t);
			if (f != null)
				return f;
		}
		return null;
	}

	/** Long-presses the row whose title starts with row and picks item from its context menu. */
	static void contextMenu(Activity a, String row, String item) {
		// The failure message is the whole screen text, which shows which rows were present; a
		// missing row or an unhandled long-press both fail here.
		assertTrue(screen(a), text(a.getWindow().getDecorView(), row) != null && text(a.getWindow().getDecorView(), row).performLongClick());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i).toString().equals(item)) {
				shadowOf(menu).clickOnItem(i);
				idle();
				return;
			}
		throw new AssertionError(item + " not in the menu");
	}

	static void answerYes(String question) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Counts only views whose class is exactly ImageView, so subclasses such as ImageButton are
	 * skipped. A view counts only if its drawable is a BitmapDrawable.
	 */
	static int thumbnails(View v) {
		if (v.getClass() == ImageView.class)
			return ((ImageView) v).getDrawable() instanceof BitmapDrawable ? 1 : 0;
		int n = 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			n += thumbnails(((ViewGroup) v).getChildAt(i));
		return n;
	}

	/** The toast was shown since the last check (the live list's scroll timer may toast after it). */
	static void toasted(Context c, int id) {
		assertTrue(c.getString(id), ShadowToast.showedToast(c.getString(id)));
		// Resetting means the next call sees only toasts shown after this one.
		ShadowToast.reset();
	}

	static void offline(Context c) {
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void favouritesAreListedSortedSharedOpenedOfflineAndDeleted() {
		TabedView tabs = Robolectric.buildActivity(TabedView.class).setup().get();
		// The search is recorded before ShowResult is built, because ShowResult loads the results
		// of that search.
		tabs.goToResult(PAGE, INFO, true, false, false);
		ShowResult live = Robolectric.buildActivity(ShowResult.class).setup().get();
		idle();
		String save = live.getString(R.string.showResult_SaveItem);

		// Saved from the results, then again: already saved.
		contextMenu(live, "Ford Focus", save);
		toasted(live, R.string.toast_favoriteSaved);
		contextMenu(live, "Ford Focus", save);
		toasted(live, R.string.toast_favoriteAlreadySaved);

		// Saved from the ad screen, opened by a tap on the row.
		text(live.getWindow().getDecorView(), "Toyota").performClick();
		// Robolectric only records the started intent, so each following screen is built by hand
		// after checking it.
		assertEquals(ShowItem.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
		ShowItem ad = Robolectric.buildActivity(ShowItem.class).setup().get();
		idle();
		// View id 2 on the ad screen saves the ad.
		ad.findViewById(2).performClick();
		idle();
		toasted(ad, R.string.toast_favoriteSaved);

		// Tab 2, offline: newest first, each with its stored thumbnail; Sort orders them by title.
		offline(live);
		tabs.goTo(2);
		ShowResult saved = Robolectric.buildActivity(ShowResult.class).setup().get();
		idle();
		String shown = screen(saved);
		// Toyota was saved last and comes first. Citroën was never saved.
		assertTrue(shown, shown.indexOf("Toyota Corolla híbrido") < shown.indexOf("Ford Focus"));
		assertFalse(shown, shown.contains("Citroën"));
		// There are two thumbnails, one per saved ad, taken from the stored images because there
		// is no network.
		assertEquals(2, thumbnails(saved.getWindow().getDecorView()));
		RoboMenu menu = new RoboMenu(saved);
		saved.onPrepareOptionsMenu(menu);
		// Sort is the second entry of the menu prepared for the saved list.
		assertEquals(R.id.settings_Sort, menu.getItem(1).getItemId());
		// Clicking view -11 switches to title order, putting Ford before Toyota.
		saved.findViewById(-11).performClick();
		idle();
		shown = screen(saved);
		assertTrue(shown, shown.indexOf("Ford Focus") < shown.indexOf("Toyota Corolla híbrido"));

		// Share: one e-mail with every saved ad.
		saved.findViewById(-2).performClick();
		// The started intent carries the e-mail intent in EXTRA_INTENT, as a chooser does.
		Intent mail = shadowOf(saved).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Each saved ad appears as its full title, followed on the next line by its address.
		assertTrue(body, body.contains("Toyota Corolla híbrido\nhttp://www.segundamano.es/") && body.contains("Ford Focus familiar\nhttp://"));

		// A saved ad opens without network.
		text(saved.getWindow().getDecorView(), "Ford Focus").performClick();
		assertEquals(ShowItem.class.getName(), shadowOf(saved).getNextStartedActivity().getComponent().getClassName());
		ShowItem offlineAd = Robolectric.buildActivity(ShowItem.class).setup().get();
		idle();
		assertTrue(screen(offlineAd).contains("Ford Focus familiar\n"));

		// A row's Delete, then Delete all after its question.
		SQLInputOutput sql = new SQLInputOutput(new SQLHandler(saved));
		contextMenu(saved, "Toyota", saved.getString(R.string.showResult_DeleteItem));
		toasted(saved, R.string.toast_deleteFavorite);
		assertEquals(1, sql.getSavedItemSize(0));
		assertFalse(screen(saved).contains("Toyota"));
		// Delete all only asks first; rows are removed once answerYes presses the positive button.
		shadowOf(saved).clickMenuItem(R.id.settings_deleteALL_items);
		answerYes(saved.getString(R.string.message_deleteAllFavorites));
		assertEquals(0, sql.getSavedItemSize(0));
		assertFalse(screen(saved).contains("Ford Focus"));
	}
}
