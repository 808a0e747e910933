/*
 * Drives the ad screen ShowItem end to end. Tests fill the shared static Variables fields, either
 * via TabedView.goToShowItem in tap or by direct assignment. They then build the activity and idle
 * the main looper so that AsyncTask work, run inline by the overridden executor, has posted its
 * results. Buttons are clicked by their numeric view ids, and the test inspects started intents,
 * dialogs, toasts and the favourites read back through SQLInputOutput. SiteStandIn serves the
 * pages that GenerateResult and the screen read, and Places answers geocoder lookups. Because
 * Variables is static, each test sets what it needs before open().
 */
package org.qualavik.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.caldefen.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualavik.Generate.GenerateResult;
import org.qualavik.Others.SQLHandler;
import org.qualavik.Others.SQLInputOutput;
import org.qualavik.Others.Variables;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShowItemTest.Places.class)
public class ShowItemTest {
	/** The device's geocoder here: "Getafe, madrid, España" lies at 40.0 N 3.0 W. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Any name beginning with "Getafe" yields one address at latitude 40.0, longitude -3.0;
		 * every other name yields an empty list. The max argument is ignored.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			if (!name.startsWith("Getafe")) {
				return Collections.emptyList();
			}
			Address a = new Address(Locale.getDefault());
			a.setLatitude(40.0);
			a.setLongitude(-3.0);
			return Arrays.asList(a);
		}
	}

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Makes AsyncTask background work run synchronously on the calling thread, so a looper
		// idle afterwards sees its completed result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SiteStandIn.start();
	}

	/**
	 * Reset runs after each test, since the tests here change the site's ads with addAd.
	 */
	@After
	public void resetSite() {
		SiteStandIn.reset();
	}

	private static final String PAGE = "http://www.segundamano.es/anuncios-madrid/coches/?ca=28_s&w=1&th=1&od=1&it=1&q=&o=1";
	private static final String INFO = "Madrid, Coches";

	/** The result list of PAGE, handed to the ad screen as ShowResult does on a tap on row pos. */
	private ArrayList<String[]> tap(int pos) throws Exception {
		ArrayList<String[]> result = new ArrayList<String[]>();
		GenerateResult gr = new GenerateResult(PAGE);
		for (String[] row; (row = gr.getResultString()) != null;) {
			result.add(row);
		}
		// The screen works on this very list object: the arrow test later sees its size grow to 6
		// after the page is re-read.
		Variables.result_HTTP = result;
		new TabedView().goToShowItem(result.get(pos), INFO, true, pos);
		return result;
	}

	private static ShowItem open() {
		ShowItem item = Robolectric.buildActivity(ShowItem.class).setup().get();
		// Idling runs whatever the activity posted during setup, such as loaded ad details, before
		// the test inspects the views.
		shadowOf(Looper.getMainLooper()).idle();
		return item;
	}

