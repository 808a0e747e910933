/*
 * Settings screen for the monitor and notification options, plus static getters that read the same
 * default SharedPreferences so other code can read each setting with its own fallback value
 * without opening the screen. onCreate loads the preference layout, looks up the notification
 * entries, restores which of them are enabled from stored values, and registers the activity as a
 * change listener. Click listeners on the checkboxes enable or disable the dependent entries and
 * may open input dialogs. onSharedPreferenceChanged checks each edited interval, address or number
 * and writes a default back when it is rejected. The two default strings below are filled in
 * onCreate, so deafultEmail, deafultSMS and the comparisons against them rely on an instance
 * having been created first.
 */
package org.qualavik.View;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.qualavik.Alarm.NotificationOnOff;
import org.qualavik.Others.FeatureAvailable;
import org.caldefen.R;

public class Prefs extends PreferenceActivity implements
			OnSharedPreferenceChangeListener{
	
	/**
	 * Holds the resource default address, assigned in onCreate and null before that. An address
	 * equal to it counts as "none entered": the email click handler then opens the input dialog,
	 * and deafultEmail writes it back on rejection.
	 */
	public static String DEAFULTEMAILADDRESS;
	public static String DEAFULTSMSNUMBER;
	/**
	 * Kept as a string because the update-rate entry is read with getString. It is both the
	 * fallback in getNotificationTimer and the value written by deafultTimer and quoted in the
	 * rejection messages.
	 */
	private static final String DEAFULTNOTIFICATINTIMER = "10";
	private static final String TEMPPICTURESAVE = "TEMPPICTURESAVE";
	private static final String ZOOMMESSAGE = "ZOOMMESSAGE";
	private static final boolean OPT_TRUE_DEF = true;
	private static final boolean OPT_FALSE_DEF = false;
	private static final String SHOESRYMESS1 = "SHOESRYMESS1";
	private static final String SHOESRYMESS2 = "SHOESRYMESS2";
	public static final String MIUIMESSAGE = "MIUIMESSAGE";
	
	private static final String MULTIZOOM = "MULTIZOOM";
    private static final String OPT_PRO = "OPT_PRO";
    private static final String OPT_GOTOSEARCH = "GOTOSEARCH";
    private static final String OPT_GOTOURL = "GOTOURL";
    
	public static final String OPT_LATESTSEARCH = "OPT_LATESTSEARCH";
	public static final String OPT_REGION = "OPT_REGION";
	public static final String OPT_TYPE = "OPT_TYPE";
	public static final String OPT_SORT = "OPT_SORT";
    public static final String OPT_STAD = "OPT_STAD";
    public static final String OPT_GETSORTTYPESAVED = "OPT_GETSORTTYPESAVED";
    public static final String OPT_GETSORTTYPEMONITOR = "OPT_GETSORTTYPEMONITOR";	
    
    public static final String OPT_ANGRANS = "OPT_ANGRANS";
    
    
    public static final String OPT_NOTIFICATIONSMSNUMBER = "NOTIFICATIONSMSNUMBER";
    
    private Preference prefNotificationCont;
    private Preference prefNotificationOn;
    private Preference prefNotificationVibrate;
    private Preference prefNotificationSound; 
    private Preference editTextStatus;
    private CheckBoxPreference prefNotificationEmail;
    private Preference editTextEmailAddress;
    private CheckBoxPreference prefNotificationSMS;
    private Preference editTextSMSNumber;
    
    private static final String MONOTORUPDATERATE = "MONOTORUPDATERATE";
    private static final String MONOTORCONT = "MONOTORCONT";
    
    private static final String NOTIFICATIONON = "NOTIFICATIONON";
    private static final String NOTIFICATIONVIBRATE = "NOTIFICATIONVIBRATE";
    private static final String NOTIFICATIONSOUND = "NOTIFICATIONSOUND";
    private static final String NOTIFICATIONEMAIL = "NOTIFICATIONEMAIL";
    public static final String OPT_NOTIFICATIONEMAILADDRESS = "NOTIFICATIONEMAILADDRESS";
    private static final String NOTIFICATIONSMS = "NOTIFICATIONSMS";
    
    public static final String SMSWARNINGMESSAGE = "SMSWARNINGMESSAGE";
    
    private static final String MIUICOMP = "OPT_MIUICOMP";
    private static final String OPT_ORIENTATION = "OPT_ORIENTATION";
    private static final String OPT_COLORBLIND = "OPT_COLORBLIND";
    
    
    private static final String OPT_SHOWNEWVERSION = "OPT_SHOWNEWVERSION";
    
    
    public static final String OPT_FORETAGORPRIVAT = "OPT_FORETAGORPRIVAT";
    
    public static final String OPT_SENDNAME = "OPT_SENDNAME";
    public static final String OPT_SENDNUMBER = "OPT_SENDNUMBER";
    public static final String OPT_SENDEMAIL = "OPT_SENDEMAIL";
    
    public static final String OPT_EXTRAINFOMESSAGE = "OPT_EXTRAINFOMESSAGE";
    
	private static final String TAG = "Prefs.java";

    
    /**
     * Returns true while the key has never been written, so the default is the pro state.
     */
    public static boolean getProStatus(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getBoolean(OPT_PRO, OPT_TRUE_DEF);
    }
    
    public static boolean getGoToSearch(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getBoolean(OPT_GOTOSEARCH, false);
    }
    public static boolean getGoToUrl(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getBoolean(OPT_GOTOURL, false);
    }
    public static boolean getMultiZoom(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getBoolean(MULTIZOOM, OPT_TRUE_DEF);
    }
    public static boolean getShowZoomMessage(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getBoolean(ZOOMMESSAGE, OPT_TRUE_DEF);
    }
    /**
     * Stored as a string; onResume parses it, and "1" (the fallback) maps to an unspecified
     * orientation.
     */
    public static String getOrientation(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(OPT_ORIENTATION, "1");
	}
    public static boolean getSry1Message(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getBoolean(SHOESRYMESS1, OPT_TRUE_DEF);
    }
    public static boolean getSry2Message(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getBoolean(SHOESRYMESS2, OPT_TRUE_DEF);
    }
    public static boolean getVersionMessage(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getBoolean(Blocket.VERSIONNUMBER, OPT_TRUE_DEF);
    }
    
    public static boolean getNotificationOn(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getBoolean(NOTIFICATIONON, OPT_TRUE_DEF);
    }
    public static boolean getNotificationVibrate(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getBoolean(NOTIFICATIONVIBRATE, OPT_TRUE_DEF);
    }
    public static boolean getNotificationSound(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getBoolean(NOTIFICATIONSOUND, OPT_TRUE_DEF);
    }
    public static boolean getNotificationEmail(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getBoolean(NOTIFICATIONEMAIL, OPT_FALSE_DEF);
    }
    
    /**
     * Falls back to the resource default rather than an empty string. That lets the email click
     * handler detect an unset address by comparing with DEAFULTEMAILADDRESS.
     */
    public static String getNotificationEmailAddress(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getString(OPT_NOTIFICATIONEMAILADDRESS, context.getString(R.string.message_deafultEmail));
    }
    public static boolean getNotificationSMS(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getBoolean(NOTIFICATIONSMS, OPT_FALSE_DEF);
    }
    public static String getNotificationSMSNumber(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getString(OPT_NOTIFICATIONSMSNUMBER, context.getString(R.string.message_deafultPhoneNumber));
    }
    /**
     * Returns minutes as text, for example "10" when nothing is stored. Values written through
     * this screen are digit-only strings from 1 to 10000, because onSharedPreferenceChanged resets
     * anything else.
     */
    public static String getNotificationTimer(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getString(MONOTORUPDATERATE, DEAFULTNOTIFICATINTIMER);
    }
    
    public static Boolean getNotificationCont(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getBoolean(MONOTORCONT, OPT_TRUE_DEF);
    }
    public static Boolean getShowNewVersion(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getBoolean(OPT_SHOWNEWVERSION, OPT_TRUE_DEF);
    }
    public static Boolean getMiuiComp(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getBoolean(MIUICOMP, false);
    }
    public static Boolean getColorBlind(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getBoolean(OPT_COLORBLIND, false);
    }
    
    /**
     * Stored as an int, unlike the string-valued entries; 1 is returned until something writes the
     * key.
     */
    public static int getSortTypeSaved(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getInt(OPT_GETSORTTYPESAVED, 1);
    }
    public static int getSortTypeMonitor(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getInt(OPT_GETSORTTYPEMONITOR, 1);
    }
    
    public static String getTempImage(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getString(TEMPPICTURESAVE, "");
    }
    
    /**
     * Unlike the other string getters, this one returns null rather than "" when nothing has been
     * saved, so callers must check for null.
     */
    public static String getLatestSearch(Context context) {
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getString(OPT_LATESTSEARCH, null);
    }
    
    public static String getSendName(Context context) {
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getString(OPT_SENDNAME, "");
    }
    
    public static String getSendNumber(Context context) {
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getString(OPT_SENDNUMBER, "");
    }
    
    public static String getSendEmail(Context context) {
    	return PreferenceManager.getDefaultSharedPreferences(context)
    		.getString(OPT_SENDEMAIL, "");
    }
    
    /**
     * Reads a boolean whose key the caller supplies. A null key returns true without touching
     * preferences, and a missing key also returns true.
     */
    public static boolean getDynamicBooleanSet(Context context, String value) {
    	if(value == null){
    		return true;	
    	}else{
    		return PreferenceManager.getDefaultSharedPreferences(context)
        		.getBoolean(value, true);
    	}
    }
    /**
     * String counterpart of getDynamicBooleanSet: a null key or a missing entry both give "".
     */
    public static String getDynamicStringSet(Context context, String value){
    	if(value == null){
    		return "";
    	}else{
	    	return PreferenceManager.getDefaultSharedPreferences(context)
	    		.getString(value, "");
    	}
    }
    /**
     * Stays false until the user ticks the checkbox in smsWarningMessage. enterYourNumber uses it
     * to decide whether to show the warning or the number input.
     */
    public static Boolean getSMSWarningMessage(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
			.getBoolean(SMSWARNINGMESSAGE, false);
    }
    public static Boolean getMiuiMessage(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context)
		.getBoolean(MIUIMESSAGE, true);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Parses the stored orientation string. "1", "2" and "3" select unspecified, portrait and
		// landscape. Any other number matches no case and leaves the current request unchanged.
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
		}     
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate, so the destroyed activity stops receiving
		// preference changes.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Builds the preference hierarchy. Every findPreference call below depends on the keys
		// declared in this resource.
		addPreferencesFromResource(R.layout.prefs);
		// Captures the resource defaults into the static fields used by the listeners and by the
		// static reset helpers.
		DEAFULTEMAILADDRESS = getString(R.string.message_deafultEmail);
		DEAFULTSMSNUMBER = getString(R.string.message_deafultPhoneNumber);
		prefNotificationCont = findPreference(MONOTORCONT);
		prefNotificationOn = findPreference(NOTIFICATIONON);
		prefNotificationVibrate = findPreference(NOTIFICATIONVIBRATE);
		prefNotificationSound = findPreference(NOTIFICATIONSOUND);
		prefNotificationEmail = (CheckBoxPreference) findPreference(NOTIFICATIONEMAIL);
		editTextEmailAddress = findPreference(OPT_NOTIFICATIONEMAILADDRESS);
		editTextStatus = findPreference(MONOTORUPDATERATE);
		prefNotificationSMS = (CheckBoxPreference) findPreference(NOTIFICATIONSMS);
		editTextSMSNumber = findPreference(OPT_NOTIFICATIONSMSNUMBER);
		
		// SMS checkbox and number entry start disabled and non-selectable every time the screen is
		// created. The telephony check further down only adds a different summary on top of this.
		prefNotificationSMS.setEnabled(false);
		prefNotificationSMS.setSelectable(false);
		editTextSMSNumber.setEnabled(false);
		editTextSMSNumber.setSelectable(false);
		
		// Reads the stored value to learn the state this click produced. Only the checked state
		// triggers yesMonitor on a NotificationOnOff built with the application context;
		// unchecking does nothing here.
		prefNotificationCont.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Log.d(TAG, "CLICK");
				boolean isClicked = preference.getSharedPreferences()
				.getBoolean(MONOTORCONT, false);
				if (isClicked) {
					NotificationOnOff ONOFF = new NotificationOnOff(Prefs.this.getApplicationContext());
					ONOFF.yesMonitor();
				}
				return true;
			}
		});
		// Unchecking turns off sound and vibrate. The interval and continuous entries are disabled
		// only when email and SMS are also off, so they stay editable while any channel is active.
		// Checking re-enables all three groups.
		prefNotificationOn.setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Log.d(TAG, "CLICK");
						boolean isClicked = preference.getSharedPreferences()
						.getBoolean(NOTIFICATIONON, true);
						if (!isClicked) {
							notificationSoundVibrateOnOff(false);
							if((getNotificationEmail(getApplicationContext()) == false)
								&& (getNotificationSMS(getApplicationContext()) == false)){
								notificationTimerOnOff(false);
								notificationContOnOff(false);
							}
						}else{
							notificationSoundVibrateOnOff(true);
							notificationTimerOnOff(true);
							notificationContOnOff(true);
						}
						return true;
					}
				});
		
		// Same rule as the notification checkbox, applied to the address entry. When the stored
		// address still equals the resource default after enabling, the user is prompted for one.
		prefNotificationEmail.setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Log.d(TAG, "CLICK");
						boolean isClicked = preference.getSharedPreferences()
						.getBoolean(NOTIFICATIONEMAIL, true);
						if (!isClicked) {
							notificationEmailOnOff(false);
							if((getNotificationOn(getApplicationContext()) == false)
								&& (getNotificationSMS(getApplicationContext()) == false)){
								notificationTimerOnOff(false);
								notificationContOnOff(false);
							}
						}else{
							notificationEmailOnOff(true);	
							notificationTimerOnOff(true);
							notificationContOnOff(true);
							if(getNotificationEmailAddress(getApplicationContext()).equals(DEAFULTEMAILADDRESS)){
								enterYourEmail();
							}
						}
						return true;
					}
				});
		// Same pattern for SMS. When the number still equals the default, enterYourNumber may
		// first show the one-time warning before asking for a number.
		prefNotificationSMS.setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Log.d(TAG, "CLICK");
						boolean isClicked = preference.getSharedPreferences()
						.getBoolean(NOTIFICATIONSMS, true);
						if (!isClicked) {
							notificationSMSOnOff(false);
							if((getNotificationOn(getApplicationContext()) == false)
								&& (getNotificationEmail(getApplicationContext()) == false)){
								notificationTimerOnOff(false);
								notificationContOnOff(false);
							}
						}else{
							notificationSMSOnOff(true);							
							notificationTimerOnOff(true);
							notificationContOnOff(true);
							if(getNotificationSMSNumber(getApplicationContext()).equals(DEAFULTSMSNUMBER)){
								enterYourNumber();
								
							}
						}
						return true;
					}
				});
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// From here on every write to the default preferences, including the resets done inside
		// this class, reaches onSharedPreferenceChanged.
		sp.registerOnSharedPreferenceChangeListener(this);		
		
		// Example: with nothing stored, this shows the interval label, then "10", then the minutes
		// label.
		editTextStatus.setSummary(getString(R.string.message_updateIntervall) + " " +
				getNotificationTimer(this) + " " + getString(R.string.message_min));
		
		sp.registerOnSharedPreferenceChangeListener(this);
		// Summaries show the current stored values, or the resource defaults when nothing was
		// saved.
		editTextEmailAddress.setSummary(getNotificationEmailAddress(this));
		
		editTextSMSNumber.setSummary(getNotificationSMSNumber(this));
		
		// Restores the enabled state from stored values. Each disabled channel greys out its own
		// sub-entries.
		if(getNotificationOn(this) == false){
			notificationSoundVibrateOnOff(false);
		}
		if(getNotificationEmail(this) == false){
			notificationEmailOnOff(false);
		}
		if(getNotificationSMS(this) == false){
			notificationSMSOnOff(false);
		}		
		// Interval and continuous entries are disabled only when all three channels are off, the
		// same rule the click handlers apply.
		if((getNotificationOn(this) == false) && (getNotificationEmail(this) == false)
				&& (getNotificationSMS(this) == false)){
			notificationTimerOnOff(false);
			notificationContOnOff(false);
		}
		// When the device reports no telephony, the SMS summary is replaced with the no-call text.
		// A VerifyError from the check is swallowed, leaving the SMS entries as set above.
		try {
			if (FeatureAvailable.isFeatureAvailable(this,
					PackageManager.FEATURE_TELEPHONY) == false) {
				prefNotificationSMS.setEnabled(false);
				prefNotificationSMS.setSummary(getString(R.string.prefs_notificationSMSSummaryNoCall));
			}
		} catch (VerifyError e) {
		}
	}
	/**
	 * Each helper sets enabled and selectable together, so a greyed entry also ignores taps.
	 */
	private void notificationSoundVibrateOnOff(boolean value){
		prefNotificationVibrate.setEnabled(value);
		prefNotificationVibrate.setSelectable(value);
		prefNotificationSound.setEnabled(value);
		prefNotificationSound.setSelectable(value);
	}
	private void notificationEmailOnOff(boolean value){	
		editTextEmailAddress.setEnabled(value);
		editTextEmailAddress.setSelectable(value);
	}
	private void notificationTimerOnOff(boolean value){
		editTextStatus.setEnabled(value);
		editTextStatus.setSelectable(value);
	}
	private void notificationContOnOff(boolean value){
		prefNotificationCont.setEnabled(value);
		prefNotificationCont.setSelectable(value);
	}
	private void notificationSMSOnOff(boolean value){
		editTextSMSNumber.setEnabled(value);
		editTextSMSNumber.setSelectable(value);
	}
	
	/**
	 * Handles changes to three keys; all other keys are ignored. For the update rate, the checks
	 * run in order (empty, any non-digit, below 1, above 10000), and the first failure shows a
	 * dialog and writes "10". Examples: "5m" fails the non-digit check on 'm'. "0" passes it and
	 * then fails 0 < 1. "20000" exceeds 10000. "007" is accepted as 7.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		if (key.equals(MONOTORUPDATERATE)) {
			// \D matches any non-digit, so '.', '-' and spaces are rejected before Double.valueOf
			// ever sees them.
			String pattern = "\\D";
			String value = sp.getString(key, null);
			if(value.equals("")){
				prefMessage(getString(R.string.message_greaterThanZero) 
						+ " " + DEAFULTNOTIFICATINTIMER + " " +getString(R.string.message_min));
				// The commit inside deafultTimer fires this listener again for the same key with
				// "10", which passes every check.
				deafultTimer();
			}else if (Pattern.compile(pattern).matcher(value).find()) {
				Log.d(TAG, "ONLY NUMBERS");
				prefMessage(getString(R.string.message_onlyNumbers) + " " + 
						DEAFULTNOTIFICATINTIMER + " " +getString(R.string.message_min));
				deafultTimer();
			}else if(Double.valueOf(value) < 1){
				Log.d(TAG, "Bigger than 0");
				prefMessage(getString(R.string.message_greaterThanZero) + " " + 
						DEAFULTNOTIFICATINTIMER + " " +getString(R.string.message_min));
				deafultTimer();
			}else if(Double.valueOf(value) > 10000){
				Log.d(TAG, "Bigger than 0");
				prefMessage(getString(R.string.message_toBig)
						+ " " + DEAFULTNOTIFICATINTIMER + " " +getString(R.string.message_min));
				deafultTimer();
			}
			// Runs after every change to the rate, whether accepted or reset, so the monitor is
			// restarted with the stored value.
			NotificationOnOff ONOFF = new NotificationOnOff(this);
			ONOFF.yesMonitor();
			editTextStatus.setSummary(getString(R.string.message_updateIntervall) +
					" " + getNotificationTimer(this) + " " 
					+ getString(R.string.message_minuter));
		}else if(key.equals(OPT_NOTIFICATIONEMAILADDRESS)){
			String value = sp.getString(key, null);
			// A rejected address is replaced with the default, and the email checkbox and address
			// entry are switched off together. This keeps the checked state consistent with a
			// usable address.
			if(isEmailValid(value) == false){
				prefMessage(getString(R.string.message_enterEmail));   
				deafultEmail(this);
				notificationEmailOnOff(false);
				prefNotificationEmail.setChecked(false);
			}
			editTextEmailAddress.setSummary(getNotificationEmailAddress(this));
		}else if(key.equals(OPT_NOTIFICATIONSMSNUMBER)){
			String value = sp.getString(key, null);
			// The default number is accepted even though it may not be a valid number. Because of
			// that, writing it back through deafultSMS does not run the reset path a second time.
			if((isSMSValid(value) == false) && (value.equals(DEAFULTSMSNUMBER) == false)){
				prefMessage(getString(R.string.message_enterPhoneNumber));
				deafultSMS(this);
				notificationSMSOnOff(false);
				prefNotificationSMS.setChecked(false);
			}
			editTextSMSNumber.setSummary(getNotificationSMSNumber(this));
		}
	}	
	/**
	 * Writes "10" synchronously with commit, so the checks in onSharedPreferenceChanged see it
	 * immediately.
	 */
	private void deafultTimer(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(MONOTORUPDATERATE, DEAFULTNOTIFICATINTIMER);
		editor.commit();
	}
	
	/**
	 * Static so callers can reset the address without this activity. It writes
	 * DEAFULTEMAILADDRESS, which onCreate sets.
	 */
	public static void deafultEmail(Context cont){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(OPT_NOTIFICATIONEMAILADDRESS, DEAFULTEMAILADDRESS);
		editor.commit();
	}
	public static void deafultSMS(Context cont){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(OPT_NOTIFICATIONSMSNUMBER, DEAFULTSMSNUMBER);
		editor.commit();
	}
	
	/**
	 * Information-only dialog. The OK handler is empty because the button already closes the
	 * dialog.
	 */
	private void prefMessage(String str){
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(str);
		alertbox.setNeutralButton(getString(R.string.message_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {	
			}
		});
		alertbox.show();
	}
	
	/**
	 * Builds the input layout in code: a label above an EditText, inside a FrameLayout filling the
	 * width. A valid entry is committed, which fires onSharedPreferenceChanged to refresh the
	 * summary. An invalid entry gets the same reset the listener applies: default address, entry
	 * disabled, checkbox cleared.
	 */
	private void enterYourEmail(){
		FrameLayout fl = new FrameLayout(this);
		LinearLayout lMain = new LinearLayout(this);
		final EditText input = new EditText(this);
		TextView tv = new TextView(this);
		lMain.setOrientation(LinearLayout.VERTICAL);
		fl.addView(lMain, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		lMain.addView(tv);
		lMain.addView(input);	
		tv.setText(getString(R.string.message_youCanEnterEmailAgain));
		new AlertDialog.Builder(this)
		.setView(fl)
		.setTitle(getString(R.string.prefs_notificationEmailAddress))
		.setPositiveButton(getString(R.string.message_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
				if(isEmailValid(input.getText().toString())){
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(OPT_NOTIFICATIONEMAILADDRESS, input.getText().toString());
					editor.commit();
				}else{
					prefMessage(getApplicationContext().getString(R.string.message_enterEmail));
					deafultEmail(getApplicationContext());
					notificationEmailOnOff(false);
					prefNotificationEmail.setChecked(false);
				}
			}
		}).create().show();
	}
	
	/**
	 * Shows the number prompt only after the SMS warning has been acknowledged. Otherwise
	 * smsWarningMessage runs, and it calls back into this method once the flag is stored.
	 */
	private void enterYourNumber(){
		if(getSMSWarningMessage(this) == false){
			smsWarningMessage();
		}else{
			FrameLayout fl = new FrameLayout(this);
			LinearLayout lMain = new LinearLayout(this);
			final EditText input = new EditText(this);
			TextView tv = new TextView(this);
			lMain.setOrientation(LinearLayout.VERTICAL);
			fl.addView(lMain, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			lMain.addView(tv);
			lMain.addView(input);	
			tv.setText(getString(R.string.message_youCanEnterNumberAgain));
			new AlertDialog.Builder(this)
			.setView(fl)
			.setTitle(getString(R.string.prefs_notificationSMSNumber))
			.setPositiveButton(getString(R.string.message_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					d.dismiss();
					// A valid number is committed and handled by the listener. An invalid one is
					// reset to the default, the number entry is disabled and the SMS checkbox is
					// cleared.
					if(isSMSValid(input.getText().toString())){
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(OPT_NOTIFICATIONSMSNUMBER, input.getText().toString());
						editor.commit();
					}else{
						prefMessage(getApplicationContext().getString(R.string.message_enterPhoneNumber));
						deafultSMS(getApplicationContext());
						notificationSMSOnOff(false);
						prefNotificationSMS.setChecked(false);
					}
				}
			}).create().show();
		}
	}
	
	/**
	 * One-time consent dialog with a checkbox. Pressing OK with the box ticked stores
	 * SMSWARNINGMESSAGE and reopens enterYourNumber, which now shows the input. Pressing OK
	 * without ticking clears the SMS checkbox and shows a toast instead.
	 */
	private void smsWarningMessage(){
		FrameLayout fl = new FrameLayout(this);
		LinearLayout lMain = new LinearLayout(this);
		TextView tv = new TextView(this);
		final CheckBox input = new CheckBox(this);
		lMain.addView(tv);
		lMain.addView(input);
		lMain.setOrientation(LinearLayout.VERTICAL);
		fl.addView(lMain, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));		
		tv.setText(getString(R.string.message_SmsWarningText));
		input.setText(getString(R.string.message_SmsWarningCheckBox));
		new AlertDialog.Builder(this)
			.setView(fl)
			.setTitle(getString(R.string.prefs_notificationSMSNumber))
		    .setPositiveButton(getString(R.string.message_ok), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface d, int which) {
			    	if(input.isChecked()){
				    	d.dismiss();
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean(SMSWARNINGMESSAGE, true);
						editor.commit();
						enterYourNumber();
			    	}else{
			    		prefNotificationSMS.setChecked(false);
			    		Toast toast = Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.message_SmsWarningToast), Toast.LENGTH_LONG);
			    		toast.show();
			    	}
			    }
		    }).create().show();
	}
	
	public static boolean isEmailValid(String email)
	   {
	     boolean isValid = false;

	    String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
	    CharSequence inputStr = email;

	    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(inputStr);
	    if (matcher.matches())
	    {
	        isValid = true;
	    }
	    return isValid;
	}

	public static boolean isSMSValid(String number)
	   {

	    // The whole string must be 3 to 24 characters, each a digit or one of '|', ',', '-', ' ',
	    // '.', '+'; inside brackets the pipes are literal characters. Examples: "+46 70-123"
	    // matches, "12" is too short, "abc" fails.
	    Pattern pattern = Pattern.compile("[\\d|,|-| |.|+]{3,24}");
	    Matcher matcher = pattern.matcher(number);
	    return matcher.matches();
	}

}
