/*
 * Start screen that routes the user into the app's sections. On creation it builds the database
 * helpers and turns monitoring notifications on. It then either shows the changelog dialog or
 * jumps straight to the search tab. It may also show a one-time message, and it wires five image
 * buttons. Buttons and menu items share the same routes: search, saved items, monitors, the
 * preferences activity or an about dialog. Saved and monitor views open only when the database
 * reports at least one entry; otherwise a toast explains why. One-time dialogs switch themselves
 * off by storing false under a preference key, and the screen orientation is reapplied from
 * preferences on every resume.
 */
package org.qualavik.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import org.qualavik.Alarm.NotificationOnOff;
import org.qualavik.Others.SQLHandler;
import org.qualavik.Others.SQLInputOutput;
import org.caldefen.R;

/**
 * The start screen activity.
 *
 */
public class Blocket extends Activity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Created in onCreate and passed into sqlInOut, so it must exist before sqlInOut is built and
     * before any button can query counts.
     */
    SQLHandler savedItemsHandler;
    SQLInputOutput sqlInOut;

    private static final String TAG = "Blocket.java";
    /**
     * Also used as a SharedPreferences key: onCreate stores false under it once the changelog
     * dialog has been shown.
     */
    public static final String VERSIONNUMBER = "110"; // When createing a new version you change it here
    public static final int VERSIONTYPE = 0;

    public static final int DEAFULTNUMBEROFITEMSPERRESULT = 50;
    public static final int RESULTPICTURECOMPRESS = 25;

    ImageButton button_showSearch;
    ImageButton button_showSaved;
    ImageButton button_showMonitor;
    ImageButton button_settings;
    ImageButton button_about;

    /**
     * buildGUI assigns these as the buttons' view ids so onClick can switch on them; they must
     * stay distinct from each other.
     */
    private static final int SHOWSEARCH = 1;
    private static final int SHOWSAVED = 2;
    private static final int SHOWMONITOR = 3;
    private static final int SHOWSETTINGS = 4;
    private static final int SHOWABOUT = 5;


    /**
     * Function that is required by android, is called when the activity is created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.showstart);

        // The handler is built first because SQLInputOutput takes it as its constructor argument.
        savedItemsHandler = new SQLHandler(this);
        sqlInOut = new SQLInputOutput(savedItemsHandler);

        notification();
        // When the go-to-search preference is set, the changelog is skipped and the search tab
        // opens; this activity then finishes itself one second later.
        if(!Prefs.getGoToSearch(this)){
        if(Prefs.getVersionMessage(this)){

            // The flag is stored as false before the dialog is shown, so the changelog appears
            // once per value of VERSIONNUMBER even if the dialog is dismissed abnormally.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            if(Blocket.VERSIONNUMBER != null){
                editor.putBoolean(Blocket.VERSIONNUMBER, false);
                editor.commit();
            }
            CustomizeDialog customizeDialog = new CustomizeDialog(this, R.layout.popup_changelog);
            customizeDialog.show();
        }
        }else{
            showSearch();        
        }
        // Checked whichever branch ran above; the message passes the key "SHOESRYMESS1" so
        // pressing OK stores false under it.
        if(Prefs.getSry1Message(this)){
            printMessage(R.string.about_Text, null, "SHOESRYMESS1");
        }

        // Still needed after showSearch, because this activity stays alive until the delayed
        // finish runs.
        buildGUI();

    }

    
    /**
     * When the app resumes
     */
    public void onResume(){
        super.onResume();
        Log.d(TAG, "onResume");
        // The preference string is parsed as an integer: 1 lets the system choose, 2 forces
        // portrait and 3 landscape; any other number leaves the current request unchanged.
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
    }

    /**
     * Sets and starts the notification
     */
    private void notification() {
        // Called on every onCreate, so monitoring is switched on each time the start screen is
        // created.
        NotificationOnOff ONOFF = new NotificationOnOff(this);
        ONOFF.yesMonitor();
    }

    /**
     * creates the icons
     */
    private void buildGUI() {
        button_showSearch = (ImageButton) findViewById(R.id.sok_showSok);
        button_showSearch.setOnClickListener(this);
        button_showSearch.setOnTouchListener(this);
        // Replacing the layout id means later lookups by R.id.sok_showSok would no longer find
        // this button; onClick relies on the new id.
        button_showSearch.setId(SHOWSEARCH);
        button_showSearch.setScaleType(ScaleType.FIT_XY);
        button_showSaved = (ImageButton) findViewById(R.id.sok_showSaved);
        button_showSaved.setOnClickListener(this);
        button_showSaved.setOnTouchListener(this);
        button_showSaved.setId(SHOWSAVED);
        button_showSaved.setScaleType(ScaleType.FIT_XY);
        button_showMonitor = (ImageButton) findViewById(R.id.sok_showMonitor);
        button_showMonitor.setOnClickListener(this);
        button_showMonitor.setOnTouchListener(this);
        button_showMonitor.setId(SHOWMONITOR);
        button_showMonitor.setScaleType(ScaleType.FIT_XY);
        // Non-pro users get a different bitmap on the monitor button; the click still goes to
        // showMonitor.
        if(!Prefs.getProStatus(this)){
            button_showMonitor.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blocket_sokningar));
        }


        button_settings = (ImageButton) findViewById(R.id.sok_settings);
        button_settings.setOnClickListener(this);
        button_settings.setOnTouchListener(this);
        button_settings.setId(SHOWSETTINGS);
        button_settings.setScaleType(ScaleType.FIT_XY);
        button_about = (ImageButton) findViewById(R.id.sok_about);
        button_about.setOnTouchListener(this);
        button_about.setOnClickListener(this);
        button_about.setId(SHOWABOUT);
        button_about.setScaleType(ScaleType.FIT_XY);
    }

    /**
     * The menu items at the top
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.showstart, menu);
        return true;
    }

    /**
     * Todo when a menu item is selected
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu entries reuse the same routes as the image buttons, plus an exit entry that only
        // finishes this activity.
        switch (item.getItemId()) {
        case R.id.settings_showMonitor:
            showMonitor();
            break;
        case R.id.settings_showSaved:
            showSaved();
            break;
        case R.id.settings_Prefs:
            Intent i = new Intent(this, Prefs.class);
            startActivity(i);
            break;
        case R.id.settings_showSearch:
            showSearch();    
            break;
        case R.id.settings_About:
            CustomizeDialog customizeDialog = new CustomizeDialog(this, R.layout.popup_about);
            customizeDialog.show();
            break;
        case R.id.settings_Exit:
            finish();
            break;
        }
        // Returns true for every item, including ids not matched above.
        return true;
    }

    private void showSearch() {
        Intent i = new Intent(this, TabedView.class);
        // GOTO selects which tab TabedView opens: 0 for search, 2 for saved items, 3 for monitors.
        i.putExtra(TabedView.GOTO, 0);
        startActivity(i);
        // Finishing is posted with a 1000 ms delay rather than called at once, so the tab view
        // starts before the start screen closes.
        Handler mHandler = new Handler();
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 1000);
    }

    /**
     * Finishes this activity.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            finish();
        }
    };

    /**
     * Todo when a icon is clicked
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case SHOWSEARCH:
                showSearch();
                break;
            case SHOWSAVED:
                showSaved();
                break;
            case SHOWMONITOR:
                showMonitor();
                break;
            case SHOWSETTINGS:
                Intent i2 = new Intent(this, Prefs.class);
                startActivity(i2);
                break;
            case SHOWABOUT:
                CustomizeDialog customizeDialog = new CustomizeDialog(this, R.layout.popup_about);
                customizeDialog.show();
                break;
        }
    }

    private void showMonitor() {
        // Opens the monitor tab only when at least one monitored item exists; with zero, the user
        // stays here and sees a toast.
        if(sqlInOut.getMonitoredItemSize(0) > 0){
            // This activity is finished first, so pressing back from the tab view does not return
            // to the start screen.
            finish();
            Intent i = new Intent(this, TabedView.class);
            i.putExtra(TabedView.GOTO, 3);
            startActivity(i);
        } else{
            Toast toast = Toast.makeText(this, getString(R.string.toast_noAlarms), Toast.LENGTH_LONG);
            toast.show();
        }
        
    }

    private void showSaved() {
        // Same pattern as showMonitor, using the saved-item count and tab 2.
        if(sqlInOut.getSavedItemSize(0) > 0){
            finish();
            Intent i = new Intent(this, TabedView.class);
            i.putExtra(TabedView.GOTO, 2);
            startActivity(i);
        } else{
            Toast toast = Toast.makeText(this, getString(R.string.toast_noFavorites), Toast.LENGTH_LONG);
            toast.show();
        }
        
    }
    /**
     * When touching the icons
     */
    public boolean onTouch(View v, MotionEvent event) {
        // A press swaps the background to the pressed shape, and release or cancel restores the
        // light colour, giving visual feedback.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            v.setBackgroundResource(R.layout.customshape_pressed);
        }else if((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_UP)){
            v.setBackgroundResource(R.color.background_light);
        }
        // Returning false leaves the event unconsumed, so the click listener still receives the
        // tap.
        return false;
    }

    /**
     * Prints a message box with an OK button
     * @param resourceID the text from the resource manager
     * @param message the message you can print
     * @param prefSet if you want to shut down a message when clicking ok set the string here
     */ 
    public void printMessage(int resourceID, String message, final String prefSet) {
        try {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(Blocket.this);
            // A resource id of 0 means no resource was given, so the plain message string is shown
            // instead.
            if(resourceID != 0){
                alertbox.setMessage(resourceID);
            }else{
                alertbox.setMessage(message);
            }
            alertbox.setNeutralButton(getString(R.string.message_ok), 
                new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                // OK is the only button, so pressing it is what turns a one-time message off.
                editPrefs();
            }   
            private void editPrefs(){
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                // With a null key the dialog simply closes and no preference is written.
                if(prefSet != null){
                    editor.putBoolean(prefSet, false);
                    editor.commit();
                } 
            }
        });
        alertbox.show();
        } catch (WindowManager.BadTokenException e) { // If the app has closed before message could be shown

        }
        
    }

}