	private static void click(ShowItem item, int id) {
		item.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first concatenation of the text of every TextView, each followed by a newline. Buttons
	 * count too, since they are TextViews. Other leaf views contribute nothing.
	 */
	private static String screen(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(screen(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/**
	 * Depth-first pre-order search that returns the first view of the given type, or null when the
	 * tree holds none.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void adScreenShowsTheAdAndItsActionsWork() throws Exception {
		ArrayList<String[]> result = tap(3);
		String address = result.get(3)[0];
		ShowItem item = open();
		View root = item.getWindow().getDecorView();
		String text = screen(root);
		// The trailing "\n" that screen adds makes these checks match a whole text view rather
		// than a fragment.
		assertTrue(text, text.contains("Citro\u00ebn C4 Picasso\n"));
		assertTrue(text, text.contains(item.getString(R.string.showItem_dateUploaded) + " " + result.get(3)[4]));
		assertTrue(text, text.contains("8606\u20ac\nmunicipio Madrid"));
		assertTrue(text, text.contains("Siempre en garaje, ITV pasada, revisiones al d\u00eda."));
		assertTrue(text, text.contains("Luis"));

		// Pictures: tapping the second opens the viewer on it.
		Gallery gallery = find(root, Gallery.class);
		// Position 1 is the second of the ad's two pictures, so the viewer must open with IMAGEPOS
		// 1.
		assertEquals(2, gallery.getAdapter().getCount());
		gallery.performItemClick(null, 1, 1);
		Intent picture = shadowOf(item).getNextStartedActivity();
		assertEquals(ShowImage.class.getName(), picture.getComponent().getClassName());
		assertEquals(1, picture.getIntExtra(ShowImage.IMAGEPOS, -1));
		// Picture addresses are joined with "@@@@", so the second picture's address closes the
		// string.
		assertTrue(picture.getStringExtra(ShowImage.IMAGEHTTPADDRESS).endsWith("@@@@http://www.segundamano.es/fotos/3100161-1.png"));

		// Ids 0 to 10 are the numeric view ids ShowItem gives its action buttons; the trailing
		// remarks name each one.
		click(item, 1); // Link
		assertEquals(address, shadowOf(item).getNextStartedActivity().getData().toString());
		click(item, 9); // Call: the seller's numbers, then the dialer
		// Item 0 of the dialog's list is the seller's first number.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertEquals("tel:668754679", shadowOf(item).getNextStartedActivity().getData().toString());
		click(item, 10); // SMS
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertEquals("sms:668754679", shadowOf(item).getNextStartedActivity().getData().toString());
		click(item, 0); // Mail: the contact form for this ad
		Intent mail = shadowOf(item).getNextStartedActivity();
		assertEquals(ShowSendEmailForm.class.getName(), mail.getComponent().getClassName());
		assertEquals(address, mail.getStringExtra("INFO"));
		click(item, 3); // Share
		Intent share = shadowOf(item).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Citro\u00ebn C4 Picasso\n" + address));
		click(item, 2); // Save: stored, and the button turns to Delete
		assertEquals(item.getString(R.string.toast_favoriteSaved), ShadowToast.getTextOfLatestToast());
		// Column 11 of the stored row holds the seller's name shown on screen; the row is keyed by
		// the hash of the ad address.
		assertEquals("Luis", new SQLInputOutput(new SQLHandler(context)).getItem(SQLInputOutput.getItemHash(address), 0)[11]);
		// After saving, the Delete button (id 4) must exist.
		assertTrue(item.findViewById(4) != null);
		shadowOf(item).clickMenuItem(R.id.settings_Prefs);
		assertEquals(Prefs.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());

		// The arrows step through the list; past its end the page is read again for new ads.
		click(item, 6);
		assertTrue(screen(root).contains("Ford Focus familiar\n"));
		click(item, 7);
		click(item, 7);
		assertTrue(screen(root).contains("Peugeot 206 cinco puertas\n"));
		SiteStandIn.addAd("Seat Le\u00f3n reci\u00e9n llegado", "coches", 28);
		click(item, 7);
		assertTrue(screen(root).contains("Seat Le\u00f3n reci\u00e9n llegado\n"));
		// The new ad was appended to the list that tap returned, which takes it to six rows.
		assertEquals(6, result.size());
	}

	@Test
	public void jobWebPageAndRemovedAds() throws Exception {
		ArrayList<String[]> result = tap(0);
		// A job ad's Mail opens the ad in the browser.
		String job = "http://trabajo.segundamano.es/trabajo-en-madrid/trabajo/repartidor-con-furgoneta-a3100149.htm?ca=28_s";
		// The row is cloned, so replacing its address does not alter the list's own row.
		Variables.ShowItem_item = result.get(0).clone();
		Variables.ShowItem_item[0] = job;
		ShowItem jobItem = open();
		click(jobItem, 0);
		Intent browser = shadowOf(jobItem).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(job, browser.getData().toString());

		// "Open ads as web page": the ad opens in the WebView, and Save reads it from the site.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("GOTOURL", true).commit();
		tap(0);
		ShowItem web = open();
		WebView wv = find(web.getWindow().getDecorView(), WebView.class);
		// In web-page mode the WebView loads the ad's own address, which is column 0 of the row.
		assertEquals(result.get(0)[0], shadowOf(wv).getLastLoadedUrl());
		shadowOf(web).clickMenuItem(R.id.settings_saveItem);
		shadowOf(Looper.getMainLooper()).idle();
		String[] saved = new SQLInputOutput(new SQLHandler(context)).getItem(SQLInputOutput.getItemHash(result.get(0)[0]), 0);
		assertEquals("Luc\u00eda", saved[11]);
		// Column 12 keeps the info string that tap passed to goToShowItem.
		assertEquals(INFO, saved[12]);

		// An ad removed since the list was read says so and closes.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("GOTOURL", false).commit();
		Variables.ShowItem_item = result.get(0).clone();
		// addAd returns the new ad's address. The test expects the screen to read this ad as no
		// longer existing.
		Variables.ShowItem_item[0] = SiteStandIn.addAd("A||www|28|coches|Vendido|900||R|aa3333|1|||Luis|600111222|Vendido");
		ShowItem removed = open();
		assertEquals(removed.getString(R.string.message_adNoLongerExists),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(removed.isFinishing());
	}

	/**
	 * A fresh GPS fix on the same meridian as the geocoded town (-3.0), so the distance depends
	 * only on latitude.
	 */
	private static Location fix(double lat) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(-3.0);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void savedAdMapToastsTheDistanceAndResaveKeepsItsSearch() {
		// A saved ad without pictures, opened offline.
		String address = "http://www.segundamano.es/madrid/moviles/telefono-a1234.htm?ca=28_s";
		// Column 0 holds the address, column 2 (null here) the pictures, 11 the seller and 12 the
		// search parameters. getItem(1234, 0) below reads it back, so the item hash of this
		// address is 1234.
		new SQLInputOutput(new SQLHandler(context)).saveItem(new String[] { address, "Telefono",
				null, "100", "Hoy", "Getafe", "0", "600111222", "municipio Getafe\nzona Sur", "Nuevo",
				"", "Ana", "q=telefono", "" }, 0);
		// A null active network makes the device report no connection.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix(41.0));
		// With loading from the site off and an empty 15-slot item, the screen has only the saved
		// row to go on.
		Variables.ShowItem_item = new String[15];
		Variables.ShowItem_loadHttp = false;
		Variables.ShowItem_resultPos = 0;

		ShowItem item = Robolectric.buildActivity(ShowItem.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Id 5 is the map button.
		click(item, 5);

		Intent map = shadowOf(item).getNextStartedActivity();
		// The geo query is the location column followed by the region and the country.
		assertEquals("geo:0,0?q=Getafe, madrid, Espa\u00f1a", map.getData().toString());
		String to = item.getString(R.string.showOnMapDistanceTo);
		// 40 N to 41 N along a meridian is 111.04 km on the WGS84 ellipsoid, 40 N to 40.5 N 55.52 km.
		assertEquals(true, ShadowToast.showedToast(to + " 111.04 km "
				+ item.getString(R.string.showOnMapDistanceNotAccurate)));

		// The second fix, at 40.5 N, is posted to the looper, and the distance toast is then
		// recomputed.
		shadowOf(lm).simulateLocation(fix(40.5));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(to + " 55.52 km " + item.getString(R.string.showOnMapDistanceAccurate),
				ShadowToast.getTextOfLatestToast());

		// Deleting the favourite and saving it again keeps its search parameters.
		click(item, 4);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(item, 2);
		assertEquals("q=telefono", new SQLInputOutput(new SQLHandler(context)).getItem(1234, 0)[12]);
	}
}
