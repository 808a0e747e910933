/*
 * Hosts a tabbed screen with a search tab and two result tabs, and runs a refreshing banner ad and
 * startup notices around them. onCreate builds the tabs and ad view in init, opens the tab named
 * by the GOTO extra, then starts LoadMessages, whose onPostExecute shows a remote error banner, an
 * update prompt, the changelog and a one-time message, and starts the ad timer. Navigation state
 * is shared with other screens through static fields in Variables: goTo and goToResult set load
 * flags before switching tabs, and addToActivityList with goToPrevious keep a back-stack of tab
 * indices. onResume starts, and onPause cancels, the Timer that keeps asking the ad for a new
 * banner.
 */
package org.qualavik.View;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.util.Timer;
import java.util.TimerTask;

import org.qualavik.Generate.GenerateResult;
import org.qualavik.Generate.GetVersionAndErrorMessage;
import org.qualavik.Others.Variables;
import org.caldefen.R;

public class TabedView extends TabActivity implements MobclixAdViewListener, View.OnClickListener, View.OnTouchListener {
	private final static String TAG = "TabedView.class";
	public static final String GOTO = "GOTO";
	/**
	 * Overwritten on every onCreate, so it always points at the most recently created instance.
	 */
	public static TabedView self;
	boolean fourthTabAdded;

	private MobclixMMABannerXLAdView ad;
	private Timer timer;
	private ImageButton exitErrorViewButton;
	
    private int GONE = View.GONE;
    private int VISIBLE = View.VISIBLE;
	
