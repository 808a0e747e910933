/*
 * Shows one listing, either from a live result list or from the saved favourites, and lets the
 * user step left and right through that list. onResume calls onResumeRestart, which calls newItem;
 * newItem copies hand-off values from the static Variables and starts a Loading task. Loading
 * fills the item array on a worker thread, through GenerateItem or the database, and its
 * onPostExecute decodes the images with loadImgs and then calls buildGUI. Reaching the end of the
 * loaded result list starts a chain of LoadingScroll tasks that append rows to the shared result
 * list. The getGoToUrl preference swaps the native layout for a WebView showing the listing page.
 */
package org.qualavik.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.qualavik.Generate.GenerateItem;
import org.qualavik.Generate.GenerateResult;
import org.qualavik.Others.Base64EncodeDecode;
import org.qualavik.Others.GPSCallback;
import org.qualavik.Others.GPSManager;
import org.qualavik.Others.SQLHandler;
import org.qualavik.Others.SQLInputOutput;
import org.qualavik.Others.ShareItems;
import org.qualavik.Others.Variables;
import org.caldefen.R;

public class ShowItem extends Activity implements View.OnClickListener, View.OnTouchListener, MobclixAdViewListener, GPSCallback{

	// Könaspecifikt
	public static final String LOADRESULT = "LOADRESULT";
	public static final String LOADRESULTPOS = "LOADRESULTPOS";
	public static final String LOADHIGHQUALITY = "LOADHIGHQUALITY";
	// DetaljerSida
	public static final String	ITEM						= "ITEM";
	public static final String	ITEMINFO					= "ITEMINFO";
	// Generelt
	public static final String	LOADFROMPREVIOUS			= "LOADFROMPREVIOUS";
	public static final String	LOADFROMHTTP				= "LOADFROMHTTP";
	// Resultat
	public static final String	LOADRESULTSIZE				= "LOADRESULTSIZE";
	/**
	 * Divisor passed to getRightSizeBitMap, so each action icon is as wide as one tenth of the
	 * shorter screen side (480 px gives 48 px).
	 */
	private static final int DEAFULTBUTTONSIZE = 10;
	// GUI
	private RelativeLayout	al;

	private LinearLayout ll;
	private LinearLayout llInner;
	private LinearLayout llAdmob;

	private ImageView biSaveOrDeleteItem;

	private LinearLayout leftLinearLayout;
	private LinearLayout rightLinearLayout;
	private TextView	tvInfoTitle;
	private TextView	tvDescriptionTitle;
	private TextView 	tvOptionsTitle;
	private TextView	tvInfo;
	private TextView	tvTitle;
	private TextView	tvDescription;
	private TextView	tvName;
	private TextView	tvPhone;

	private TableLayout buttonAndNumberTableLayout;
	private HorizontalScrollView ButtonTableLayout;
	private TableRow ButtonRowFirst;

	private ImageView		biCall;
	private ImageView		biSMS;
	private ImageView		biSendMailToCreator;
	private ImageView		biShareItem;

	private ImageView		biGoToURL;
	private ImageView		biShowOnMap;
	private ImageView		biLeft;
	private ImageView		biRight;

	/**
	 * These ids are set on the buttons with setId and then matched in onClick, onCreateContextMenu
	 * and onContextItemSelected, so each one must stay distinct.
	 */
	private static final int		SMS							= 10;
	private static final int		MAIL						= 0;
	private static final int		LINK						= 1;
	private static final int		SAVE						= 2;
	private static final int		SHARE						= 3;
	private static final int		DELETE						= 4;
	private static final int		SHOWMAP						= 5;
	private static final int		GOLEFT						= 6;
	private static final int		GORIGHT						= 7;
	private static final int 		DONATEVERSIONADD			= 8;
	private static final int 		CALL						= 9;
	
	// Widget Mask
	private TableLayout wrapAllTableLayout;

	private LinearLayout leftRightLinearLayout;
	// My Variables
	private String itemPictureAdresses[];
	/**
	 * Decoded gallery images, in the same order as the base64 list they came from; an entry stays
	 * null when its decode fails, and nullImages checks for that.
	 */
	private Bitmap itemPicturesBitMap[];

	/**
	 * Current listing as fixed columns, laid out as the table above getHttpAddressFromID
	 * describes; Loading may replace it with a longer rebuilt array.
	 */
	String[] item;
	String httpAddressInfo;

	private int numberOfImgs;
	private Gallery	viewGallery;

	private int GONE = View.GONE;
	private int VISIBLE = View.VISIBLE;
	private boolean openInBrower;
	private LinearLayout llWeb;
	private WebView wv;
	private String loadingString;
	/**
	 * Filled by Loading and used up by loadImgs, which sets each entry and then the list itself to
	 * null.
	 */
	private ArrayList<String> itemPictureBase64 = new ArrayList<String>();
	/**
	 * Direction of the last navigation; it picks the slide-out animation in Loading.onPreExecute
	 * and the slide-in animation in openInApp.
	 */
	private boolean goRight = true;
	/**
	 * Index into result in live mode; resultPosSaved below is the index into the saved list from
	 * the database.
	 */
	private int resultPosHttp = 0;
	private int resultPosSaved = 0;

	// database
	SQLHandler	savedItemsHandler;
	SQLInputOutput	sqlInOut;

	BufferedReader in;
	MobclixMMABannerXLAdView ad;

	private static final String TAG = "ShowItem.java";

	private ScrollView sv;

	/**
	 * networkProblem retries once without asking while this is 0; buildGUI resets it after a full
	 * build.
	 */
	private int ERRORTRIES = 0;
	/**
	 * True when the item comes from the live result list; false when it is a saved favourite read
	 * from the database.
	 */
	boolean LOADHTTP;
	int LOADPREVIOUS;

