/*
 * Tests the result list ShowResult, using ShadowLayoutTabActivity so that TabedView's tab host is
 * the one in its layout. The search helper builds TabedView, makes a search address with
 * GenerateSearchString and hands it on with goToResult. It then builds ShowResult, which picks the
 * search up from that shared state. Looper time is advanced explicitly so that page loads and
 * scroll-triggered paging have run before each check.
 */
package org.qualavik.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.time.Duration;

import org.caldefen.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualavik.Generate.GenerateSearchString;
import org.qualavik.Others.Variables;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLayoutTabActivity.class)
public class ShowResultTest {
	@Before
	public void setUp() {
		SiteStandIn.start();
		SiteStandIn.reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Clears the activities recorded by earlier tests, since Variables is static and survives
		// between tests.
		Variables.activityList.clear();
	}

	static void idle(int millis) {
		// idleFor moves the paused main looper's clock forward and runs every message due by then,
		// including delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Searches as ShowSearch does and opens the result tab's activity. */
	static ShowResult search(String word) {
		TabedView tabs = Robolectric.buildActivity(TabedView.class).setup().get();
		String address = new GenerateSearchString(tabs, word, "Todas las categorías", 31, "Madrid",
				"Toda España", 1, 0, false, false, 0, new int[] { 0, 0 }, null, null, null, null, 0)
				.getHttpAddress();
		// The info string joins the search's word, region, area, sort order, an empty field and
		// category with "@".
		tabs.goToResult(address, word + "@Madrid@Toda España@Más recientes@@Todas las categorías", true, false, false);
		ShowResult result = Robolectric.buildActivity(ShowResult.class).setup().get();
		idle(100);
		return result;
	}

	@Test
	public void rowsPageOnScrollOpenTheAdOfferSaveAndNoHitsSaysSo() {
		ShowResult shown = search("");
		// The first page gives 50 rows, and resultPos counts how many rows are shown.
		assertEquals(50, shown.result.size());
		assertEquals(50, shown.resultPos);
		boolean urgentSeen = false, noPictureSeen = false;
		for (int i = 0; i < 50; i++) {
			String[] ad = shown.result.get(i);
			LinearLayout row = (LinearLayout) shown.findViewById(i);
			// A row holds an optional picture frame followed by the text block, so the text block
			// is always the last child.
			ViewGroup item = (ViewGroup) row.getChildAt(row.getChildCount() - 1);
			ViewGroup title = (ViewGroup) item.getChildAt(0), priceDate = (ViewGroup) item.getChildAt(1);
			assertEquals(ad[1], ((TextView) title.getChildAt(0)).getText().toString());
			// With an empty price column only the location shows. Otherwise, with a price of
			// "8606" and a location of "Madrid", the text is "8606€\nMadrid".
			String price = ad[3].isEmpty() ? ad[5] : ad[3] + "€\n" + ad[5];
			assertEquals(price, ((TextView) priceDate.getChildAt(0)).getText().toString());
			TextView date = (TextView) priceDate.getChildAt(1);
			assertEquals(ad[4] + " \n" + ad[6] + " ", date.getText().toString());
			if (ad[6].equals("URGE")) {
				urgentSeen = true;
				// Ads marked "URGE" get a red date text.
				assertEquals(Color.RED, date.getCurrentTextColor());
			}
			if (ad[2].isEmpty()) {
				noPictureSeen = true;
				assertEquals(1, row.getChildCount());
			} else {
				assertEquals(java.util.Arrays.toString(ad), 2, row.getChildCount());
				ImageView picture = (ImageView) ((ViewGroup) row.getChildAt(0)).getChildAt(0);
				assertNotNull(picture.getDrawable());
			}
		}
		// The page must contain both kinds of row, or one branch above would never have been
		// checked.
		assertTrue(urgentSeen && noPictureSeen);

		// Scrolling to the end loads the next page, and then tells that there are no more.
		ScrollView scroll = (ScrollView) shown.findViewById(0).getParent().getParent();
		// The offset is far past the end and is clamped to the bottom, which triggers the next
		// page load.
		scroll.scrollTo(0, 1000000);
		idle(2000);
		assertTrue(shown.result.size() > 50);
		assertEquals(shown.result.size(), shown.resultPos);
		scroll.scrollTo(0, 1000000);
		idle(5000);
		// A second scroll with no further page ends in the no-more-items toast.
		assertEquals(shown.getString(R.string.toast_noMoreItems), ShadowToast.getTextOfLatestToast());

		// A tap opens the ad, a long press offers to save it.
		shown.findViewById(60).performClick();
		Intent opened = shadowOf(shown).getNextStartedActivity();
		assertEquals(ShowItem.class.getName(), opened.getComponent().getClassName());
		// On arrays, JUnit's assertEquals falls back to equals, which is identity, so the screen
		// must hand over the very same row array.
		assertEquals(shown.result.get(60), Variables.ShowItem_item);
		// Robolectric has no long press, so a real context menu is built and the title's listener
		// is invoked on it directly.
		ContextMenu menu = new ContextMenuBuilder(shown);
		// In row 3 the text block is child 1 (the row has a picture), and the title is the first
		// text in its first group.
		TextView title = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) shown.findViewById(3)).getChildAt(1)).getChildAt(0)).getChildAt(0);
		shadowOf(title).getOnCreateContextMenuListener().onCreateContextMenu(menu, title, null);
		assertEquals(shown.getString(R.string.showResult_SaveItem), menu.getItem(0).getTitle());
		shown.onContextItemSelected(menu.getItem(0));
		idle(100);
		assertEquals(shown.getString(R.string.toast_favoriteSaved), ShadowToast.getTextOfLatestToast());

		// A word without hits gives the no-hits toast.
		shown = search("zzzz");
		assertEquals(0, shown.result.size());
		assertEquals(shown.getString(R.string.toast_noHits), ShadowToast.getTextOfLatestToast());
	}
}