	public TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		self = this;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab);

		// A missing extra gives 0, which goTo maps to the search tab.
		int jumpTo = getIntent().getIntExtra(TabedView.GOTO, 0);

		// ADMOB + BUTTON LAYOUT
		init();

		// Go to the tab that you want to see.
		goTo(jumpTo);

		// SHOW CHANGELOG DIALOG + CHECK FOR LATEST VERSION.
		LoadMessages loadMessages = new LoadMessages();
		// No argument is passed; doInBackground uses the application context.
		loadMessages.execute();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent");

		// When an existing instance receives a new intent, onCreate does not run again, so the
		// requested tab has to be read here as well.
		int jumpTo = intent.getIntExtra(TabedView.GOTO, 0);
		goTo(jumpTo);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		
		// Preference value 1 lets the system choose, 2 locks portrait, 3 locks landscape; any
		// other value leaves the current request unchanged.
		switch (Integer.valueOf(Prefs.getOrientation(this))) {
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			break;
		case 2:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 3:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		default:
			break;
		}

		// ADMOB - On resume.
		turnOnAdTimer();
	}
	private void init() {
		// tabHost must be assigned before setupTab runs, because setupTab reads it.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);

		setupTab(new TextView(this), getString(R.string.app_sok), ShowSearch.class);
		setupTab(new TextView(this), getString(R.string.result), ShowResult.class);
		// The third tab also hosts ShowResult; whether it shows saved or monitored items is
		// decided by the Variables flags that goTo sets for cases 2 and 3.
		setupTab(new TextView(this), getString(R.string.resultSavedItemsMonitor), ShowResult.class);

		buildGUIAdmob();

		exitErrorViewButton = (ImageButton) findViewById(R.id.blocket_errorMessageExitButton);
		exitErrorViewButton.setOnClickListener(this);
		exitErrorViewButton.setOnTouchListener(this);
		exitErrorViewButton.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void buildGUIAdmob() {
		// The null check keeps the ad view from being added twice. It starts hidden and only
		// becomes visible in onSuccessfulLoad.
		if (ad == null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.tab_linearLayout);

			ad = new MobclixMMABannerXLAdView(this);

			ad.addMobclixAdViewListener(this);
			ad.setVisibility(View.GONE);
			LinearLayout llAdmob = (LinearLayout) findViewById(R.id.blocket_ShowSearchBanner_tabview);
			LinearLayout.LayoutParams pllAdmob = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llAdmob.setLayoutParams(pllAdmob);
			llAdmob.addView(ad);
		}
	}

	private void turnOnAdTimer() {
		try {
			// A null timer only happens on the first call and after onPause; both onResume and
			// onPostExecute call this, so cancelling first keeps only one refresh timer running.
			timer.cancel();
		} catch (NullPointerException e) {
			// Do nothing, this is intended behavior for start of app.
		}
		timer = new Timer();
		// The task runs on the Timer's own thread, first after Variables.AD_DELAY milliseconds and
		// then every Variables.AD_TIMER milliseconds, until onPause or the next turnOnAdTimer call
		// cancels it.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				if (ad != null) {
					Log.d(TAG, "AD TIMER");
					ad.getAd();
				}
			}
		}, Variables.AD_DELAY, Variables.AD_TIMER);
	}

	private void setupTab(final View view, final String tag, final Class act) {
		View tabview = createTabView(tabHost.getContext(), tag);

		// The same label string is both the TabSpec tag and the text shown in the inflated
		// indicator.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setIndicator(tabview).setContent(new Intent(this, act));
		tabHost.addTab(tabSpec);
	}

	private static View createTabView(final Context context, final String text) {
		// Inflated with no parent; the TabHost attaches it when the tab is added.
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}
	public void goTo(int i) {
		// Cases 2 and 3 both show tab index 2 and differ only in which ShowResult load flag is
		// raised; any value outside 0 to 3 leaves the current tab as it is.
		switch (i) {
		case 0:
			tabHost.setCurrentTab(0);
			break;
		case 1:
			tabHost.setCurrentTab(1);
			break;
		case 2:
			// Set object to be loaded
			Variables.ShowResult_loadHttp_SQL = false;
			Variables.ShowResult_loadSaved_SQL = true;
			Variables.ShowResult_loadMonitor_SQL = false;
			// View
			tabHost.setCurrentTab(2);
			break;
		case 3:
			// Set object to be loaded
			Variables.ShowResult_loadHttp_SQL = false;
			Variables.ShowResult_loadSaved_SQL = false;
			Variables.ShowResult_loadMonitor_SQL = true;
			// View
			tabHost.setCurrentTab(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Only stores the item and its parameters in Variables for the item screen to read, and resets
	 * hideLeftRightButtons to false; it does not change the tab.
	 */
	public void goToShowItem(String[] item, String infoParameters, boolean loadHttp, int id) {
		Variables.ShowItem_item = item;
		Variables.ShowItem_infoParameters = infoParameters;
		Variables.ShowItem_loadHttp = loadHttp;
		Variables.ShowItem_resultPos = id;
		Variables.ShowItem_hideLeftRightButtons = false;

	}

	public void goToResult(String infoString, String infoParameters, boolean loadHttp, boolean loadSaved, boolean loadMonitor) {
		Variables.ShowResult_infoString = infoString;
		Variables.ShowResult_infoParameters = infoParameters;
		Variables.ShowResult_loadHttp = loadHttp;
		Variables.ShowResult_loadSaved = loadSaved;
		Variables.ShowResult_loadMonitor = loadMonitor;
		// forceSearch is set before switching to tab 1, so the result screen sees the new search
		// values when it becomes current.
		Variables.forceSearch = true;

		tabHost.setCurrentTab(1);
	}
	/**
	 * Pops the top entry of the shared back-stack, then shows the new top. Example: [0, 1, 2]
	 * becomes [0, 1] and tab 1 is shown, returning true. If the stack is left empty, it falls back
	 * to tab i - 1 for i from 1 to 3. For i 0 or any other value it returns false and leaves the
	 * tab unchanged.
	 */
	public boolean goToPrevious(int i) {
		boolean success;
		try {
			Variables.activityList.remove(Variables.activityList.size() - 1);
			if (Variables.activityList.size() == 0) {
				switch (i) {
				case 0:
					success = false;
					break;
				case 1:
					tabHost.setCurrentTab(0);
					success = true;
					break;
				case 2:
					tabHost.setCurrentTab(1);
					success = true;
					break;
				case 3:
					tabHost.setCurrentTab(2);
					success = true;
					break;
				default:
					success = false;
				}
			} else {
				int tab = Variables.activityList.get(Variables.activityList.size() - 1);
				tabHost.setCurrentTab(tab);
				success = true;

			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// Same fallback when the removal throws because there was nothing to pop.
			switch (i) {
			case 1:
				tabHost.setCurrentTab(0);
				success = true;
				break;
			case 2:
				tabHost.setCurrentTab(1);
				success = true;
				break;
			case 3:
				tabHost.setCurrentTab(2);
				success = true;
				break;
			default:
				success = false;
			}
		}
		return success;
	}

	public void addToActivityList() {
		// Records the current tab unless it equals the top entry. Example: with [0, 1], tab 1 adds
		// nothing, and tab 2 gives [0, 1, 2].
		int tab = tabHost.getCurrentTab();
		if (Variables.activityList.size() == 0) {
			Variables.activityList.add(tab);
		} else if (tab != Variables.activityList.get(Variables.activityList.size() - 1)) {
			Variables.activityList.add(tab);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundResource(R.layout.customshape_pressed);
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundResource(R.color.background_light);
		}
		// Returning false lets the touch go on to the click handling, so the button still reaches
		// onClick after the pressed background is drawn.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.blocket_errorMessageExitButton:
			// Hides the error banner that LoadMessages made visible.
			LinearLayout LinearLayout_errorMessage = (LinearLayout) findViewById(R.id.banner_errorMessageLayout);
			LinearLayout_errorMessage.setVisibility(GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public String keywords() {
		Log.d(TAG, "KEYWORDS: " + Variables.adKeywords);
		return Variables.adKeywords;
	}

	@Override
	public String query() {
		return null;
	}

	// AD CALLBACKS!
	public void onCustomAdTouchThrough(MobclixAdView adView, String string) {
	}
	public void onAdClick(MobclixAdView adView) {
	}
	public void onFailedLoad(MobclixAdView adView, int errorCode) {
		Log.v(TAG, "The ad request failed with error code: " + errorCode);
		// The ad view is hidden so a failed request leaves no empty banner space.
		adView.setVisibility(GONE);
	}
	public boolean onOpenAllocationLoad(MobclixAdView adView, int allocationCode) {
		Log.v(TAG, "The ad request returned open allocation code: " + allocationCode);
		adView.setVisibility(GONE);
		return false;
	}
	@Override
	public void onSuccessfulLoad(MobclixAdView adView) {
		Log.v(TAG, "The ad request was successful!");
		adView.setVisibility(VISIBLE);
	}

	/**
	 * doInBackground builds GetVersionAndErrorMessage off the UI thread, and onPostExecute runs on
	 * the UI thread, so only it touches views.
	 */
	protected class LoadMessages extends AsyncTask<Context, Integer, String> {
		GetVersionAndErrorMessage gve;

		protected String doInBackground(Context... context) {
			gve = new GetVersionAndErrorMessage(getApplicationContext());

			return "DONE";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The error banner and update prompt depend on a successful load; the changelog and
			// MIUI notice below are shown regardless.
			if (gve.getLoadSuccess()) {
				// ERROR MESSAGE
				String str = gve.getErrorMessage();
				if (str != null) {
					LinearLayout LinearLayout_errorMessage = (LinearLayout) findViewById(R.id.banner_errorMessageLayout);
					LinearLayout_errorMessage.setVisibility(VISIBLE);

					TextView TextView_errorMessage = (TextView) findViewById(R.id.banner_errorMessageTextView);
					// The text is passed through GenerateResult.replaceChars, and Linkify then
					// turns any web addresses, emails or phone numbers in it into tappable links.
					TextView_errorMessage.setText(GenerateResult.replaceChars(str));
					Linkify.addLinks(TextView_errorMessage, Linkify.ALL);
				}

				// NEW VERSION
				if (Prefs.getShowNewVersion(getApplicationContext()) && gve.getLatestVersion()) {
					doYouWannaUpdate();
				}

			}

			// VERSION MESSAGE
			if (Prefs.getVersionMessage(getApplicationContext())) {
				showChangeLog();
			}

			// MIUI MESSAGE
			if (Prefs.getMiuiMessage(getApplicationContext())) {
				// Passing a preference key makes the notice appear only while that preference is
				// true; pressing OK sets it false.
				printMessage(R.string.message_doYouHaveMiui, null, Prefs.MIUIMESSAGE);
			}

			// TURN ON ADS, unless the activity has paused meanwhile; onResume turns them on.
			if (timer != null) {
				turnOnAdTimer();
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	private void doYouWannaUpdate() {
		try {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button acts, opening the market_link address with
					// ACTION_VIEW; the negative button just closes the dialog.
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Uri uri = Uri.parse(getApplicationContext().getString(R.string.market_link));
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);

						startActivity(intent);
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.version_New).setPositiveButton(getString(R.string.message_yes), dialogClickListener)
					.setNegativeButton(getString(R.string.message_no), dialogClickListener).show();
		} catch (WindowManager.BadTokenException e) {
			// Do nothing
		}
	}

	private void showChangeLog() {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = prefs.edit();
			// The VERSIONNUMBER preference is cleared before the changelog dialog is built, so it is shown
			// at most once even if the dialog fails with a bad window token.
			if (Blocket.VERSIONNUMBER != null) {
				editor.putBoolean(Blocket.VERSIONNUMBER, false);
				editor.commit();
			}

			// The changelog is drawn from the popup_changelog layout.
			CustomizeDialog customizeDialog = new CustomizeDialog(this, R.layout.popup_changelog);
			customizeDialog.show();
		} catch (WindowManager.BadTokenException e) {
			// Do nothing
		}
	}

	/**
	 * A nonzero resource id takes priority over messageString; pass 0 to show the string instead.
	 * With a non-null prefSet the dialog is shown only while that preference is true, and OK
	 * writes false to it. With null it is always shown and OK only closes it.
	 */
	private void printMessage(int message, String messageString, final String prefSet) {
		if (prefSet != null) {
			boolean dynamicBooleanSet = Prefs.getDynamicBooleanSet(TabedView.this, prefSet);
			try {
				if (!dynamicBooleanSet) {
					return;
				}
			} catch (WindowManager.BadTokenException e) {
				return;
			}
		}

		try {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(TabedView.this);
			if (message != 0) {
				alertbox.setMessage(message);
			} else {
				alertbox.setMessage(messageString);
			}
			alertbox.setNeutralButton(getString(R.string.message_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					editPrefs();
				}
				private void editPrefs() {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					if (prefSet != null) {
						editor.putBoolean(prefSet, false);
						editor.commit();
					}
				}
			});
			alertbox.show();

		} catch (WindowManager.BadTokenException e) {
			// Do nothing
		}
	}
}