	protected GenerateResult gr;
	/**
	 * Rows of search results; column 7 holds the page address a row came from, column 8 the next
	 * page address and column 11 the info parameters.
	 */
	private ArrayList<String[]> result;
	/**
	 * Set by the ad callbacks; setAdsPadding adds the ad's height to the gallery's top padding
	 * only while this is true.
	 */
	private boolean ADISLOADED;
	private Timer timer;
	/**
	 * True while a LoadingScroll chain is fetching, so goRight refuses to move; noMoreItems and
	 * LoadingScroll clear it again.
	 */
	private boolean stopNewResult;
	private ViewTreeObserver vto;
	private int resultSize;
	boolean mailExists = false;
	String itemDescription = null;
	private GPSManager gpsManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only the database objects are made here; the views are built later, and only once, by
		// initGUI.
		savedItemsHandler = new SQLHandler(this);
		sqlInOut = new SQLInputOutput(savedItemsHandler);
		loadingString = this.getString(R.string.toast_loading);
		gpsManager = new GPSManager();
	}

	@Override
	protected void onDestroy() {		
		// Stops GPS updates and drops the callback so a late fix is not delivered to a destroyed
		// activity.
		if(gpsManager !=null)
		{
			gpsManager.stopListening();
			gpsManager.setGPSCallback(null);
			gpsManager = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The ad timer is cancelled here and a new one is made by turnOnAdTimer on the next
		// resume.
		if(timer != null){
			timer.cancel();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		onResumeRestart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.d(TAG, "onRestart");
	}

	private void turnOnAdTimer()
	{
		// Cancels any earlier timer so only one periodic ad refresh runs; the first time round
		// timer is null and the NullPointerException is ignored.
		try {
			timer.cancel();
		} catch (NullPointerException e) {
		}
		timer = new Timer();
		// The task runs on the timer's own thread, first after Variables.AD_DELAY and then every
		// Variables.AD_TIMER milliseconds.
		timer.scheduleAtFixedRate(
				new TimerTask() {
					@Override
					public void run() {
						if (ad!=null) {
							Log.d(TAG,"AD TIMER");
							ad.getAd();
						}
					}
				}, Variables.AD_DELAY, Variables.AD_TIMER);
	}

	private void onResumeRestart() {
		turnOnAdTimer();

		setllAdmobOrientation();
		
		setAdsPadding();
		try {
			// Reloads when the shared item's address in column 0 differs from the shown one, or
			// when the go-to-url preference no longer matches the current display mode; on the
			// first resume item is null, so the dereference throws and the catch below also calls
			// newItem.
			if (item[0].equals(Variables.ShowItem_item[0]) == false || Variables.ShowItem_item == null || item == null || (!Prefs.getGoToUrl(this) && openInBrower) || (Prefs.getGoToUrl(this) && !openInBrower)) {
				newItem();
			}
		} catch (NullPointerException e) {
			newItem();
		}
	}
	
	@Override
	public void onBackPressed() {
		if(Variables.ShowItem_hideLeftRightButtons){
			finish();
			finish();
		}else{
			finish();
		}
	}

	private void newItem() {
		Log.d(TAG, "newItem");
		// Both positions start from the same hand-off index; only the one that matches LOADHTTP is
		// used by navigation.
		item = Variables.ShowItem_item;
		httpAddressInfo = Variables.ShowItem_infoParameters;
		LOADHTTP = Variables.ShowItem_loadHttp;

		resultPosSaved = Variables.ShowItem_resultPos;
		resultPosHttp = Variables.ShowItem_resultPos;

		// The shared result list is adopted only in live mode; saved mode reads rows from the
		// database instead.
		if(LOADHTTP){
			result = Variables.result_HTTP;
		}

		// Kör bakgrundsprogram för laddning
		if (al == null) {
			new Loading().execute();
		} else {
			Loading initTask = new Loading();
			initTask.execute();
		}

	}

	private ArrayList<String[]> convertStringToArrayList(String[] strings, int sizeInternal) {
		// Splits a flat array into rows of sizeInternal strings, so six strings with size 3 give
		// two rows; a length that is not a multiple of sizeInternal throws
		// ArrayIndexOutOfBoundsException on the last row.
		int sizeExternal = strings.length;
		ArrayList<String[]> array = new ArrayList<String[]>();
		for (int i = 0; i < sizeExternal; i = i+sizeInternal) {
			String[] tmp = new String[sizeInternal];
			for (int k = 0; k < sizeInternal; k++) {
				tmp[k] = strings[i + k]; 
			}
			array.add(tmp);
		}
		return array;
	}

	public boolean isOnline() {
		// A network that is still connecting counts as online; no active network gives false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	private void initGUI(){
		// The view tree is built only once, guarded by al; later calls return at once and the
		// views are reused. al is a RelativeLayout holding llAdmob (the ad plus the arrow row)
		// pinned to the top and sv pinned to the bottom; sv wraps ll, which stacks the gallery,
		// the text sections and the button table. llWeb holds the WebView used in browser mode.
		if (al == null) {
			llWeb = new LinearLayout(this);
			wv = new WebView(this);
			al = new RelativeLayout(this);
			sv = new ScrollView(this);
			wv.setWebViewClient(new CustomWebView());
			ll = new LinearLayout(this);
			llInner = new LinearLayout(this);
			
			viewGallery = new Gallery(this);
			tvInfoTitle = new TextView(this);
			tvDescriptionTitle = new TextView(this);
			tvOptionsTitle = new TextView(this);
			tvInfo = new TextView(this);
			tvTitle = new TextView(this);
			tvDescription = new TextView(this);
			tvName = new TextView(this);
			tvPhone = new TextView(this);


			llAdmob = new LinearLayout(this);
			


			wrapAllTableLayout = new TableLayout(this);
			buttonAndNumberTableLayout = new TableLayout(this);
			ButtonTableLayout = new HorizontalScrollView(this);
			ButtonRowFirst = new TableRow(this);
			biCall = new ImageView(this);
			biSMS = new ImageView(this);
			biSendMailToCreator = new ImageView(this);

			biShareItem = new ImageView(this);
			biGoToURL = new ImageView(this);
			biSaveOrDeleteItem = new ImageView(this);
			biShowOnMap = new ImageView(this);

			leftRightLinearLayout = new LinearLayout(this);
			
			// With the arrows hidden, the row takes no space, so setAdsPadding's height for it is
			// 0.
			if(Variables.ShowItem_hideLeftRightButtons){
				leftRightLinearLayout.setVisibility(GONE);
			}
			
			
			
			leftLinearLayout = new LinearLayout(this);
			rightLinearLayout = new LinearLayout(this);

			biLeft = new ImageView(this);
			biRight = new ImageView(this);


			// Needs llAdmob to exist already; it adds the ad as the first child of llAdmob, so the
			// arrow row added below comes after it.
			buildGUIAdmob();


			llWeb.addView(wv);


			// llAdmob is added before sv and raised later with bringToFront, so the arrow row
			// draws over the scroll content, and setAdsPadding then pushes the gallery down below
			// it.
			al.addView(llAdmob);
			
			llAdmob.addView(leftRightLinearLayout);
			al.addView(sv);

			sv.addView(ll);

			ll.addView(viewGallery);

			// Titel
			ll.addView(tvTitle);

			// Allm informations titel
			ll.addView(tvInfoTitle);

			ll.addView(tvInfo);

			ll.addView(tvDescriptionTitle);

			ll.addView(tvDescription);

			// Options
			ll.addView(tvOptionsTitle);

			ll.addView(wrapAllTableLayout);
			wrapAllTableLayout.addView(buttonAndNumberTableLayout);

			buttonAndNumberTableLayout.addView(tvName);
			buttonAndNumberTableLayout.addView(tvPhone);
			buttonAndNumberTableLayout.addView(ButtonTableLayout);			

			leftRightLinearLayout.addView(leftLinearLayout);
			leftRightLinearLayout.addView(rightLinearLayout);

			leftLinearLayout.addView(biLeft);
			rightLinearLayout.addView(biRight);		


			llWeb.setBackgroundResource(R.color.background_light);
			llWeb.setOrientation(LinearLayout.VERTICAL);

			al.setBackgroundResource(R.color.background_light);
			ll.setOrientation(LinearLayout.VERTICAL);
			
			Log.d(TAG, "width: "+leftRightLinearLayout.getWidth());
			// Weights 3 and 5 share the arrow row's width between the two holders, and the LEFT
			// and RIGHT gravities push each arrow to its outer edge.
			leftLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 3));
			rightLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 5));
			
			leftLinearLayout.setGravity(Gravity.LEFT);
			rightLinearLayout.setGravity(Gravity.RIGHT);
			
			wrapAllTableLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			wrapAllTableLayout.setPadding(0, 5, 0, 5);
			wrapAllTableLayout.setGravity(Gravity.CENTER);

			buttonAndNumberTableLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			buttonAndNumberTableLayout.setGravity(Gravity.CENTER);
			buttonAndNumberTableLayout.setPadding(4, 4, 4, 4);

			ButtonTableLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			
			ButtonRowFirst.setGravity(Gravity.CENTER);
			
			
			ButtonRowFirst.addView(biCall);
			ButtonRowFirst.addView(biSMS);
			ButtonRowFirst.addView(biSendMailToCreator);
			ButtonRowFirst.addView(biShareItem);

			ButtonRowFirst.addView(biShowOnMap);
			ButtonRowFirst.addView(biGoToURL);
			ButtonRowFirst.addView(biSaveOrDeleteItem);
			
			ButtonTableLayout.addView(ButtonRowFirst);

			biLeft.setBackgroundResource(R.layout.customshape_unpressed);
			// The arrows use divisor 11, so they are a little smaller than the action icons, which
			// use 10.
			biLeft.setImageBitmap(getRightSizeBitMap(11, BitmapFactory.decodeResource(getResources(), R.drawable.blocket_goleft)));
			biLeft.setScaleType(ImageView.ScaleType.FIT_XY);
			biLeft.setId(GOLEFT);
			biLeft.setOnClickListener(this);
			biLeft.setOnTouchListener(this);
			
			biRight.setBackgroundResource(R.layout.customshape_unpressed);
			biRight.setImageBitmap(getRightSizeBitMap(11, BitmapFactory.decodeResource(getResources(), R.drawable.blocket_goright)));
			biRight.setScaleType(ImageView.ScaleType.FIT_XY);
			biRight.setId(GORIGHT);
			biRight.setOnClickListener(this);
			biRight.setOnTouchListener(this);

			// sv is anchored to the bottom and llAdmob to the top; the two overlap, and the
			// gallery's top padding keeps the content clear of the overlay.
			RelativeLayout.LayoutParams pSv = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			pSv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			sv.setLayoutParams(pSv);

			RelativeLayout.LayoutParams pllAdmob = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			pllAdmob.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			
			LinearLayout.LayoutParams leftRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			
			leftRightLinearLayout.setLayoutParams(leftRight);

			llAdmob.setLayoutParams(pllAdmob);

			setllAdmobOrientation();

			llAdmob.setGravity(Gravity.LEFT);
			llAdmob.bringToFront();

			setContentView(al);
		}		
	}


	private void buildGUI() {

		// initGUI must come first, because every view touched below is created there.
		initGUI();
		
		// Här öppnar vi given site
		if(!Prefs.getGoToUrl(this)){

			sv.setVisibility(VISIBLE);
			
			openInApp();

			// 5 dp converted to pixels for the current density, e.g. 7 px at density 1.5 after
			// truncation.
			int paddingSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 5, this.getResources().getDisplayMetrics());

			biCall.setBackgroundResource(R.color.background_light);
			biCall.setImageBitmap(getRightSizeBitMap(DEAFULTBUTTONSIZE, BitmapFactory.decodeResource(getResources(), R.drawable.blocket_call)));
			biCall.setScaleType(ImageView.ScaleType.FIT_XY);
			biCall.setPadding(paddingSize, 0, paddingSize, paddingSize);
			biCall.setId(CALL);
			biCall.setOnClickListener(this);
			biCall.setOnTouchListener(this);
			// CALL and SMS open a context menu of numbers instead of acting straight away, so they
			// are registered for one here.
			registerForContextMenu(biCall);

			biSMS.setBackgroundResource(R.color.background_light);
			biSMS.setImageBitmap(getRightSizeBitMap(DEAFULTBUTTONSIZE, BitmapFactory.decodeResource(getResources(), R.drawable.blocket_sms)));
			biSMS.setScaleType(ImageView.ScaleType.FIT_XY);
			biSMS.setPadding(paddingSize, 0, paddingSize, paddingSize);
			biSMS.setId(SMS);
			biSMS.setOnClickListener(this);
			biSMS.setOnTouchListener(this);
			registerForContextMenu(biSMS);

			biSendMailToCreator.setBackgroundResource(R.color.background_light);
			biSendMailToCreator.setImageBitmap(getRightSizeBitMap(DEAFULTBUTTONSIZE, BitmapFactory.decodeResource(getResources(), R.drawable.blocket_sendmail)));
			biSendMailToCreator.setScaleType(ImageView.ScaleType.FIT_XY);
			biSendMailToCreator.setPadding(paddingSize, 0, paddingSize, paddingSize);
			biSendMailToCreator.setId(MAIL);
			biSendMailToCreator.setOnClickListener(this);
			biSendMailToCreator.setOnTouchListener(this);

			biShareItem.setBackgroundResource(R.color.background_light);
			biShareItem.setImageBitmap(getRightSizeBitMap(DEAFULTBUTTONSIZE, BitmapFactory.decodeResource(getResources(), R.drawable.blocket_share)));
			biShareItem.setScaleType(ImageView.ScaleType.FIT_XY);
			biShareItem.setPadding(paddingSize, 0, paddingSize, paddingSize);
			biShareItem.setId(SHARE);
			biShareItem.setOnClickListener(this);
			biShareItem.setOnTouchListener(this);

			biGoToURL.setBackgroundResource(R.color.background_light);
			biGoToURL.setImageBitmap(getRightSizeBitMap(DEAFULTBUTTONSIZE, BitmapFactory.decodeResource(getResources(), R.drawable.blocket_internet)));
			biGoToURL.setScaleType(ImageView.ScaleType.FIT_XY);
			biGoToURL.setPadding(paddingSize, 0, paddingSize, paddingSize);
			biGoToURL.setId(LINK);
			biGoToURL.setOnClickListener(this);
			biGoToURL.setOnTouchListener(this);


			// A database lookup by the address hash decides whether this button saves or deletes,
			// and its id then chooses the action in onClick.
			if(sqlInOut.getItem(getSQLIDFromID(), 0) == null){
				biSaveOrDeleteItem.setBackgroundResource(R.color.background_light);
				biSaveOrDeleteItem.setImageBitmap(getRightSizeBitMap(DEAFULTBUTTONSIZE, BitmapFactory.decodeResource(getResources(), R.drawable.blocket_saveitem)));
				biSaveOrDeleteItem.setScaleType(ImageView.ScaleType.FIT_XY);
				biSaveOrDeleteItem.setId(SAVE);
			}else{
				biSaveOrDeleteItem.setBackgroundResource(R.color.background_light);
				biSaveOrDeleteItem.setImageBitmap(getRightSizeBitMap(DEAFULTBUTTONSIZE, BitmapFactory.decodeResource(getResources(), R.drawable.blocket_deleteitem)));
				biSaveOrDeleteItem.setScaleType(ImageView.ScaleType.FIT_XY);
				biSaveOrDeleteItem.setId(DELETE);
			}

			biSaveOrDeleteItem.setPadding(paddingSize, 0, paddingSize, paddingSize);
			biSaveOrDeleteItem.setOnClickListener(this);
			biSaveOrDeleteItem.setOnTouchListener(this);

			biShowOnMap.setBackgroundResource(R.color.background_light);
			biShowOnMap.setImageBitmap(getRightSizeBitMap(DEAFULTBUTTONSIZE, BitmapFactory.decodeResource(getResources(), R.drawable.blocket_map)));
			biShowOnMap.setScaleType(ImageView.ScaleType.FIT_XY);
			biShowOnMap.setPadding(paddingSize, 0, paddingSize, paddingSize);
			biShowOnMap.setId(SHOWMAP);
			biShowOnMap.setOnClickListener(this);
			biShowOnMap.setOnTouchListener(this);
			
			
			llInner.setBackgroundResource(R.layout.customshape_iteminfo);
			llInner.setOrientation(LinearLayout.VERTICAL);
			llInner.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			
			llInner.setPadding(0, 0, 0, 0);
			


			tvTitle.setText(getTitleFromID());
			tvTitle.setTextSize(20);
			tvTitle.setTextColor(Color.BLACK);


			tvInfoTitle.setText(getString(R.string.showResult_Information) + " ");
			tvInfoTitle.setBackgroundResource(R.layout.customshape_title);
			tvInfoTitle.setPadding(5, 3, 0, 3);
			tvInfoTitle.setTextColor(Color.WHITE);

			tvInfoTitle.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			
			// An empty price column leaves the price line out; any other value gets a euro sign
			// appended.
			if(!getPriceFromID().equals("")){
				tvInfo.setText(getString(R.string.showItem_dateUploaded) + " "
						+ getDateFromID()
						+ "\n"
						+ getString(R.string.showResult_price) + " "
						+ getPriceFromID()
						+ "\u20ac"
						+ "\n"
						+ getInfoFromID()
				);	
			}else{
				tvInfo.setText(getString(R.string.showItem_dateUploaded) + " "
						+ getDateFromID()
						+ "\n"
						+ getInfoFromID()
				);
			}
			
			
			tvInfo.setBackgroundResource(R.layout.customshape_unpressed);
			tvInfo.setPadding(5, 5, 0, 5);
			tvInfo.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			tvInfo.setTextSize(15);
			tvInfo.setTextColor(Color.BLACK);

			tvDescriptionTitle.setText(getString(R.string.showResult_Description) + " ");
			tvDescriptionTitle.setBackgroundResource(R.layout.customshape_title);			
			tvDescriptionTitle.setPadding(5, 3, 0, 3);
			tvDescriptionTitle.setTextColor(Color.WHITE);
			tvDescriptionTitle.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			tvDescription.setText(getDescFromID());
			tvDescription.setPadding(5, 5, 5, 5);
			tvDescription.setTextColor(Color.BLACK);

			// Turns URLs, email addresses, phone numbers and map addresses in the description into
			// tappable links.
			Linkify.addLinks(tvDescription, Linkify.ALL);

			tvOptionsTitle.setText(getString(R.string.showResult_Options) + " ");
			tvOptionsTitle.setBackgroundResource(R.layout.customshape_title);		
			tvOptionsTitle.setPadding(5, 3, 0, 3);

			tvOptionsTitle.setTextColor(Color.WHITE);
			tvOptionsTitle.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			
			tvName.setPadding(0, 0, 0, 10);
			tvName.setTextSize(18);
			tvName.setTextColor(Color.BLACK);
			tvName.setGravity(Gravity.CENTER);

			tvPhone.setPadding(0, 0, 0, 10);
			tvPhone.setTextSize(18);
			tvPhone.setTextColor(Color.BLACK);
			tvPhone.setGravity(Gravity.CENTER);

			// Any image that failed to decode counts as a load failure: networkProblem retries and
			// this build stops before the name and phone are filled in.
			if(nullImages()){
				networkProblem();
				return;
			}else{
				// Här bestäms hur stora bilderna i galleriet ska vara
				if (itemPicturesBitMap.length < 1) {
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					ImageAdapter ia = new ImageAdapter(this);
					ia.setDisplayMetrics(dm);
					viewGallery.setAdapter(ia);

				} else if (itemPicturesBitMap.length > 0) {
					try {
						viewGallery.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));


						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						ImageAdapter ia = new ImageAdapter(this);
						ia.setDisplayMetrics(dm);

						viewGallery.setAdapter(ia);
						viewGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView parent, View v, int position, long id){
								Log.d(TAG,"Position" + position);
								showImage(position);
							}
						});
					} catch (NullPointerException e) {
						networkProblem();
						return;
					}
				}

				tvName.setText(getNameFromID());

				// A non-null phone column shows the call and SMS buttons; the phone number text
				// itself is hidden in both cases.
				if (getPhoneImgFromID() != null) {
					tvPhone.setVisibility(GONE);
					biCall.setVisibility(VISIBLE);
					biSMS.setVisibility(VISIBLE);
				} else {
					tvPhone.setVisibility(GONE);
					biCall.setVisibility(GONE);
					biSMS.setVisibility(GONE);					
				}
			}
		}else{
			openInBrowser();
		}		
		// Reset only after a complete build, so the next failure again gets one silent retry.
		ERRORTRIES = 0;


		setAdsPadding();
	}

	private boolean nullImages() {
		// Stops at the first null entry; an empty array gives false.
		boolean nullImages = false;
		for(int i = 0; i<itemPicturesBitMap.length ; i++){
			if(itemPicturesBitMap[i] == null){
				nullImages = true;
				return nullImages;
			}
		}
		return nullImages;
	}

	private void setAdsPadding(){
		// Sets the gallery's top padding so content starts below the overlay. In landscape llAdmob
		// is horizontal, so the overlay is as tall as the taller of the ad and the arrow row; in
		// portrait it is vertical, so the two heights add up. With the ad at 50 px and the arrows
		// at 60 px, landscape gives 70 and portrait gives 120. A height of 0 means the view has
		// not been measured yet, so the work moves to a pre-draw listener that runs once and then
		// removes itself.
		if(al != null){
			if(ad != null){
				if (ad.getHeight() > 0){
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						
						if(ADISLOADED){
							viewGallery.setPadding(5, Math.max(leftRightLinearLayout.getHeight(), ad.getHeight())+10, 5, 0);	
						}else{
							viewGallery.setPadding(5, leftRightLinearLayout.getHeight()+10, 5, 0);
						}
					} else {
						if(ADISLOADED){
							viewGallery.setPadding(5, ad.getHeight()+leftRightLinearLayout.getHeight()+10, 5, 0);
						}else{
							viewGallery.setPadding(5, leftRightLinearLayout.getHeight()+10, 5, 0);
						}
					}
				}else{
					vto = ad.getViewTreeObserver();

					vto.addOnPreDrawListener
					(
							new ViewTreeObserver.OnPreDrawListener()
							{
								@Override
								public boolean onPreDraw()
								{

									if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
										if(ADISLOADED){
											viewGallery.setPadding(5, Math.max(leftRightLinearLayout.getHeight(), ad.getHeight())+10, 5, 0);
										}else{
											viewGallery.setPadding(5, leftRightLinearLayout.getHeight()+10, 5, 0);
										}
									} else {
										if(ADISLOADED){
											viewGallery.setPadding(5, ad.getHeight()+leftRightLinearLayout.getHeight()+10, 5, 0);
										}else{
											viewGallery.setPadding(5, leftRightLinearLayout.getHeight()+10, 5, 0);
										}
									}
									final ViewTreeObserver removeTreeObserver = ad.getViewTreeObserver();
									removeTreeObserver.removeOnPreDrawListener(this);

									return true;


								}
							}
							);
				}
			}else if(leftRightLinearLayout != null){

				if (leftRightLinearLayout.getHeight() > 0){
					viewGallery.setPadding(5, leftRightLinearLayout.getHeight()+10, 5, 0);

				}else{
					vto = leftRightLinearLayout.getViewTreeObserver();

					vto.addOnPreDrawListener
					(
							new ViewTreeObserver.OnPreDrawListener()
							{
								@Override
								public boolean onPreDraw()
								{
									viewGallery.setPadding(5, leftRightLinearLayout.getHeight()+10, 5, 0);

									final ViewTreeObserver removeTreeObserver = leftRightLinearLayout.getViewTreeObserver();
									removeTreeObserver.removeOnPreDrawListener(this);

									return true;


								}
							}
							);
				}
			}}
	}

	private Bitmap getRightSizeBitMap(int size, Bitmap bm) {

		// Kollar storleken på mobilen
		Display display = getWindowManager().getDefaultDisplay();
		Bitmap resizedBitmap = null;

		if (bm != null) {
			// width = höjd eller bredd beroende på horiso/vert
			float width = Math.min(display.getWidth(), display.getHeight());
			// kollar hur stor bild vi vill ha
			float sizeWanted = width / size;

			float scaleValue = (float) ((sizeWanted / bm.getWidth()) * 1.0);

			// Enhetsmatris verkar det heta
			Matrix matrix = new Matrix();

			// Skalar om enhetsmatrisen enligt tänkt tal
			matrix.postScale(scaleValue, scaleValue);

			resizedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		}
		return resizedBitmap;
	}

	private float getDisplayLimitForImage() {
		// Gives a quarter of the width in portrait and a fifth in landscape; the int division
		// happens before the result is widened to float, so 482/4 gives 120.0.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		float displayLimit;

		if (width < height) {
			// Kollar hur stor bildernas med ska vara baserat på mobilens
			// bredd, höjd
			displayLimit = width / 4;
		} else {
			displayLimit = width / 5;
		}
		return displayLimit;
	}

	private void showImage(int position){
		// Hands ShowImage the tapped position, every image address joined with "@@@@", and every
		// bitmap re-encoded to base64 at quality 50 and joined the same way, so both lists keep
		// the gallery's order.
		Intent i = new Intent(this, ShowImage.class);
		i.putExtra(ShowImage.IMAGEPOS, position);
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < itemPictureAdresses.length; k++) {
			sb.append(itemPictureAdresses[k]);
			if(k < itemPictureAdresses.length-1){
				sb.append("@@@@");
			}
		}
		i.putExtra(ShowImage.IMAGEHTTPADDRESS, sb.toString());

		sb = new StringBuilder();
		for (int k = 0; k < itemPicturesBitMap.length; k++) {
			sb.append(Base64EncodeDecode.bitmapToBase64Compress(itemPicturesBitMap[k], 50));
			if(k < itemPicturesBitMap.length-1){
				sb.append("@@@@");
			}
		}

		i.putExtra(ShowImage.IMAGEBASE64, sb.toString());
		startActivity(i);

	}

	private void buildGUIAdmob(){

		// The ad starts hidden; onSuccessfulLoad shows it and onFailedLoad keeps it hidden, and
		// both recompute the padding.
		ad = new MobclixMMABannerXLAdView(this);
		ad.addMobclixAdViewListener(this);


		ad.setVisibility(View.GONE);
		llAdmob.addView(ad);
		Log.d(TAG, ad.getHeight()+"height");


	}
	private boolean loadImgs(){
		// A null base64 list throws here and is reported through networkProblem, which also
		// happens if loadImgs runs twice, because the list is set to null at the end.
		try{
			numberOfImgs = itemPictureBase64.size(); 
			itemPicturesBitMap = new Bitmap[numberOfImgs];
		}catch(NullPointerException e){
			if(al == null){
				networkProblem();
				return false;
			}else{
				numberOfImgs = 0;
				networkProblem();
				return false;
			}
		}
		try{
			Bitmap bm;
			// Each string is released right after decoding to limit peak memory; a failed decode
			// leaves that slot null, which nullImages catches later.
			for(int i = 0;i < numberOfImgs;i++){
				bm = Base64EncodeDecode.base64toBitmap(itemPictureBase64.get(i));
				if(bm != null){
					itemPicturesBitMap[i] = bm;
				}
				itemPictureBase64.set(i, null);

			}
			itemPictureBase64 = null;
			return true;
		}catch(IndexOutOfBoundsException e){
			networkProblem();
			return false;
		}
	}
	// GET item OBJECT STATS
	// 0 HTTPADRESS
	// 1 TITLE
	// 2 IMGADRESSS
	// 3 PRICE
	// 4 DATE
	// 5 PLACE
	// 6 URGENTBOOL
	// 7 PHONEIMGORADDRESS
	// 8 ITEMINFO
	// 9 ITEMDESC
	// 10 BIGIMGS
	// 11 NAME
	private String getHttpAddressFromID() {
		// Column 0 also acts as the key: getSQLIDFromID hashes it and onResumeRestart compares it.
		// Beyond the table above, the code uses column 12 for the info parameters, column 13 for
		// the image addresses joined with "@@@@", and column 14 in getTimeFromID.
		return item[0];
	}

	private String getTitleFromID() {
		return item[1];
	}

	private String getIMGAddressFromID() {
		return item[2];
	}

	private String getPriceFromID() {
		return item[3];
	}

	private String getDateFromID() {
		return item[4];
	}

	private String getLocationFromID() {
		return item[5];
	}

	private String getUrgentFromID() {
		return item[6];
	}

	private String getPhoneImgFromID() {
		return item[7];
	}

	private String getInfoFromID() {
		return item[8];
	}

	private String getDescFromID() {
		return item[9];
	}

	private ArrayList<String> getBigImgs() {

		// Splits column 10 on "@@@@"; an empty column yields an empty list, because split would
		// otherwise return one empty string. The joined string is also stored in shared
		// preferences, and column 10 is then cleared to free memory, so a second call on the same
		// item throws a NullPointerException.
		Log.d("64length", item[10].length()+"");
		String str[] = item[10].split("@@@@");
		ArrayList<String> imgs = new ArrayList<String>();
		if(item[10].length() > 0){
			for (int i = 0; i < str.length; i++) {
				Log.d("64", str[i]);
				imgs.add(str[i]);
			} 
		}
		saveTempImages(item[10]);
		item[10] = null;

		return imgs;
	}
	
	private void saveTempImages(String str){
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    SharedPreferences.Editor editor = prefs.edit();
	    // commit writes synchronously, so the value is stored before Loading goes on.
	    editor.putString("TEMPPICTURESAVE", str);
	    editor.commit();
	}
	

	private String[] getBigImgsHttp() {
		// Column 13 holds the image addresses joined with "@@@@"; an empty value gives a
		// one-element array holding an empty string.
		String str[] = item[13].split("@@@@");

		return str;
	}

	private String BigImgsToString() {
		// Joins with a trailing separator and then cuts it off, so ["a","b"] becomes "a@@@@b"; an
		// empty list makes substring throw, and the caught exception leaves "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < itemPictureBase64.size(); i++) {
			sb.append(itemPictureBase64.get(i));
			sb.append("@@@@");
		}
		String inputImgs = sb.toString();
		try {
			inputImgs = inputImgs.substring(0, inputImgs.length()
					- "@@@@".length());
		} catch (StringIndexOutOfBoundsException e) {

		}

		return inputImgs;
	}

	private String BigImgsHttpToString() {

		// Same joining as BigImgsToString, but over the image address array, which must not be
		// null here.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < itemPictureAdresses.length; i++) {
			sb.append(itemPictureAdresses[i]);
			sb.append("@@@@");
		}
		String inputImgs = sb.toString();
		try {
			inputImgs = inputImgs.substring(0, inputImgs.length()
					- "@@@@".length());
		} catch (StringIndexOutOfBoundsException e) {

		}

		return inputImgs;
	}

	private String getNameFromID() {
		return item[11];
	}

	private String getTimeFromID() {
		return item[14];
	}

	private String[] getItem() {
		return item;
	}
	
	private int getSQLIDFromID() {
		// The database key is a hash of the listing address, so the same listing always maps to
		// the same saved row.
		return SQLInputOutput.getItemHash(getHttpAddressFromID());
	}


	public boolean onTouch(View v, MotionEvent event) {
		// Shows the pressed shape on touch down and restores it on up or cancel; the arrows go
		// back to their own shape and the other buttons to the plain background. Returning false
		// lets the click listener still fire.
		if ((v.getId() == biLeft.getId()) || (v.getId() == biRight.getId())) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.layout.customshape_pressed);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL
					|| event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.layout.customshape_unpressed);
			}
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.layout.customshape_pressed);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL
					|| event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.color.background_light);

			}

		}
		return false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case CALL:
			// CALL and SMS open the context menu built in onCreateContextMenu, where the user
			// picks a number.
			openContextMenu(v);
			break;
		case SMS:
			openContextMenu(v);
			break;
		case MAIL:
			// When the listing address matches either of these two site patterns, the listing page
			// opens in a viewer together with a toast; otherwise the send-email form gets the
			// address.
			Pattern sec = Pattern.compile("http://trabajo.segundamano.es|http://formacion.segundamano.es");
			Matcher	m = sec.matcher(getHttpAddressFromID());
			if(m.find()){
				Uri uri = Uri.parse(getHttpAddressFromID());
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);

				Toast toast = Toast.makeText(this, getString(R.string.showItem_noEmailClient),		Toast.LENGTH_LONG);
				toast.show();
			}else{
				Intent i = new Intent(this, ShowSendEmailForm.class);
				i.putExtra(ShowSendEmailForm.INFO, getHttpAddressFromID());
				startActivity(i);
			}


			break;	
		case LINK:
			Uri uri = Uri.parse(getHttpAddressFromID());
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
			break;
		case SAVE:
			saveItem();
			break;
		case SHARE:
			sendMail();
			break;
		case DELETE:			
			deleteItem();
			break;
		case SHOWMAP:
			showOnMap();
			break;
		case GOLEFT:
			goLeft();
			break;
		case GORIGHT:
			goRight();
			break;
		case DONATEVERSIONADD:
			Uri uri2 = Uri.parse("market://details?id=org.blockdroidpro");
			Intent i2 = new Intent(Intent.ACTION_VIEW, uri2);
			startActivity(i2);
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Each number in the phone column, split on ",\n", becomes a menu entry whose item id is
		// the button's id, so onContextItemSelected can tell call from SMS; "600,\n700" gives two
		// entries.
		if(v.getId() == CALL){
			menu.setHeaderTitle(getString(R.string.showItem_makeCall));
		}else if(v.getId() == SMS){
			menu.setHeaderTitle(getString(R.string.showItem_makeSMS));
		}
		String str[] = getPhoneImgFromID().split(",\n");
		for (int i = 0; i < str.length; i++) {
			menu.add(Menu.NONE, v.getId(), i, str[i]);
		} 
	}

	@Override 
	public boolean onContextItemSelected(MenuItem item) {
		if(item.getItemId() == CALL) { 
			// The menu entry's title is the phone number itself.
			makePhoneCall((String) item.getTitle());  
		}else if(item.getItemId() == SMS) { 
			makeSMS((String) item.getTitle());   	
		} 
		return true; 
	}  

	private void makePhoneCall(String phoneNumber) { 
		try { 
			// ACTION_CALL dials at once without a confirmation screen; any failure, such as a
			// missing permission or no dialer, is only logged.
			Intent intent = new Intent(Intent.ACTION_CALL); 
			intent.setData(Uri.parse("tel:" + phoneNumber)); 
			startActivity(intent); 
		} catch (Exception e) { 
			Log.e("SampleApp", "Failed to invoke call", e);
		}
	} 

	private void makeSMS(String phoneNumber) { 
		try { 
			// ACTION_VIEW with an sms: URI opens a messaging app addressed to the number.
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);         
			sendIntent.setData(Uri.parse("sms:" + phoneNumber));
			startActivity(sendIntent);

		} catch (Exception e) { 
			Log.e("SampleApp", "Failed to invoke call", e);
		}
	} 



	private String getCurrHttpAddresFromResultPos(int i){		
		return result.get(i)[7]; 		
	}

	private String getNextHttpAddresFromResultPos(int i){
		return result.get(i)[8]; 	
	}

	private void loadNewItems(String httpAddress, boolean checkForMissedItems) {
		// Starts a LoadingScroll chain: the first task fetches the page at httpAddress, and each
		// later task appends one more row.
		Toast toast = Toast.makeText(this, "Laddar nya annonser",	Toast.LENGTH_SHORT);
		toast.show();

		LoadingScroll initTaskScroll = new LoadingScroll();
		initTaskScroll.setLoadGi(true);
		initTaskScroll.setHttpAddress(httpAddress);
		initTaskScroll.setcheckForMissedItems(checkForMissedItems);
		initTaskScroll.execute();
	}

	private void loadNextPrevItem(boolean next){
		// The caller has already checked bounds; the index moves first and the new row and its
		// info parameters are then loaded.
		if(next){
			resultPosHttp++;
		}else{
			resultPosHttp--;
		}

		item = result.get(resultPosHttp);
		httpAddressInfo = getInfoParameters(resultPosHttp);
		Loading initTask = new Loading();
		initTask.execute();
	}

	private void noMoreItems() {
		// Clears stopNewResult so goRight can move again.
		stopNewResult = false;
		Toast toast = Toast.makeText(this, getString(R.string.toast_noMoreLoadedAds),		Toast.LENGTH_LONG);
		toast.show();
	}

	private void goRight() {
		// Stops a pending GPS fix, because onGPSUpdate would measure it against the location of
		// the next item.
		if(gpsManager!=null)
		{
			gpsManager.stopListening();
		}
		
		goRight = true;
		Toast toast;
		
		if (LOADHTTP) {
			if(stopNewResult){
				toast = Toast.makeText(this, getString(R.string.toast_waitLoadingMoreAds),		Toast.LENGTH_LONG);
				toast.show();
			}else{
				// Inside the loaded list this simply steps forward. At the end, a row count that
				// is not a multiple of 50 reloads the last row's own page and skips rows already
				// present; a multiple of 50 follows the last row's next-page address, or reports
				// there is nothing more when that is null. With 37 rows, row 36's page is
				// reloaded; with 50 rows, row 49's next page is fetched.
				if(resultPosHttp < result.size()-1){
					loadNextPrevItem(true);
				}else{
					stopNewResult = true;
					if(result.size() % Blocket.DEAFULTNUMBEROFITEMSPERRESULT != 0){
						loadNewItems(getCurrHttpAddresFromResultPos(result.size()-1), true);
					}else{
						if(getNextHttpAddresFromResultPos(result.size()-1) != null){
							loadNewItems(getNextHttpAddresFromResultPos(result.size()-1), false);
						}else{
							noMoreItems();
						}

					}
				}
			}
		} else if (!LOADHTTP) {
			// Saved mode is bounded by the number of saved rows in the database.
			if (resultPosSaved < sqlInOut.getSavedItemSize(0)-1) {
				resultPosSaved++;
				Loading initTask = new Loading();
				initTask.execute();
				
			} else {
				toast = Toast.makeText(this, getString(R.string.toast_noMoreLoadedFavorites),		Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

	private void goLeft() {
		if(gpsManager!=null)
		{
			gpsManager.stopListening();
		}
		goRight = false;
		Toast toast;

		if (LOADHTTP) {
			// Moving back never fetches anything; at index 0 the user is told there are no more
			// items.
			if(resultPosHttp > 0){
				loadNextPrevItem(false);
			}else{
				noMoreItems();
			}

		} else if (!LOADHTTP) {
			if (resultPosSaved > 0) {
				resultPosSaved--;
				Loading initTask = new Loading();
				initTask.execute();

			} else {
				toast = Toast.makeText(this, getString(R.string.toast_noMoreLoadedFavorites),		Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}



	private String getInfoParameters(int id) {
		// Column 11 of the result row; a short row or a null list falls back to the current
		// httpAddressInfo.
		String s;
		try {
			s = result.get(id)[11];
		} catch (ArrayIndexOutOfBoundsException e) {
			s = httpAddressInfo;
		} catch (NullPointerException e) {
			s = httpAddressInfo;
		}
		return s;
	}
	
	@Override
	public void onGPSUpdate(Location location) {
    	// Geocodes the item's location text, takes the first match, measures from the GPS fix and
    	// shows the distance marked as accurate. Listening stops after this one fix.
    	Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
		try {
			List<Address> addresses = geoCoder.getFromLocationName(getLocation(), 5);
			if(addresses.size() > 0){
				double startLat = addresses.get(0).getLatitude() * 1E0;
		        double startLon = addresses.get(0).getLongitude() * 1E0;
		        
		        double currentLat = location.getLatitude();
		        double currentLon = location.getLongitude();
		        
		        updateMeasurement(true, startLat,  startLon, currentLat, currentLon);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		gpsManager.stopListening();
	}
	
	private void updateMeasurement(boolean accurate,
			double startLat, double startLon,
			double currentLat, double currentLon) {
		double[] multipliers = new double[] { 1.0, 1.0936133, 1E-3, 6.21371192E-4 };
		String[] unitstrings = new String[] { "m", "y", "km", "mi" };
		int unitindex = 2;
		double distance = (calcGeoDistance(startLat, startLon, currentLat, currentLon)
							* multipliers[unitindex]);
		String distanceText = RoundDecimal(distance, 2) + " " + unitstrings[unitindex];
		
		if(!accurate)
		{
			Toast toast = Toast.makeText(this, getString(R.string.showOnMapDistanceTo)+" "+distanceText+" "+getString(R.string.showOnMapDistanceNotAccurate),		Toast.LENGTH_LONG);
			toast.show();
			toast = Toast.makeText(this, getString(R.string.showOnMapDistanceAccurateInProgress),		Toast.LENGTH_LONG);
			toast.show();
		}
		else
		{			
			Toast toast = Toast.makeText(this, getString(R.string.showOnMapDistanceTo)+" "+distanceText+" "+getString(R.string.showOnMapDistanceAccurate),		Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	public double RoundDecimal(final double value, final int decimalPlace) 
	{
		// BigDecimal(double) keeps the exact binary value, so only values that are exact in binary
		// are true ties for half-even; 0.125 rounds to 0.12.
		BigDecimal bd = new  BigDecimal(value);
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_EVEN);	
		return bd.doubleValue();
	}

	private double calcGeoDistance(double lat1, double lon1, double lat2, double lon2)
	{
		double distance = 0.0;
		{
			try
			{
				float[] results = new float[3];
				// results[0] is the distance in metres; any exception leaves the distance at 0.
				Location.distanceBetween(lat1, lon1, lat2, lon2, results);
				distance = results[0];  // distance in meters
			}
			catch(Exception e)
			{
			}
		}
		return distance;
	}
	
	private double[] getLastKnownGPS(){
		
		// Walks the enabled providers from last to first and keeps the first non-null last known
		// fix. With no fix it returns null.
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = lm.getProviders(true);
		
		
		
		/* Loop over the array backwards, and if you get an accurate location, then break                 out the loop*/
		Location l = null;
		for (int i=providers.size()-1; i>=0; i--) {
		        l = lm.getLastKnownLocation(providers.get(i));
		        if (l != null) break;
		}

		double[] gps = null;
		if (l != null) {
		        gps = new double[2];
		        gps[0] = l.getLatitude();
		        gps[1] = l.getLongitude();
		}
		
		return gps;
	}
	
	private void showOnMap() {
		String location = getLocation();
		if (location != null) {
			
            Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
			try {
				// The map app is started first with a query for the location text; the distance
				// estimate is then made from the last known position, and GPS is started to send a
				// precise fix to onGPSUpdate.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + location));
                startActivity(intent);
                
				List<Address> addresses = geoCoder.getFromLocationName(location, 5);
				if(addresses.size() > 0){
					double startLat = addresses.get(0).getLatitude() * 1E0;
	                double startLon = addresses.get(0).getLongitude() * 1E0;
	                
	                double[] lastKnownPos = getLastKnownGPS();
	                
	                if(lastKnownPos != null){
	                	double currentLat = lastKnownPos[0];
	                	double currentLon = lastKnownPos[1];
	                	
	                	updateMeasurement(false, startLat, startLon, currentLat, currentLon);
	                }
	                
	                
					gpsManager.startListening(this);
		    		gpsManager.setGPSCallback(this);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			Toast toast;
			toast = Toast.makeText(this, getString(R.string.toast_noLocation),	Toast.LENGTH_LONG);
			toast.show();
		}
	}

	private String getLocation() {
		// Builds a place name from the fourth "/" segment of the listing address (index 3, the
		// first path segment of an http address), after removing "trabajo-en" and turning hyphens
		// into spaces. The text after "municipio", or else after "zona", in the info column, up to
		// the end of its line, is put in front. Info with "municipio Getafe" and a path segment
		// "madrid" give "Getafe, madrid" plus a country suffix. An empty result returns null.
		String location = getHttpAddressFromID();

		location = location.replaceAll("trabajo-en", "").split("/")[3].replaceAll("-", " ");
		
		Pattern sec = Pattern.compile("municipio");
		Matcher	m = sec.matcher(getInfoFromID());
		if(m.find()){
			location = getInfoFromID().split("municipio")[1].split("\n")[0].trim()+", "+location;
		}else{
			sec = Pattern.compile("zona");
			m = sec.matcher(getInfoFromID());
			if(m.find()){
				location = getInfoFromID().split("zona")[1].split("\n")[0].trim()+", "+location;
			}
		}
		

		if (!location.equals("")) {
			location = location + ", Espa\u00f1a";
		} else {
			location = null;
		}
		return location;
	}
	@Override
	public boolean onSearchRequested() {
		// Switches the host to tab 0 and closes this screen; returning false keeps the system
		// search UI from opening.
		TabedView tabHost = TabedView.self;
		tabHost.goTo(0);
		finish();
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.showitem_menu_pro, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
		case R.id.settings_showMonitor:
			showMonitor();
			break;
		case R.id.settings_showSaved:
			showSaved();
			break;
		case R.id.settings_saveItem:
			saveItem();
			break;
		case R.id.settings_Prefs:
			i = new Intent(this, Prefs.class);			
			startActivity(i);
			break;
		case R.id.settings_showSearch:
			onSearchRequested();
			break;
		case R.id.settings_Share:
			sendMail();
			break;
		case R.id.settings_goBack:
			finish();
			break;
		}
		return true;
	}

	private void sendMail() {
		// The share text is the message, the title and a link built by ShareItems. The
		// message/rfc822 type limits the chooser to apps that handle mail, and the recipient is
		// left blank.
		String body = "";
		body = body + this.getString(R.string.message_emailItem);

		body = body
				+ "\n"
				+ "\n"
				+ getTitleFromID()
				+ "\n"
				+ ShareItems.getHttpAddress(
						getHttpAddressFromID(),
						getTitleFromID(),
						httpAddressInfo);		
		
		Intent i = new Intent(Intent.ACTION_SEND);

		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
		i.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.message_emailTitle));
		i.putExtra(Intent.EXTRA_TEXT, body);
		startActivity(Intent.createChooser(i, getString(R.string.message_emailClient)));
	}
	
	private void showMonitor() {
		// Goes to tab 3 only when the database has monitored items; otherwise it explains with a
		// toast.
		if(sqlInOut.getMonitoredItemSize(0)>0) {
			TabedView.self.goTo(3);
		    finish();
		}else{
			Toast toast = Toast.makeText(this, getString(R.string.toast_noAlarms),		Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	private void showSaved() {
		// Goes to tab 2 only when there are saved favourites.
		if(sqlInOut.getSavedItemSize(0)>0) {
			TabedView.self.goTo(2);
		    finish();
		}else{
			Toast toast = Toast.makeText(this, getString(R.string.toast_noFavorites),		Toast.LENGTH_LONG);
			toast.show();
		}
	}

	private void deleteItemMessage() {
		Toast	toast = Toast.makeText(this, getString(R.string.toast_deleteFavorite),		Toast.LENGTH_LONG);
		toast.show();
	}

	private void deleteItem() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button acts. After the delete, the button is swapped back to
				// save, and resultPosSaved is lowered to follow the shortened saved list.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					sqlInOut.deleteItem(getSQLIDFromID(), 0);
					deleteItemMessage();
					changeSaveDeleteButton();
					resultPosSaved--;
					break;
				}
			}
		};

		String message = getString(R.string.message_deleteFavorite);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
		.setPositiveButton(getString(R.string.message_yes), dialogClickListener)
		.setNegativeButton(getString(R.string.message_no), dialogClickListener).show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Recomputes the layout direction and then the padding, because the overlay height rule
		// differs between landscape and portrait.
		super.onConfigurationChanged(newConfig);
		setllAdmobOrientation();

		setAdsPadding();
	}

	private void setllAdmobOrientation() {
		if(llAdmob!=null)
		{
				try{
					// Landscape puts the ad beside the arrows and portrait stacks them, which
					// matches the padding rules in setAdsPadding.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						llAdmob.setOrientation(LinearLayout.HORIZONTAL);
					} else {
						llAdmob.setOrientation(LinearLayout.VERTICAL);
					}
				}
				catch(NullPointerException e){
					llAdmob.setOrientation(LinearLayout.VERTICAL);
				}
		}
	}

	private void saveItem(){
		Toast	toast = Toast.makeText(this, getString(R.string.toast_favoriteActivating),		Toast.LENGTH_SHORT);
		toast.show();

		// In-app mode already has the full item loaded, so SaveItemOffline copies it; browser mode
		// never loaded the details, so SaveItem fetches them first.
		if(!openInBrower){
			saveItemOffline();
		}else{
			SaveItem init_save = new SaveItem();
			init_save.execute();
		}
	}

	private void saveItemOffline(){
		SaveItemOffline init_save = new SaveItemOffline();
		init_save.execute();
	}

	private void changeSaveDeleteButton() {
		int paddingSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, this.getResources().getDisplayMetrics());

		// The old view is removed and a new one is added at the end of the row, the save/delete
		// button's place; its icon and id come from a new database lookup, and it slides in.
		ButtonRowFirst.removeView(biSaveOrDeleteItem);
		biSaveOrDeleteItem = new ImageView(this);
		if(sqlInOut.getItem(getSQLIDFromID(), 0) == null){
			biSaveOrDeleteItem.setBackgroundResource(R.color.background_light);
			biSaveOrDeleteItem.setImageBitmap(getRightSizeBitMap(DEAFULTBUTTONSIZE, BitmapFactory.decodeResource(getResources(), R.drawable.blocket_saveitem)));
			biSaveOrDeleteItem.setScaleType(ImageView.ScaleType.FIT_XY);
			biSaveOrDeleteItem.setId(SAVE);
		}else{
			biSaveOrDeleteItem.setBackgroundResource(R.color.background_light);
			biSaveOrDeleteItem.setImageBitmap(getRightSizeBitMap(DEAFULTBUTTONSIZE, BitmapFactory.decodeResource(getResources(), R.drawable.blocket_deleteitem)));
			biSaveOrDeleteItem.setScaleType(ImageView.ScaleType.FIT_XY);
			biSaveOrDeleteItem.setId(DELETE);
		}	

		biSaveOrDeleteItem.setPadding(paddingSize, 0, paddingSize, paddingSize);
		biSaveOrDeleteItem.setOnClickListener(this);
		biSaveOrDeleteItem.setOnTouchListener(this);
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		ani.reset();
		biSaveOrDeleteItem.startAnimation(ani);
		ButtonRowFirst.addView(biSaveOrDeleteItem);
	}

	private void showToastSave(int i, boolean isSaved){
		Toast toast;
		// Status 1 shows saved or already saved, and a real save also moves resultPosSaved
		// forward; statuses 2 and 3 show the save problem toast; any other value shows nothing.
		switch (i) {
		case 1:
			if (isSaved) {
				toast = Toast.makeText(this, getString(R.string.toast_favoriteSaved),		Toast.LENGTH_LONG);
				toast.show();
				resultPosSaved++;
				changeSaveDeleteButton();
			} else {
				toast = Toast.makeText(this, getString(R.string.toast_favoriteAlreadySaved),		Toast.LENGTH_LONG);
				toast.show();
			}
			break;
		case 2:
			toast = Toast.makeText(this, getString(R.string.toast_favoriteProblemSave),		Toast.LENGTH_LONG);
			toast.show();
			break;
		case 3:
			toast = Toast.makeText(this, getString(R.string.toast_favoriteProblemSave),		Toast.LENGTH_LONG);
			toast.show();
			break;
		}
	}


	private void noNetworkAccess() {
		Toast	toast = Toast.makeText(this, getString(R.string.toast_noInternet),		Toast.LENGTH_LONG);
		toast.show();
	}

	private void newTry(){
		// Reruns Loading with the current item and positions unchanged.
		Loading initTask = new Loading();
		initTask.execute();
	}

	private void networkProblem() {
		// The first failure retries without asking; later failures ask the user to retry, give up,
		// or open the page in the browser. A BadTokenException means the window is gone, so the
		// screen just closes.
		if (ERRORTRIES < 1) {
			ERRORTRIES++;
			newTry();
		} else {
			try {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							newTry();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							networkProblemFinish();
							break;
						case DialogInterface.BUTTON_NEUTRAL:
							// initGUI makes sure the WebView exists before openInBrowser uses it.
							initGUI();
							openInBrowser();
							break;
						}
					}
				};

				String message = getString(R.string.toast_error);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);


				builder.setMessage(message)
				.setPositiveButton(getString(R.string.message_yes), dialogClickListener)
				.setNegativeButton(getString(R.string.message_no), dialogClickListener)
				.setNeutralButton(getString(R.string.message_openInBrowser), dialogClickListener)
				.show();
			} catch (WindowManager.BadTokenException e) {
				networkProblemFinish();
			}
		}
	}

	private void networkProblemFinish() {
		if(Variables.ShowItem_hideLeftRightButtons){
			finish();
			finish();
		}else{
			// Clearing item makes the next resume reload; without a host tab view the tab switch
			// throws a NullPointerException, which is ignored.
			item = null;
			TabedView self = TabedView.self;
			try {
				self.goTo(1);
			}		
			catch (NullPointerException e) {

			}
			finish();
		}
	}

	private void openInApp() {
		// Moves llAdmob from the web layout back to the top of al; an IllegalStateException from a
		// view that still has a parent is ignored.
		if (openInBrower) {
			openInBrower = false;
			llWeb.removeView(llAdmob);
			try{
				al.addView(llAdmob, 0);
			}catch (IllegalStateException e){}
			llAdmob.bringToFront();

			setContentView(al);				

		}		
		
		// Slides the content in from the side that matches the direction of navigation.
		if(goRight){
			Animation ani = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
			ani.reset();
			sv.startAnimation(ani);
		}else{
			Animation ani = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
			ani.reset();
			sv.startAnimation(ani);
		}



	}

	private void openInBrowser() {

		// Loads the listing address with JavaScript on; only the first switch into browser mode
		// moves llAdmob to the top of llWeb and changes the content view.
		final WebSettings webSettings = wv.getSettings();		
		webSettings.setJavaScriptEnabled(true);
		wv.loadUrl(getHttpAddressFromID());		

		if (!openInBrower) {
			openInBrower = true;
			al.removeView(llAdmob);
			try{
				llWeb.addView(llAdmob, 0);
			}catch (IllegalStateException e){}

			setContentView(llWeb);



		}




	}

	private void isErasedMessage() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(getString(R.string.message_adNoLongerExists));
		alertbox.setNeutralButton(getString(R.string.message_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Shown when Loading reports status 2; OK deletes the saved copy by the address
				// hash and leaves the screen.
				sqlInOut.deleteItem(getSQLIDFromID(), 0);
				onBackPressed();
				finish();
			}
		});
		alertbox.show();
	}

	@Override
	public String keywords() {
		Log.d(TAG, "KEYWORDS: " + Variables.adKeywords);
		// The ad view asks for targeting keywords, which come from the shared Variables.
		return Variables.adKeywords;
	}

	@Override
	public void onAdClick(MobclixAdView adView) {
	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView adView, String string) {
	}

	@Override
	public void onFailedLoad(MobclixAdView adView, int errorCode) {
		Log.v(TAG, "The ad request failed with error code: " + errorCode);
		// Hides the ad and recomputes the padding without the ad's height.
		adView.setVisibility(GONE);
		ADISLOADED = false;
		setAdsPadding();
	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode) {
		Log.v(TAG, "The ad request returned open allocation code: " + openAllocationCode);
		adView.setVisibility(GONE);
		// Hides the ad and returns false.
		return false;
	}

	@Override
	public void onSuccessfulLoad(MobclixAdView adView) {
		Log.v(TAG, "The ad request was successful!");
		// Shows the ad, marks it loaded and recomputes the padding to include its height.
		adView.setVisibility(VISIBLE);
		ADISLOADED = true;
		setAdsPadding();
	}

	@Override
	public String query() {
		return null;
	}

	/**
	 * Loads the current item: doInBackground runs on a worker thread, while onPreExecute and
	 * onPostExecute run on the UI thread. loadStatus stays 1 unless GenerateItem reports
	 * otherwise; onPostExecute treats 2 as an erased listing and 3 as a failure.
	 */
	protected class Loading extends AsyncTask<Context, Integer, String> {
		ProgressDialog progressDialog;
		int loadStatus = 1;
		private boolean loadSuccess = true;
		GenerateItem gi = null;
		private String itemPhoneAddress;
		private String itemInfo;
		private String itemDesc;
		private String itemName;
		
		@Override
		protected String doInBackground(Context... params) {
			// Fetches only when online, in live mode and not in browser mode; otherwise gi stays
			// null, and onPostExecute uses that to spot being offline in live in-app mode.
			if (isOnline() && LOADHTTP && !Prefs.getGoToUrl(getApplicationContext())) {
				gi = new GenerateItem(getHttpAddressFromID());
				loadSuccess = gi.getLoadSuccess();
				loadStatus = gi.getStatus();
			} 

			if (loadStatus == 1) {
				if (LOADHTTP && loadSuccess) {
					if(gi != null){
	
						// Clears the previous item's images before the new ones are generated.
						itemPictureBase64 = null;
						itemPicturesBitMap = null;
	
						gi.generateAll();
	
						Log.d("LOADING FROM HTTP", "HTTP");
	
						itemPhoneAddress = gi.getPhoneImg();
						itemInfo = gi.getItemInfo();
						itemDesc = gi.getItemDesc();
						itemName = gi.getItemName();
	
						itemPictureBase64 = gi.getIMGs();
						itemPictureAdresses = gi.getIMGsHttpAdresses();
	
						// Keeps columns 0 to 6 from the result row, replaces phone, info,
						// description and name with the fetched values, leaves column 10 empty,
						// and adds the info parameters and the joined image addresses as columns
						// 12 and 13. The joined base64 images go to shared preferences instead of
						// column 10.
						String tmp[] = {
								item[0],
								item[1],
								item[2],
								item[3],
								item[4],
								item[5],
								item[6],
								itemPhoneAddress, 
										itemInfo,
										itemDesc,
										"", // BIGPICS, ska inte laddas an
										itemName,
										httpAddressInfo,
										BigImgsHttpToString()
						};
						
						saveTempImages(BigImgsToString());

						item = tmp;
						// Publishing the rebuilt item keeps onResumeRestart from reloading the
						// same listing on the next resume.
						Variables.ShowItem_item = item;
	
						loadSuccess = gi.getLoadSuccess();
					}
				} else if (LOADHTTP && Prefs.getGoToUrl(getApplicationContext())) {
					// Browser mode loads nothing here; buildGUI just opens the page.
					loadSuccess = true;
				} else if (!LOADHTTP) {
					Log.d("LOADING FROM SQL", "SQL");
					try {
						// Reads the saved row at resultPosSaved and then the full row by its
						// address hash. When online, a GenerateItem is made only to read its load
						// result and status. A position past the end, for example after a delete,
						// throws IndexOutOfBoundsException and counts as a failed load.
						item = sqlInOut.getSavedItems(0).get(
								resultPosSaved);
						item = sqlInOut.getItem(
								SQLInputOutput.getItemHash(item[0]),
								0);

						Variables.ShowItem_item = item;

						httpAddressInfo = item[12];

						itemPictureBase64 = getBigImgs();
						itemPictureAdresses = getBigImgsHttp();

						if (isOnline()) {
							gi = new GenerateItem(getHttpAddressFromID());
							loadSuccess = gi.getLoadSuccess();
							loadStatus = gi.getStatus();
						}

					} catch (IndexOutOfBoundsException e) {
						loadSuccess = false;
					}

				}
			}

			return "DONE";
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the loading layout until the real views exist.
			if ((al == null) || (llWeb == null)) {
				setContentView(R.layout.loading);
			}

			if(sv != null){
				if(goRight){
					Animation ani = AnimationUtils.loadAnimation(
							ShowItem.this.getApplicationContext(), R.anim.slide_left_out);
					ani.reset();
					sv.startAnimation(ani);
					sv.setVisibility(GONE);
				}else{
					Animation ani = AnimationUtils.loadAnimation(
							ShowItem.this.getApplicationContext(), R.anim.slide_right_out);
					ani.reset();
					sv.startAnimation(ani);
					sv.setVisibility(GONE);
				}
			}
			// A BadTokenException from show means the window is already gone, so the dialog is
			// simply skipped.
			progressDialog = new ProgressDialog(ShowItem.this);
			progressDialog.setMessage(loadingString);
			try {
				progressDialog.show();
			} catch (WindowManager.BadTokenException e) {

			}
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			// Live in-app mode with no GenerateItem means offline: retry and tell the user. Status 2
			// means an erased listing. In-app mode builds the views only when the images decode;
			// browser mode builds them directly.
			if (loadSuccess && loadStatus !=3 ) {
				if (LOADHTTP && gi == null && !Prefs.getGoToUrl(getApplicationContext())) {
					networkProblem();
					noNetworkAccess();	
				} else if (loadStatus == 2) {
					isErasedMessage();
				} else if(Prefs.getGoToUrl(getApplicationContext()) == false) {
					if (loadImgs()){
						buildGUI();
					}
				} else{
					buildGUI();
				}
			} else {
				networkProblem();
			}
		}
	}


	/**
	 * Adds rows to the shared result list. The first task, with loadGi set, fetches a
	 * GenerateResult for httpAddress; each task then takes one row from the shared gr and appends
	 * it. onPostExecute starts the next task until no row is returned. The navigation step happens
	 * once: on the first new row in check mode, or on the first task's row otherwise, since later
	 * tasks have no httpAddress.
	 */
	public class LoadingScroll extends AsyncTask<Context, Integer, String> {
		private int loadStatus = 1;
		private boolean loadGi;
		private String httpAddress = null;
		private boolean checkForMissedItems;
		String[] inputArray = { "NOT NULL" };
		private boolean itemAlreadyExists;
		private boolean loadingFirstItem;

		@Override
		protected String doInBackground(Context... params) {
			// tmpResult is the same list object as result, so appended rows are seen by navigation
			// at once.
			ArrayList<String[]> tmpResult = result;

			try {

				if (loadGi && LOADHTTP) {
					gr = new GenerateResult(httpAddress);
					loadStatus = gr.getStatus();
					if(loadStatus == 1){
						try{
						// Updates ShowResult.nextPrevoius only when the part before "&o=" matches
						// the new page's string, keeping the results screen's paging in step; a
						// null on either side is ignored.
						if (ShowResult.nextPrevoius.split("&o=")[0].equals(gr.getNextPrevousString().split("&o=")[0])) {
							if(gr.getNextPrevousString() != null){
								ShowResult.nextPrevoius = gr.getNextPrevousString();
							}
						}
						}catch(NullPointerException e){}
					}
				}

				// Chained tasks skip the fetch, so loadStatus stays 1 and they keep reading rows
				// from the gr fetched first.
				if (loadStatus != 3) {
					Log.d("LOADING", "B\u00f6rjar");
					inputArray = gr.getResultString();
					
					if(inputArray != null){
						if (checkForMissedItems) {
							// checka mot alla tidigare items
							for (String[] s : tmpResult) {
								// In check mode a row whose address in column 0 is already in the
								// list is skipped; the flag belongs to each task, so every row is
								// checked on its own.
								if (inputArray[0].equals(s[0])) {
									itemAlreadyExists = true;
									break;
								}
							}
							if (!itemAlreadyExists) {
								tmpResult.add(inputArray);
							}
						} else {
							tmpResult.add(inputArray);
						}
	
						result = tmpResult;
					}
				}

			} catch (IOException e) {
				inputArray = null;
			}

			return "DONE";
		}

		protected void setLoadGi(boolean inputA) {
			loadGi = inputA;
		}

		protected void setHttpAddress(String inputS) {
			httpAddress = inputS;
		}

		protected void setcheckForMissedItems(boolean inputABoolean) {
			checkForMissedItems = inputABoolean;
		}

		/**
		 * Carries forward whether the navigation step has already happened, so a later new row
		 * does not step again.
		 */
		protected void setloadingFirstItem(boolean inputABoolean) {
			loadingFirstItem = inputABoolean;
		}

		protected void onPostExecute(String result) {
			Log.d(TAG,"En till loop");
			super.onPostExecute(result);

			// Status 3 reports no network and releases the navigation lock.
			if (loadStatus == 3) {
				Log.d(TAG,"loadStatus==3");
				noNetworkAccess();
				stopNewResult = false;
			} else if (inputArray != null && loadStatus == 1) {
				if (checkForMissedItems) {
					if (!itemAlreadyExists && !loadingFirstItem) {
						loadingFirstItem = true;
						loadNextPrevItem(true);
					}
				} else if(httpAddress!=null){
					loadNextPrevItem(true);
				}
				

				// Each task reads one row, so the chain keeps going until getResultString returns
				// null.
				LoadingScroll initNew = new LoadingScroll();
				initNew.setLoadGi(false);
				initNew.setcheckForMissedItems(checkForMissedItems);
				initNew.setloadingFirstItem(loadingFirstItem);

				initNew.execute();
				
			}else {
				// In check mode, finding no new row at all tells the user there are no more items;
				// the navigation lock is released in every case.
				if(checkForMissedItems && !loadingFirstItem){
					noMoreItems();
				}
				stopNewResult = false;
			}
		}
	}

	/**
	 * Gallery adapter that reads the outer itemPicturesBitMap directly; positions are the array
	 * indexes.
	 */
	public class ImageAdapter extends BaseAdapter {

		int						mGalleryItemBackground;
		private Context				mContext;
		DisplayMetrics				dm;

		public ImageAdapter(Context context) {
			mContext = context;
			// Takes the gallery item background from the theme's styleable attributes; the
			// TypedArray must be recycled after use.
			TypedArray attr = obtainStyledAttributes(R.styleable.HelloGallery);
			mGalleryItemBackground = attr.getResourceId(
					R.styleable.HelloGallery_android_galleryItemBackground, 0);
			attr.recycle();
		}

		public void setDisplayMetrics(DisplayMetrics inputDM) {
			dm = inputDM;
		}

		public int getCount() {
			int count = 0;
			try {
				count = itemPicturesBitMap.length;
			} catch (NullPointerException e) {
				networkProblem();
			}
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is made on every call, with no view reuse; its width comes from
			// getMaxWidth and its height is three quarters of that.
			ImageView i = null;
			try {
				i = new ImageView(mContext);

				i.setImageBitmap(itemPicturesBitMap[position]);
				int width = getMaxWidth();
				int height = (int) (width * 0.75);
				i.setLayoutParams(new Gallery.LayoutParams(width, height));
				i.setScaleType(ImageView.ScaleType.FIT_CENTER);
				
				i.setBackgroundResource(mGalleryItemBackground);

			} catch (NullPointerException e) {
				networkProblem();
				i = null;
			}
			return i;
		}

		private int getMaxWidth() {
			// The cap is 65% of the shorter screen side. If any image is landscape, width is the
			// smaller of twice the widest image and the cap. If all are portrait, the height cap
			// is 0.75 of the cap and width is the smaller of twice the tallest image and that
			// height cap, divided by 0.75. On a 480 px screen the cap is 312: a 200 px wide
			// landscape image gives 312; all-portrait images with a tallest of 100 give 200/0.75,
			// truncated to 266. An empty array takes the landscape branch and gives 0.
			int width = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.65);

			int maxWidth = 0;
			int maxHeight = 0;
			boolean landscapePic = false;
			boolean portraitPic = false;

			try {
				for (int i = 0; i < itemPicturesBitMap.length; i++) {
					int currWidth = itemPicturesBitMap[i].getWidth();
					int currHeight = itemPicturesBitMap[i].getHeight();

					if (itemPicturesBitMap[i].getWidth() > itemPicturesBitMap[i]
							.getHeight()) {
						landscapePic = true;
					} else {
						portraitPic = true;
					}

					maxWidth = Math.max(maxWidth, currWidth);
					maxHeight = Math.max(maxHeight, currHeight);

				}

			} catch (NullPointerException e) {
				networkProblem();
			}

			int altWidth;
			if (!portraitPic || landscapePic) {
				altWidth = Math.min(maxWidth * 2, width);
			} else {
				int height = (int) (width * 0.75);
				altWidth = (int) ((Math.min(maxHeight * 2, height)) / 0.75);
			}

			return altWidth;

		}
	}
	/**
	 * Fetches the whole listing again for browser mode and saves a full 14-column row, but only
	 * when GenerateItem's status is 1; isSaved and the status then choose the toast.
	 */
	protected class SaveItem extends AsyncTask<Context, Integer, String> {
		protected int loadingInt = 1;
		ProgressDialog dialog;
		GenerateResult gr;
		boolean isSaved;
		int sampSize = 1;
		private int status;

		@Override
		protected String doInBackground(Context... params) {
			GenerateItem gi = new GenerateItem(getHttpAddressFromID());

			gi.generateAll();
			ArrayList<String> imgs = gi.getIMGs();
			String[] imgsAdresses = gi.getIMGsHttpAdresses();
			StringBuilder sb = new StringBuilder();
			StringBuilder sbAdresses = new StringBuilder();

			// The address array is read with the same index as the image list, so the two must
			// have the same length.
			for (int i = 0; i < imgs.size(); i++) {
				Log.d("64a", imgs.get(i));
				Log.d("64aL", imgs.get(i).length()+ "");
				sb.append(imgs.get(i));
				sb.append("@@@@");
				sbAdresses.append(imgsAdresses[i]);
				sbAdresses.append("@@@@");

			}

			String inputImgs = sb.toString();
			String inputImgsAdresses = sbAdresses.toString();

			// Cuts off the trailing separator; an empty string makes substring throw, and the
			// caught exception leaves "".
			try {
				inputImgs = inputImgs.substring(0, inputImgs.length()
						- "@@@@".length());

			} catch (StringIndexOutOfBoundsException e) {

			}
			try {
				inputImgsAdresses = inputImgsAdresses.substring(0,
						inputImgsAdresses.length() - "@@@@".length());

			} catch (StringIndexOutOfBoundsException e) {

			}

			Log.d("64aLb", inputImgs.length()+ "");

			Log.d(TAG,getIMGAddressFromID() + "");
			String littleImage = getIMGAddressFromID();
			// A thumbnail that is an http address is fetched and stored as compressed base64 at
			// quality 25; any other value is kept as it is.
			if (littleImage != null) {
				Pattern sec = Pattern.compile("http://");

				Matcher m = sec.matcher(littleImage);

				if (!m.find()) {
					littleImage = getIMGAddressFromID();
				} else {
					littleImage = Base64EncodeDecode
							.imageHttpToBase64Compress(littleImage, Blocket.RESULTPICTURECOMPRESS,
									false);
				}
			}

			status = gi.getStatus();
			if(status == 1){
				String itemTmp[] = { 
						getHttpAddressFromID(), 
						getTitleFromID(),
						littleImage, 
						getPriceFromID(), 
						getDateFromID(),
						getLocationFromID(), 
						getUrgentFromID(), 
						gi.getPhoneImg(),
						gi.getItemInfo(), 
						gi.getItemDesc(), 
						inputImgs, 
						gi.getItemName(), 
						httpAddressInfo, 
						inputImgsAdresses
				};

				isSaved = sqlInOut.saveItem(itemTmp, 0);
			}

			return "DONE";
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			showToastSave(status, isSaved);
		}
	}

	/**
	 * Saves the item already shown without fetching it again, and always reports status 1 to
	 * showToastSave.
	 */
	protected class SaveItemOffline extends AsyncTask<Context, Integer, String> {
		boolean			isSaved;

		@Override
		protected String doInBackground(Context... params) {
			String[] saveItem;

			String tmp[] = getItem();
			// Uses the same 14-column layout as SaveItem's row.
			saveItem = new String[14];
			saveItem[0] = tmp[0];
			saveItem[1] = tmp[1];
			
			// The thumbnail gets the same treatment as in SaveItem: an http address is converted
			// to base64, any other value is copied, and null leaves the column empty.
			if(tmp[2] != null){
				Pattern sec = Pattern.compile("http://");

				Matcher m = sec.matcher(tmp[2]);

				if (!m.find()) {
					saveItem[2] = tmp[2];
				} else {
					saveItem[2] = Base64EncodeDecode
							.imageHttpToBase64Compress(tmp[2], Blocket.RESULTPICTURECOMPRESS,
									false);
				}
			}
			
			saveItem[3] = tmp[3];
			saveItem[4] = tmp[4];
			saveItem[5] = tmp[5];
			saveItem[6] = tmp[6]; 
			saveItem[7] = tmp[7];
			saveItem[8] = tmp[8];
			saveItem[9] = tmp[9];
			// The joined base64 images come from preferences, because column 10 of the in-memory
			// item was left empty by Loading.
			saveItem[10] = Prefs.getTempImage(getApplicationContext());

			saveItem[11] = tmp[11];
			saveItem[12] = httpAddressInfo;
			saveItem[13] = tmp[13];

			isSaved = sqlInOut.saveItem(saveItem, 0);

			return null;
		} 

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			showToastSave(1, isSaved);
		}
	}
}
