/*
 * Tests the search form ShowSearch. A test sets spinners, radio buttons and the search text,
 * presses search, and checks the address left in Variables.ShowResult_infoString and the tab
 * TabedView switched to. One test then builds ShowResult to read the hits of that address. reopen
 * builds fresh activities to check that the form comes back as it was left, including after a
 * search made offline.
 */
package org.qualavik.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.caldefen.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualavik.Others.Variables;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLayoutTabActivity.class)
public class ShowSearchTest {
	@Before
	public void setUp() {
		SiteStandIn.start();
		SiteStandIn.reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Clears activities recorded by earlier tests, since Variables is static and outlives each
		// test.
		Variables.activityList.clear();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Idling runs what the selection posted to the main looper before the next step, since later
	 * spinners follow from the chosen type.
	 */
	static void select(ShowSearch s, int id, int position) {
		((Spinner) s.findViewById(id)).setSelection(position);
		idle();
	}

	/**
	 * Collects texts in depth-first order. Only the view's own visibility is checked, not its
	 * parents'.
	 */
	static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	@Test
	public void searchShowsTheHitsOfTheChosenFiltersAndIsRestored() {
		TabedView tabs = Robolectric.buildActivity(TabedView.class).setup().get();
		ShowSearch search = Robolectric.buildActivity(ShowSearch.class).setup().get();
		idle();
		select(search, R.id.blocket_dropboxregion, 31); // Madrid
		select(search, R.id.blocket_dropboxtype, ShowSearch.Coches);
		((RadioButton) search.findViewById(R.id.radioButton_Se_Vende)).setChecked(true);
		select(search, R.id.blocket_dropboxCarBrand, 6); // Citroën
		select(search, R.id.blocket_dropboxCarYearFrom, 5);
		select(search, R.id.blocket_dropboxneworprice, 2); // cheapest first
		((EditText) search.findViewById(R.id.blocket_searchfield)).setText("citroen");
		search.findViewById(R.id.blocket_searchbutton).performClick();

		// Tab 1 is the result tab; the switch happens only when the search goes out.
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		String sent = Variables.ShowResult_infoString;
		// The expected address encodes each filter chosen above.
		assertEquals("http://www.segundamano.es/anuncios-madrid/coches/?ca=28_s&w=1&th=1&st=s&sp=1&od=2&q=citroen&rs=4&re=&mc=6&o=1", sent);

		ShowResult result = Robolectric.buildActivity(ShowResult.class).setup().get();
		idle();
		List<String> shown = texts(result.getWindow().getDecorView(), new ArrayList<String>());
		assertTrue(shown.toString(), shown.get(0).startsWith("Citroën C4 Picasso"));
		// Cheapest first puts the 8200€ ad before the 8606€ one checked two lines down.
		assertTrue(shown.toString(), shown.get(1).startsWith("8200€\nMadrid"));
		assertTrue(shown.get(4).startsWith("8606€\nMadrid"));
		// Two rows of title, price and date give 6 texts, and the tab title makes 7.
		assertEquals(7, shown.size()); // two rows of title, price and date, and the tab title

		// Reopened, the form holds the last search; offline, a search only says so.
		search = reopen();
		assertEquals(31, spinner(search, R.id.blocket_dropboxregion));
		assertEquals(ShowSearch.Coches, spinner(search, R.id.blocket_dropboxtype));
		assertEquals(6, spinner(search, R.id.blocket_dropboxCarBrand));
		assertEquals(5, spinner(search, R.id.blocket_dropboxCarYearFrom));
		assertEquals(2, spinner(search, R.id.blocket_dropboxneworprice));
		assertTrue(((RadioButton) search.findViewById(R.id.radioButton_Se_Vende)).isChecked());
		assertEquals("citroen", ((EditText) search.findViewById(R.id.blocket_searchfield)).getText().toString());
		shadowOf((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		select(search, R.id.blocket_dropboxPriceFrom, 3);
		select(search, R.id.blocket_dropboxPriceTo, 7);
		search.findViewById(R.id.blocket_searchbutton).performClick();
		// Offline, the search only toasts, and the tab stays at 0.
		assertEquals(search.getString(R.string.toast_noInternet), ShadowToast.getTextOfLatestToast());
		// TabedView.self is the TabedView most recently built, which is the one reopen made.
		assertEquals(0, TabedView.self.getTabHost().getCurrentTab());
		// The price choices made before the offline search are still restored, although that
		// search never went out.
		search = reopen();
		assertEquals(3, spinner(search, R.id.blocket_dropboxPriceFrom));
		assertEquals(7, spinner(search, R.id.blocket_dropboxPriceTo));
	}

	@Test
	public void landAndSeekingAreRestoredAndTheShownChoicesTakeTaps() {
		Robolectric.buildActivity(TabedView.class).setup();
		ShowSearch search = Robolectric.buildActivity(ShowSearch.class).setup().get();
		idle();
		// Choosing houses shows the room and land-size spinners set next.
		select(search, R.id.blocket_dropboxtype, ShowSearch.Casas_y_chalés);
		select(search, R.id.blocket_dropboxCasaHabFrom, 2);
		select(search, R.id.blocket_dropboxCasaTerrFrom, 3);
		select(search, R.id.blocket_dropboxCasaTerrTo, 5);
		search.findViewById(R.id.blocket_searchbutton).performClick();
		search = reopen();
		assertEquals(2, spinner(search, R.id.blocket_dropboxCasaHabFrom));
		assertEquals(3, spinner(search, R.id.blocket_dropboxCasaTerrFrom));
		assertEquals(5, spinner(search, R.id.blocket_dropboxCasaTerrTo));

		select(search, R.id.blocket_dropboxtype, ShowSearch.Servicios_Profesionales);
		((RadioButton) search.findViewById(R.id.radioButton_Se_Busca)).setChecked(true);
		search.findViewById(R.id.blocket_searchbutton).performClick();
		search = reopen();
		assertTrue(((RadioButton) search.findViewById(R.id.radioButton_Se_Busca)).isChecked());

		// Holiday rentals hide "all"; the two rental choices shown still take taps.
		select(search, R.id.blocket_dropboxtype, ShowSearch.Alquiler_de_vacaciones_y_apartamentos);
		assertTrue(search.findViewById(R.id.radioButton_Se_Alquila).isClickable());
		assertTrue(search.findViewById(R.id.radioButton_Se_Busca_Alquiler).isClickable());
	}

	/**
	 * Builds a new TabedView before the form, as the search button switches tabs on the TabedView
	 * the form finds.
	 */
	static ShowSearch reopen() {
		Robolectric.buildActivity(TabedView.class).setup();
		ShowSearch search = Robolectric.buildActivity(ShowSearch.class).setup().get();
		idle();
		return search;
	}

	/**
	 * Returns the spinner's selected position.
	 */
	static int spinner(ShowSearch s, int id) {
		return ((Spinner) s.findViewById(id)).getSelectedItemPosition();
	}
}
