/*
 * Robolectric tests of the tabbed main screen, with the ShadowLayoutTabActivity shadow installed,
 * check what the screen does with the version page SiteStandIn serves. That covers the notice
 * banner and its close button, the update dialog that opens the market, and the ad banner, whose
 * MobclixAdView stub fails every load. They also check the three tabs' screens and back navigation
 * between them, and that a version check ending after pause asks for no ads. The version page,
 * Variables.activityList and the ad timings in Variables are static state shared across tests, so
 * setUp and tearDown put them back.
 */
package org.qualavik.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.mobclix.android.sdk.MobclixAdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.caldefen.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualavik.Others.Variables;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLayoutTabActivity.class)
public class TabedViewTest {
	/**
	 * AsyncTask work runs inline, so the version check started during setup finishes within it.
	 * activityList is static and is emptied so that activities from earlier tests are not in it.
	 */
	@Before
	public void setUp() {
		SiteStandIn.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Variables.activityList.clear();
	}

	/**
	 * Null makes the server read version.html again. The ad timings go back to 1000 and 60000 so
	 * that a value set by one test does not reach later ones.
	 */
	@After
	public void tearDown() {
		SiteStandIn.setVersionPage(null);
		Variables.AD_DELAY = 1000;
		Variables.AD_TIMER = 60000;
	}

	/**
	 * The page is set before the activity is built, so the check made during setup reads it.
	 * idleFor then advances the main looper's clock 100 ms, which runs what the check posted,
	 * delayed work included.
	 */
	static ActivityController<TabedView> open(String versionPage) {
		SiteStandIn.setVersionPage(versionPage);
		ActivityController<TabedView> tabs = Robolectric.buildActivity(TabedView.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return tabs;
	}

	/**
	 * Returns the shown AlertDialog whose message is the version_New text, or null when there is
	 * none.
	 */
	static AlertDialog updateDialog(TabedView tabs) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && tabs.getString(R.string.version_New)
					.equals(shadowOf((AlertDialog) d).getMessage().toString()))
				return (AlertDialog) d;
		return null;
	}

	@Test
	public void tabsBackTheBannerAndTheNewVersion() throws Exception {
		ActivityController<TabedView> opened = open("<h1>Versión</h1><p>111</p><h1>Aviso</h1>"
				+ "<p>Cortes esta noche, ver http://www.segundamano.es</p><h1>Retardo</h1><p>10</p><h1>Intervalo</h1><p>100</p>");
		TabedView tabs = opened.get();
		TabHost host = tabs.getTabHost();
		// The second and third tabs both host ShowResult.
		String[] tags = { tabs.getString(R.string.app_sok), tabs.getString(R.string.result),
				tabs.getString(R.string.resultSavedItemsMonitor) };
		Class<?>[] screens = { ShowSearch.class, ShowResult.class, ShowResult.class };
		for (int i = 0; i < 3; i++)
			assertEquals(screens[i].getName(), shadowOf(shadowOf(host).getSpecByTag(tags[i])).getContentAsIntent()
					.getComponent().getClassName());

		// The error message shows in the banner until its button closes it.
		View banner = tabs.findViewById(R.id.banner_errorMessageLayout);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("Cortes esta noche, ver http://www.segundamano.es",
				((TextView) tabs.findViewById(R.id.banner_errorMessageTextView)).getText().toString());
		tabs.findViewById(R.id.blocket_errorMessageExitButton).performClick();
		assertEquals(View.GONE, banner.getVisibility());

		// Version 111 asks to update; yes opens the market.
		AlertDialog update = updateDialog(tabs);
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(tabs.getString(R.string.market_link), market.getDataString());

		// The ad banner is there, and its timer asks for ads; with none to show it hides it.
		LinearLayout adHolder = (LinearLayout) tabs.findViewById(R.id.blocket_ShowSearchBanner_tabview);
		// The view is forced visible so that a later GONE can only come from the banner's own
		// handling. The MobclixAdView stub answers every getAd with onFailedLoad, posted to the
		// main looper.
		MobclixAdView ad = (MobclixAdView) adHolder.getChildAt(0);
		ad.setVisibility(View.VISIBLE);
		// Real time passes first, then the main looper is idled so the posted callbacks run before
		// the check.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, ad.getVisibility());
		opened.pause();

		// Back steps to the tab shown before, and leaves from the first one.
		ShowSearch search = Robolectric.buildActivity(ShowSearch.class).setup().get();
		tabs.goToResult("http://www.segundamano.es/anuncios-madrid/?ca=28_s&w=1&th=1&od=1&q=zzzz&o=1", "zzzz@Madrid@Región actual@@@", true, false, false);
		ShowResult result = Robolectric.buildActivity(ShowResult.class).setup().get();
		assertEquals(1, host.getCurrentTab());
		result.onBackPressed();
		assertEquals(0, host.getCurrentTab());
		assertFalse(result.isFinishing());
		search.onBackPressed();
		assertTrue(search.isFinishing());

		// An empty version page shows nothing.
		ShadowDialog.reset();
		// ShadowDialog.reset cleared the earlier update dialog, so null here means the empty page
		// raised none.
		tabs = open("").pause().get();
		assertEquals(View.GONE, tabs.findViewById(R.id.banner_errorMessageLayout).getVisibility());
		assertEquals(null, updateDialog(tabs));
	}

	@Test
	public void aVersionCheckThatEndsAfterThePauseAsksForNoAds() throws Exception {
		// AsyncTask work is collected instead of run, which holds the version check back until
		// after pause.
		List<Runnable> checks = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(checks::add);
		SiteStandIn.setVersionPage("");
		TabedView tabs = Robolectric.buildActivity(TabedView.class).setup().pause().get();
		// With a 10 ms delay, any ad request the late check started would come well inside the 300
		// ms wait.
		Variables.AD_DELAY = 10;
		View ad = ((LinearLayout) tabs.findViewById(R.id.blocket_ShowSearchBanner_tabview)).getChildAt(0);
		ad.setVisibility(View.VISIBLE);
		checks.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// As the first test shows, a failed load hides the view, so the view still being visible
		// means no ad was asked for.
		assertEquals(View.VISIBLE, ad.getVisibility());
	}
}
