/*
 * Shows a scrolling list of rows from one of three sources: a live search fetched item by item,
 * saved items, or monitored searches. newResult copies the mode flags for the current tab from
 * Variables and runs the Loading task, which builds the top button row and loads the first data.
 * buildGUI then appends rows from result, starting at resultPos. In search mode, LoadingScroll
 * tasks chain one item at a time, while scroll gestures and a one-second timer run OnScrollEvent,
 * which loads thumbnails near the visible row and fetches more items near the bottom. Each row's
 * index in the parallel lists is also the id of its views.
 */
package org.qualavik.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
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
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.qualavik.Alarm.NotificationOnOff;
import org.qualavik.Generate.GenerateItem;
import org.qualavik.Generate.GenerateResult;
import org.qualavik.Others.Base64EncodeDecode;
import org.qualavik.Others.FeatureAvailable;
import org.qualavik.Others.SQLHandler;
import org.qualavik.Others.SQLInputOutput;
import org.qualavik.Others.ShareItems;
import org.qualavik.Others.Variables;
import org.caldefen.R;

/**
 * One OnClickListener and OnTouchListener serve every row view and every top-row button. Both
 * dispatch on the view id: ids of 0 and up are row indexes, and negative ids are the button
 * constants below.
 */
public class ShowResult extends Activity implements View.OnClickListener, View.OnTouchListener{

	private static final String TAG = "ShowResult.java";

	public static final String LOADFROMSAVED = "LOADFROMSAVED";
	public static final String LOADFROMMONITOR = "LOADFROMMONITOR";
	public static final String LOADFROMHTTP = "LOADFROMHTTP";
	public static final String LOADFROMPREVIOUS = "LOADFROMPREVIOUS";
	public static final String HTTP = "HTTP";
	public static final String HTTPINFO = "HTTPINFO";
	/**
	 * Set while a page or item load is in flight, so OnScrollEvent does not start another. It is
	 * cleared when a load chain ends, on errors, or 3.5 seconds after a failed fetch through
	 * readyForNewResult. showToastNoMoreItems also sets it, so no further pages are requested
	 * until a later load clears it.
	 */
	volatile boolean stopNewResult = false;

	/**
	 * Taken from the GenerateResult in Loading when its first fetch returns no item.
	 */
	boolean isBlocketFucked = false;

	/**
	 * Mode flags copied from Variables in newResult. The code tests them in the order HTTP, saved,
	 * monitor, so at most one takes effect. When all are false, Loading builds only the
	 * no-parameters button rows.
	 */
	private boolean LOADHTTP;
	private boolean LOADSAVED;
	private boolean LOADMONITOR;

	/**
	 * Address of the page being read. noResult(1) clears it, scrolling swaps in the next-page
	 * address, and loadVariables compares its part before "&o=" with
	 * Variables.ShowResult_infoString to decide whether to reload.
	 */
	private String httpAddress;
	/**
	 * Search parameters for the live result. They are handed to the item view on tap and stored as
	 * field 12 when an item is saved.
	 */
	private String httpAddressInfo;

	/**
	 * 86 dp, converted to pixels where used. It serves as the minimum row height, the thumbnail
	 * height cap, the top-button size cap, and the row size OnScrollEvent divides the scroll
	 * offset by.
	 */
	private static final int SCALEVALUE = 86; 

	Context cont;

	/**
	 * Thumbnail for the next live-search row, decoded by a background task just before buildGUI
	 * reads it. Because only one is held at a time, rows in search mode are built one per task
	 * run.
	 */
	private Bitmap tempBitmap;

	/**
	 * al is the root set as content view, sv is the custom scroll view inside it, and ll is the
	 * vertical list holding the button row, the spacers and all rows.
	 */
	private LinearLayout al;
	private CustomScrollViewResult sv;
	private LinearLayout ll;

	/**
	 * Parallel lists indexed by row position: the row layout, the spacer above it, and whether the
	 * row was tapped. A row's index is also the id given to its views, so any removal must shift
	 * all three lists and result together and renumber the ids after it.
	 */
	private ArrayList<LinearLayout> layoutInner;
	private ArrayList<LinearLayout> layoutOuter;
	/**
	 * Once true, onTouch leaves the row's pressed background in place on finger up, so a tapped or
	 * saved row stays highlighted.
	 */
	private ArrayList<Boolean> isPressed;

	ImageView firstRowButton;
	ImageView firstRowButton2;
	ImageView firstRowButton3;
	private String loadingString;
	/**
	 * Same values as View.GONE and View.VISIBLE.
	 */
	private int GONE = View.GONE;
	private int VISIBLE = View.VISIBLE;
	/**
	 * Drawable for the monitoring-on state, picked in onCreate from the color-blind preference.
	 */
	private int MONITOR_TRUE_PIC;
	/**
	 * Kept as fields because the address and number dialogs untick them when input is rejected.
	 */
	private CheckBox chSMS;
	private CheckBox chEmail;

	protected ArrayList<String[]> result = null;
	/**
	 * Per-row thumbnail state in search mode: 1 loaded, 2 spinner shown and waiting for
	 * LoadingIMG, 3 image released. One entry is added for each row appended.
	 */
	protected ArrayList<Integer> resultShow;

	/**
	 * Number of rows already built, and so the index of the next row buildGUI will build. Entries
	 * from here to result.size() are still pending.
	 */
	protected int resultPos = 0;
	/**
	 * Row index that LoadingIMG last centred its window on. OnScrollEvent only starts a new image
	 * load when the estimated visible row differs from it.
	 */
	private int LASTPOS;

	//Ids of the buttons in the first row
	private static final int SHARE = -2;
	/**
	 * Negative so that onClick and onTouch, which take ids of 0 and up as row indexes, route these
	 * to the button branches.
	 */
	private static final int SAVE = -3; 
	private static final int DELETE = -4;
	private static final int MONITORTRUE = -5;
	private static final int MONITORFALSE = -6;
	private static final int GOSAVED = -8;
	private static final int GOMONITOR = -9;
	private static final int GOSEARCH = -10;
	private static final int SORT = -11;
	private static final int DONATEVERSIONADD = -7;
	/**
	 * True while a SetNewMonitor chain runs. setMonitorMonitor ignores new toggles, and showSaved
	 * refuses to switch, until the last task in the chain clears it.
	 */
	private boolean pauseMonitorButton = false;
	/**
	 * Newest item id the monitor knew before this search was loaded. buildGUI marks rows as new
	 * until it reaches the row with this id, then sets oldItemFound so no later row is marked.
	 */
	private String oldMonitorItemID = null;
	boolean oldItemFound = false;

	//Handler
	private Handler mHandler = new Handler();

	/**
	 * Database helper and the wrapper through which every read and write of saved items and
	 * monitors goes; both are created in onCreate.
	 */
	SQLHandler savedItemsHandler;
	SQLInputOutput sqlInOut;

	//Gui
	private ProgressBar pb;
	private ViewTreeObserver vto;

	/**
	 * Address of the next page, static so it outlives the instance. The load tasks write it and
	 * hasNext reads it.
	 */
	public static String nextPrevoius = null;

	/**
	 * Result reader for the current search. Loading and LoadingScroll replace it per page and read
	 * one item from it per task run, and getSQLMonitorID hashes its monitor address.
	 */
	GenerateResult gr;


	/**
	 * Only creates the database helpers and picks the monitor picture. The views are built lazily
	 * in onResumeRestart, which runs right after and calls initGUI while al is still null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cont = this;
		savedItemsHandler = new SQLHandler(getApplicationContext());
		sqlInOut = new SQLInputOutput(savedItemsHandler);
		loadingString = getString(R.string.toast_loading);

		if(Prefs.getColorBlind(this)){
			MONITOR_TRUE_PIC = R.drawable.blocket_monitortrue_contrast;
		}else{
			MONITOR_TRUE_PIC = R.drawable.blocket_monitortrue;
		}
	}

	private void noNetworkAccess() {
		Toast toast = Toast.makeText(this, getString(R.string.toast_noInternet), Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Builds the fixed frame al, then sv, then ll, with a horizontal progress bar under the scroll
	 * view. When the getMiuiComp preference is set, the bar is never created and pb stays null,
	 * which is why every use of pb checks for null.
	 */
	private void initGUI(){
		layoutInner = new ArrayList<LinearLayout>();
		layoutOuter = new ArrayList<LinearLayout>();
		isPressed = new ArrayList<Boolean>();


		resultPos = 0;

		al = new LinearLayout(this);
		sv = new CustomScrollViewResult(this);
		ll = new LinearLayout(this);
		if(!Prefs.getMiuiComp(this)){
			pb = new ProgressBar(this,null,android.R.attr.progressBarStyleHorizontal);
			pb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			pb.setVisibility(GONE);
		}


		ll.setOrientation(LinearLayout.VERTICAL);

		//Set layout for the whole thing
		al.setBackgroundResource(R.color.black);

		al.setOrientation(LinearLayout.VERTICAL);
		al.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		// Stretches ll to the viewport height even when there are too few rows to scroll.
		sv.setFillViewport(true);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		sv.addView(ll);
		al.addView(sv);
		if(!Prefs.getMiuiComp(this)){
			al.addView(pb);
		}
		// Weight 1 gives the scroll view all the height left after the progress bar.
		LinearLayout.LayoutParams pSv=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT,1f);
		sv.setLayoutParams(pSv);
		setContentView(al);
	}

	/**
	 * Appends one row per entry of result from resultPos on, or exactly one when onlyOne is set;
	 * the item-by-item tasks use onlyOne after preparing tempBitmap. A null result closes the
	 * activity, and an empty live-search result shows the no-hits toast, while empty saved or
	 * monitor lists just build nothing. Each row is a spacer followed by a horizontal layout. That
	 * layout holds the image box and a vertical box with the title line (title, new marker, menu
	 * icon) over the price and date line.
	 */
	private void buildGUI(boolean onlyOne){

		if(result==null){
			this.finish();
		}else if(result.size() != 0 || !LOADHTTP){

			final int LAYOUTZERO = 0; 


			while(resultPos<result.size()){


				//Outer
				final LinearLayout llOuter = getLlOuter();
				// Empty black layout whose 2 px bottom padding gives it its height; it serves as
				// the divider before each row.
				ll.addView(llOuter);


				//Inner
				final LinearLayout llInner = getLlInner();
				final ImageView ivImg = new ImageView(this);
				TextView tvTitle = new TextView(this);
				TextView tvPrice = new TextView(this);
				TextView tvDate = new TextView(this);

				//Set id to inner layout, used to identify which element was pressed
				llInner.setId(resultPos);
				// Inserting at resultPos works only while each list holds exactly resultPos
				// entries. That holds as long as rows are only appended here and removed through
				// removeItemFromGUI.
				layoutInner.add(resultPos,llInner);
				layoutOuter.add(resultPos,llOuter);
				isPressed.add(resultPos,false);

				//Animation
				Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_left_in_result);
				a.reset();
				llInner.startAnimation(a);

				//ImageView
				ivImg.setPadding(LAYOUTZERO, LAYOUTZERO, LAYOUTZERO, 8);
				ivImg.setClickable(true);
				// Every clickable view of the row carries the row index as its id, so the shared
				// onClick and onTouch handlers know which row was hit.
				ivImg.setId(llInner.getId());
				ivImg.setOnClickListener(this);
				ivImg.setOnTouchListener(this);
				registerForContextMenu(ivImg);

				//TextViews
				tvTitle.setPadding(5,LAYOUTZERO,LAYOUTZERO,7);
				tvTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
				tvTitle.setTextAppearance(this, R.style.boldText);
				tvTitle.setClickable(true);
				tvTitle.setId(llInner.getId());
				tvTitle.setOnClickListener(this);
				tvTitle.setOnTouchListener(this);
				registerForContextMenu(tvTitle);

				tvPrice.setPadding(5,LAYOUTZERO,LAYOUTZERO,7);
				tvPrice.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,1) );
				tvPrice.setGravity(Gravity.LEFT);
				tvPrice.setTextAppearance(this, R.style.blueText);
				tvPrice.setClickable(true);
				tvPrice.setId(llInner.getId());
				tvPrice.setOnClickListener(this);
				tvPrice.setOnTouchListener(this);
				registerForContextMenu(tvPrice);

				tvDate.setPadding(5,LAYOUTZERO,3,7);
				tvDate.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT) );
				tvDate.setGravity(Gravity.RIGHT);
				tvDate.setTextAppearance(this, R.style.blueText);
				tvDate.setClickable(true);
				tvDate.setId(llInner.getId());
				tvDate.setOnClickListener(this);
				tvDate.setOnTouchListener(this);
				registerForContextMenu(tvDate);



				//Containers
				LinearLayout boxItem = new LinearLayout(this); 
				boxItem.setOrientation(LinearLayout.VERTICAL);
				boxItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				//Click
				boxItem.setClickable(true);
				boxItem.setId(llInner.getId());
				boxItem.setOnClickListener(this);				
				boxItem.setOnTouchListener(this);


				LinearLayout boxTitle = new LinearLayout(this); 
				boxTitle.setOrientation(LinearLayout.HORIZONTAL);
				boxTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				///click
				boxTitle.setClickable(true);
				boxTitle.setId(llInner.getId());
				boxTitle.setOnClickListener(this);				
				boxTitle.setOnTouchListener(this);

				LinearLayout boxPriceDate = new LinearLayout(this);
				boxPriceDate.setOrientation(LinearLayout.HORIZONTAL);
				boxPriceDate.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				///click
				boxPriceDate.setClickable(true);
				boxPriceDate.setId(llInner.getId());
				boxPriceDate.setOnClickListener(this);		
				boxPriceDate.setOnTouchListener(this);

				//IMAGE
				float displayLimit = getDisplayLimitForImage();


				// Fixed-width box, a quarter or a fifth of the screen width, so titles line up
				// whether or not a thumbnail loaded.
				LinearLayout imageBox = new LinearLayout(this);
				imageBox.setOrientation(LinearLayout.HORIZONTAL);
				imageBox.setLayoutParams(new LinearLayout.LayoutParams((int)displayLimit, LinearLayout.LayoutParams.FILL_PARENT));

				imageBox.setBackgroundResource(R.layout.customshape_img);
				imageBox.setGravity(Gravity.CENTER);
				imageBox.setPadding(2,7,2,0);

				imageBox.setClickable(true);
				imageBox.setId(resultPos);
				imageBox.setOnClickListener(this);
				imageBox.setOnTouchListener(this);


				if(LOADHTTP||LOADSAVED){
					
					
					if(LOADHTTP){

						// New-item markers, pro only. Rows are marked until one whose address hash
						// equals the remembered id. With the id of C remembered and rows A, B, C,
						// D: A and B get markers, C sets oldItemFound, and D stays plain.
						if(oldMonitorItemID!=null&&Prefs.getProStatus(this) && !oldItemFound){
							String newID = Integer.toString(getSQLIDFromID(resultPos));
							Log.d(TAG, "oldMonitorItemID: "+oldMonitorItemID);

							Log.d(TAG, "newID: "+newID);
							if(!oldMonitorItemID.equals(newID)){
								ImageView ivNewItem = new ImageView(this);
								Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.blocket_newitem);
								Bitmap resizedbitmap = getRightSizeBitMapNewItem(bm);
								ivNewItem.setImageBitmap(resizedbitmap);
								boxTitle.addView(ivNewItem);

							}else{
								oldItemFound = true;
							}
						}
					}


					//IMAGE BITMAP
					Bitmap bm = null;


					// Search rows take the bitmap a background task prepared; saved rows decode
					// their stored base64 image here.
					if(LOADHTTP){	
						bm = tempBitmap;
					}else if(LOADSAVED){
						String imgString = getIMGAddressFromID(resultPos);
						bm = Base64EncodeDecode.base64toBitmap(imgString);
					}

					// Without a bitmap no image box is added, so the row's first child is the text
					// box. Code that later casts child 0 of child 0 to ImageView then gets a
					// ClassCastException, which those places catch.
					if(bm!=null){
						Bitmap resizedbitmap = getRightSizeBitMap(bm);
						ivImg.setImageBitmap(resizedbitmap);
						imageBox.addView(ivImg);
						llInner.addView(imageBox);
					}
					Log.d("TITLE", getTitleFromID(resultPos)+"");
					tvTitle.setText(getTitleFromID(resultPos));
					// An empty price shows only the location. Otherwise the row shows the price
					// with a euro sign, then the location on the next line.
					if(getPriceFromID(resultPos).equals("")){
						tvPrice.setText(getLocationFromID(resultPos));
					}else{
						tvPrice.setText(getPriceFromID(resultPos)+"€"+"\n"+getLocationFromID(resultPos));
					}
					tvDate.setText(getDateFromID(resultPos)+" "+"\n"+getUrgentFromID(resultPos)+" ");															

					// Rows whose urgent field is "URGE" get red date text.
					if(getUrgentFromID(resultPos).equals("URGE")){
						tvDate.setTextColor(Color.RED); 
					}

				}else if(LOADMONITOR){

					// Replaces the row-wide click handler for the image. Tapping it turns
					// monitoring off when it is on or paused, and on when it is off, one row at a
					// time.
					ivImg.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Log.d(TAG, v.getId()+"");
							if(sqlInOut.isMonitored(getSQLMonitorIDFromID(v.getId())).equals("true")){
								setMonitorMonitor(v.getId(),"false",1);
							}else if(sqlInOut.isMonitored(getSQLMonitorIDFromID(v.getId())).equals("false")){
								setMonitorMonitor(v.getId(),"true",1);
							}else if(sqlInOut.isMonitored(getSQLMonitorIDFromID(v.getId())).equals("pause")){
								setMonitorMonitor(v.getId(),"false",1);
							}
						}
					});


					Bitmap resizedBitmap = null;

					// The picture reflects the state before the first "#" in field 2; non-pro
					// users always see the off picture.
					resizedBitmap = setNewMonitorPicture(resultPos);


					if(resizedBitmap!=null){
						ivImg.setImageBitmap(resizedBitmap);
					}

					ivImg.setImageBitmap(resizedBitmap);
					ivImg.setImageBitmap(resizedBitmap);
					imageBox.addView(ivImg);
					llInner.addView(imageBox);

					// The title slot shows the display name built from field 4.
					tvTitle.setText(getMonitorItemString(getInfoParameters(resultPos),this));
					tvTitle.setTextAppearance(this, R.style.nonBoldText);

				}

				//Give the row a minimum height once it has been measured
				vto = llInner.getViewTreeObserver();
				// Runs once after measuring. The height becomes the larger of 86 dp in pixels and
				// the measured height, then the listener removes itself so it never re-lays the
				// row. Example: at density 2.0, 86 dp is 172 px, so a row measured at 150 px is
				// raised to 172.
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					public boolean onPreDraw() {
						float px=TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, SCALEVALUE,getResources().getDisplayMetrics());
						int height=(int)Math.max(px,llInner.getMeasuredHeight());
						llInner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
						ViewTreeObserver removeTreeObserver = llInner.getViewTreeObserver();
						removeTreeObserver.removeOnPreDrawListener(this);
						return true;
					}
				});		

				//Menu
				LinearLayout llMenu = new LinearLayout(this);
				// Menu icon built from plain views. Tapping it opens the row's context menu with
				// the row index as id.
				llMenu.setOrientation(LinearLayout.VERTICAL);
				llMenu.setGravity(Gravity.RIGHT);
				llMenu.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				llMenu.setPadding(3,5,5,0);
				llMenu.setId(resultPos);
				llMenu.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Log.d(TAG, v.getId()+"");
						registerForContextMenu(v);
						// registerForContextMenu also makes the view long-clickable; turning that
						// off leaves this tap as the only way in.
						v.setLongClickable(false);
						((Activity)cont).openContextMenu(v);
					}
				});
				llMenu.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {

						if(event.getAction() ==MotionEvent.ACTION_DOWN){	
							v.setBackgroundResource(R.layout.customshape_pressed);
						}else if(event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction()==MotionEvent.ACTION_UP){
							v.setBackgroundResource(0);
						}
						// Returns false so the click listener still receives the tap.
						return false;
					}
				});


				Resources r = getResources();
				// The first bar is 20 dp wide and the rest 16 dp, each 3 dp tall, separated by 1
				// px wide transparent spacers.
				int length1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
				int length2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics());

				int width1 =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, r.getDisplayMetrics());
				int width2 =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, r.getDisplayMetrics());

				View v1 = new View(this);
				v1.setLayoutParams(new LinearLayout.LayoutParams(length1,width1));
				v1.setBackgroundColor(Color.BLACK);

				View v1T = new View(this);
				v1T.setLayoutParams(new LinearLayout.LayoutParams(1,width2));
				v1T.setBackgroundColor(Color.TRANSPARENT);

				View v2 = new View(this);
				v2.setLayoutParams(new LinearLayout.LayoutParams(length2,width1));
				v2.setBackgroundColor(Color.BLACK);

				View v2T = new View(this);
				v2T.setLayoutParams(new LinearLayout.LayoutParams(1,width2));
				v2T.setBackgroundColor(Color.TRANSPARENT);

				View v3 = new View(this);
				v3.setLayoutParams(new LinearLayout.LayoutParams(length2,width1));
				v3.setBackgroundColor(Color.BLACK);

				View v3T = new View(this);
				v3T.setLayoutParams(new LinearLayout.LayoutParams(1,width2));
				v3T.setBackgroundColor(Color.TRANSPARENT);

				View v4 = new View(this);
				v4.setLayoutParams(new LinearLayout.LayoutParams(length2,width1));
				v4.setBackgroundColor(Color.BLACK);

				llMenu.addView(v1);
				llMenu.addView(v1T);
				llMenu.addView(v2);
				llMenu.addView(v2T);
				llMenu.addView(v3);
				llMenu.addView(v3T);
				llMenu.addView(v4);


				//Put layout together
				boxTitle.addView(tvTitle);
				boxTitle.addView(llMenu);

				boxPriceDate.addView(tvPrice);
				boxPriceDate.addView(tvDate);

				boxItem.addView(boxTitle);
				boxItem.addView(boxPriceDate);
				llInner.addView(boxItem);


				//Brings it all together
				ll.addView(llInner);			

				//Increase resultpos
				resultPos++;		
				// Used after a single item was prepared; the caller then chains the next task.
				if(onlyOne){
					break;
				}
			}
		}else{
			noResult(1);
		}
	}

	/**
	 * Scales a thumbnail uniformly: first to fit the image box width less 10 px, then so its
	 * height stays within 86 dp. The first factor divides 10 by the bitmap height before
	 * subtracting, so it is close to the display height. Example: display 480x800, bitmap 100x80,
	 * density 1.5. The first product far exceeds the 120 px limit, so scale = (120-10)/100 = 1.1.
	 * Height 80 x 1.1 = 88 is under 129 px, giving a 110x88 result.
	 */
	private Bitmap getRightSizeBitMap(Bitmap bm) {
		//Calculate screen size
		Display display = getWindowManager().getDefaultDisplay(); 
		float displayLimit = getDisplayLimitForImage();

		//IMAGE
		Bitmap resizedBitmap;
		if(bm!=null){
			float temp = 10 ;
			float scaleHeight = (float) ((display.getHeight()-temp/bm.getHeight())* 1.0);
			float height = (bm.getWidth() * scaleHeight);

			if(height>displayLimit){
				int boder;
				boder = 10;
				scaleHeight = ((displayLimit-boder)/bm.getWidth());
			}

			float px=TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, SCALEVALUE,getResources().getDisplayMetrics());

			float height2 = (bm.getHeight() * scaleHeight);

			if(height2>px){
				scaleHeight = px/bm.getHeight();
			}

			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleHeight, scaleHeight);

			resizedBitmap = Bitmap.createBitmap(bm, 0, 0, 
					bm.getWidth(),bm.getHeight(), matrix, true); 
		}else{
			resizedBitmap=null;
		}
		return resizedBitmap;
	}

	/**
	 * Scales a top-row button so its width is the shorter screen side divided by 5.5, but no more
	 * than 90% of 86 dp. Example: 480x800 at density 1.5 wants 87.3 px, under the 129 px cap, so a
	 * 64 px wide icon is scaled by about 1.36.
	 */
	private Bitmap getRightSizeBitMapFirsRowButtons(Bitmap bm) {
		//Calculate screen size
		Display display = getWindowManager().getDefaultDisplay(); 

		//IMAGE
		Bitmap resizedBitmap;
		if(bm!=null){
			float useHeight = Math.min(display.getWidth(), display.getHeight());
			float sizeWanted = (float) (useHeight/5.5);

			float scaleHeight = (float) ((sizeWanted/bm.getWidth())* 1.0);

			float px=TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, SCALEVALUE,getResources().getDisplayMetrics());


			// Cap example at density 1.0 with a 1080 px shorter side: 196 px wanted exceeds 86 px,
			// so the width becomes 77.4 px.
			if(sizeWanted>px){
				sizeWanted = (float) (px-px*0.1);
				scaleHeight = (float) ((sizeWanted/bm.getWidth())* 1.0);
			}

			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleHeight, scaleHeight);

			Log.d("SCALE", scaleHeight+".");

			resizedBitmap = Bitmap.createBitmap(bm, 0, 0, 
					bm.getWidth(),bm.getHeight(), matrix, true); 
		}else{
			resizedBitmap=null;
		}
		return resizedBitmap;
	}

	/**
	 * Scales the new-item marker to a width of 28 dp, whatever its source size.
	 */
	private Bitmap getRightSizeBitMapNewItem(Bitmap bm) {


		//IMAGE
		Bitmap resizedBitmap;
		if(bm!=null){

			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28,getResources().getDisplayMetrics());

			float wanted = bm.getWidth();
			float scaleHeight = (float) ((px/wanted)* 1.0);

			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleHeight, scaleHeight);

			Log.d("SCALE", scaleHeight+".");

			resizedBitmap = Bitmap.createBitmap(bm, 0, 0, 
					bm.getWidth(),bm.getHeight(), matrix, true); 
		}else{
			resizedBitmap=null;
		}
		return resizedBitmap;
	}

	//Return limit in width for the image container 
	private float getDisplayLimitForImage(){
		Display display = getWindowManager().getDefaultDisplay(); 

		int width = display.getWidth();  
		int height = display.getHeight();  

		float displayLimit; 
		// Integer division: 480 px wide in portrait gives 120, and 1280 px wide in landscape gives
		// 256.
		if(width<height){
			displayLimit = width/4;
		}else{
			displayLimit = width/5;
		}
		return displayLimit; 
	}

	/**
	 * Top row for saved items: go-to-monitors, share, and a sort button whose icon shows the
	 * current sort preference. All three reach the shared handlers through their negative ids.
	 */
	private void buildMenuLoadSaved(){

		firstRowLayout = getLlInner();
		firstRowButton = new ImageButton(this);
		firstRowButton2 = new ImageButton(this);
		firstRowButton3 = new ImageButton(this);


		ll.addView(firstRowLayout);

		//Center butotns
		firstRowLayout.setGravity(Gravity.CENTER);

		firstRowButton.setImageBitmap(getRightSizeBitMapFirsRowButtons(BitmapFactory.decodeResource(getResources(), R.drawable.blocket_share)));
		firstRowButton.setId(SHARE);
		firstRowButton.setBackgroundResource(0);

		firstRowButton2.setImageBitmap(getRightSizeBitMapFirsRowButtons(BitmapFactory.decodeResource(getResources(), R.drawable.blocket_showmonitor)));
		firstRowButton2.setId(GOMONITOR);
		firstRowButton2.setBackgroundResource(0);

		int pic;
		if(Prefs.getSortTypeSaved(this)==1){
			pic = R.drawable.blocket_sort_alpha;
		}else{
			pic = R.drawable.blocket_sort_time;
		}

		firstRowButton3.setImageBitmap(getRightSizeBitMapFirsRowButtons(BitmapFactory.decodeResource(getResources(), pic)));
		firstRowButton3.setId(SORT);
		firstRowButton3.setBackgroundResource(0);

		firstRowButton.setOnClickListener(this);
		firstRowButton.setOnTouchListener(this);
		firstRowButton2.setOnClickListener(this);
		firstRowButton2.setOnTouchListener(this);
		firstRowButton3.setOnClickListener(this);
		firstRowButton3.setOnTouchListener(this);			
			

		Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_north_in);
		a.reset();
		firstRowButton.startAnimation(a);

		Animation a2 = AnimationUtils.loadAnimation(this, R.anim.slide_north_in);
		a2.reset();
		firstRowButton2.startAnimation(a2);
		
		Animation a3 = AnimationUtils.loadAnimation(this, R.anim.slide_north_in);
		a3.reset();
		firstRowButton3.startAnimation(a3);

		firstRowLayout.addView(firstRowButton2);
		firstRowLayout.addView(firstRowButton); 		
		firstRowLayout.addView(firstRowButton3);


	}

	/**
	 * Top row for a live search, holding a single toggle: add-monitor when no monitor exists for
	 * the hashed address, remove otherwise. With buildNew false only the old button is swapped,
	 * which is how saving or deleting the monitor refreshes it.
	 */
	private void buildMenuLoadHttp(boolean buildNew){

		if(buildNew){
			firstRowLayout = getLlInner();

			//Center buttons
			firstRowLayout.setGravity(Gravity.CENTER);

			ll.addView(firstRowLayout);
		}else{
			firstRowLayout.removeView(firstRowButton);
		}

		firstRowButton = new ImageButton(this);
		if(sqlInOut.getMonitor(SQLInputOutput.getMonitorHash(httpAddress), 0)==null){
			firstRowButton.setImageBitmap(getRightSizeBitMapFirsRowButtons(BitmapFactory.decodeResource(getResources(), R.drawable.blocket_monitoradd)));
			firstRowButton.setId(SAVE);
		}else{
			firstRowButton.setImageBitmap(getRightSizeBitMapFirsRowButtons(BitmapFactory.decodeResource(getResources(), R.drawable.blocket_monitorremove)));
			firstRowButton.setId(DELETE);
		}

		firstRowButton.setBackgroundResource(0);
		firstRowButton.setOnClickListener(this);
		firstRowButton.setOnTouchListener(this);

		Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_north_in);
		a.reset();
		firstRowButton.startAnimation(a);

		firstRowLayout.addView(firstRowButton); 

	}

	/**
	 * Top row for monitors: go-to-saved, the all-on or all-off toggle, and sort. When rebuilding,
	 * the toggle is computed from the in-memory result instead of the database, and only the
	 * toggle is replaced.
	 */
	private void buildMenuLoadMonitor(boolean buildNew){

		ArrayList<String[]> monitoredItems;
		if(buildNew){
			monitoredItems = sqlInOut.getMonitoredItems(0);

			firstRowLayout = getLlInner();

			//Center buttons
			firstRowLayout.setGravity(Gravity.CENTER);

			ll.addView(firstRowLayout);

			firstRowButton2 = new ImageButton(this);

			firstRowButton3 = new ImageButton(this);

			firstRowButton2.setImageBitmap(getRightSizeBitMapFirsRowButtons(BitmapFactory.decodeResource(getResources(), R.drawable.blocket_showsavedtext)));
			firstRowButton2.setId(GOSAVED);
			firstRowButton2.setBackgroundResource(0);
			firstRowButton2.setOnTouchListener(this);
			firstRowButton2.setOnClickListener(this);
			
			int pic;
			if(Prefs.getSortTypeMonitor(this)==1){
				pic = R.drawable.blocket_sort_alpha;
			}else{
				pic = R.drawable.blocket_sort_time;
			}
			firstRowButton3.setImageBitmap(getRightSizeBitMapFirsRowButtons(BitmapFactory.decodeResource(getResources(), pic)));
			firstRowButton3.setId(SORT);
			firstRowButton3.setBackgroundResource(0);
			firstRowButton3.setOnClickListener(this);
			firstRowButton3.setOnTouchListener(this);			
			
			Animation a2 = AnimationUtils.loadAnimation(this, R.anim.slide_north_in);
			a2.reset();
			firstRowButton2.startAnimation(a2);
			
			Animation a3 = AnimationUtils.loadAnimation(this, R.anim.slide_north_in);
			a3.reset();
			firstRowButton3.startAnimation(a3);
		
		}else{
			monitoredItems = result;
			firstRowLayout.removeView(firstRowButton);
		}


		firstRowButton = new ImageButton(this);
		
		// At least 1, so an empty list does not divide by zero.
		int total = Math.max(monitoredItems.size(),1);
		int monitorsOn = 0;
		for(int i=0;i<monitoredItems.size();i++){
			if(monitoredItems.get(i)[2].split("#")[0].equals("true")){
				monitorsOn++;
			}
		}

		// Integer division makes the share 0 unless every item is on. So the button offers turning
		// all on when 1 of 3 is on, and turning all off only when 3 of 3 are.
		if(monitorsOn/total<=0.5){
			firstRowButton.setImageBitmap(getRightSizeBitMapFirsRowButtons(BitmapFactory.decodeResource(getResources(), MONITOR_TRUE_PIC)));
			firstRowButton.setId(MONITORTRUE);
			firstRowButton.setBackgroundResource(0);
		}else{
			firstRowButton.setImageBitmap(getRightSizeBitMapFirsRowButtons(BitmapFactory.decodeResource(getResources(), R.drawable.blocket_monitorfalse)));
			firstRowButton.setId(MONITORFALSE);
			firstRowButton.setBackgroundResource(0);
		}

		firstRowButton.setOnTouchListener(this);
		firstRowButton.setOnClickListener(this);

		Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_north_in);
		a.reset();
		firstRowButton.startAnimation(a);

		// On a rebuild, buttons 2 and 3 are still attached, so addView throws
		// IllegalStateException and they stay where they are. The toggle is inserted at index 1,
		// between them.
		try{
			firstRowLayout.addView(firstRowButton2
					);
		}catch(IllegalStateException e){}

		firstRowLayout.addView(firstRowButton,1); 
		
		try{
			firstRowLayout.addView(firstRowButton3);
		}catch(IllegalStateException e){}


	}

	/**
	 * Saved tab opened with no mode set: only the two navigation buttons.
	 */
	private void buildMenuNoParametresSavedMonitor() {

		firstRowLayout = getLlInner();
		firstRowLayout.setGravity(Gravity.CENTER);


		ll.addView(firstRowLayout);

		firstRowButton = new ImageButton(this);
		firstRowButton2 = new ImageButton(this);


		firstRowButton.setImageBitmap(getRightSizeBitMapFirsRowButtons(BitmapFactory.decodeResource(getResources(), R.drawable.blocket_showsavedtext)));
		firstRowButton.setId(GOSAVED);
		firstRowButton.setBackgroundResource(0);

		firstRowButton2.setImageBitmap(getRightSizeBitMapFirsRowButtons(BitmapFactory.decodeResource(getResources(), R.drawable.blocket_showmonitor)));
		firstRowButton2.setId(GOMONITOR);
		firstRowButton2.setBackgroundResource(0);

		firstRowButton.setOnClickListener(this);
		firstRowButton.setOnTouchListener(this);
		firstRowButton2.setOnClickListener(this);
		firstRowButton2.setOnTouchListener(this);

		Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_north_in);
		a.reset();
		firstRowButton.startAnimation(a);

		Animation a2 = AnimationUtils.loadAnimation(this, R.anim.slide_north_in);
		a2.reset();
		firstRowButton2.startAnimation(a2);


		firstRowLayout.addView(firstRowButton);
		firstRowLayout.addView(firstRowButton2); 


	}

	/**
	 * Search tab with no search yet: a single button that switches to the search tab.
	 */
	private void buildMenuNoParametresSearchResult() {

		firstRowLayout = getLlInner();

		//Center buttons
		firstRowLayout.setGravity(Gravity.CENTER);

		ll.addView(firstRowLayout);

		firstRowButton = new ImageButton(this);

		firstRowButton.setImageBitmap(getRightSizeBitMapFirsRowButtons(BitmapFactory.decodeResource(getResources(), R.drawable.blocket_soktext)));
		firstRowButton.setId(GOSEARCH);
		firstRowButton.setBackgroundResource(0);

		firstRowButton.setOnClickListener(this);
		firstRowButton.setOnTouchListener(this);

		Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_north_in);
		a.reset();
		firstRowButton.startAnimation(a);

		firstRowLayout.addView(firstRowButton);

	}

	/**
	 * 1 means no hits and also clears the address, 2 means no saved items, 3 means no monitors.
	 */
	private void noResult(int i){
		if(i==1){
			Toast toast = Toast.makeText(this, getString(R.string.toast_noHits), Toast.LENGTH_LONG);
			toast.show();
			httpAddress = "";
		}else if(i==2){
			Toast toast = Toast.makeText(this, getString(R.string.toast_noFavorites), Toast.LENGTH_LONG);
			toast.show();
		}else if(i==3){
			Toast toast = Toast.makeText(this, getString(R.string.toast_noAlarms), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Alert dialog with a single OK button. BadTokenException, thrown when the window can no
	 * longer show dialogs, is ignored.
	 */
	private void printInfoMessage(String str){
		try{
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setMessage(str);
			alertbox.setNeutralButton(getString(R.string.message_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			alertbox.show();
		}catch(WindowManager.BadTokenException e){
		}
	}


	/**
	 * Divider before each row: an empty black strip 2 px tall, from its bottom padding.
	 */
	private LinearLayout getLlOuter () {
		LinearLayout llOuter = new LinearLayout(this);


		//Outer
		llOuter.setBackgroundResource(R.color.black);
		llOuter.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		llOuter.setPadding(0,0,0,2);

		return llOuter;
	}


	LinearLayout firstRowLayout;

	/**
	 * Shared row frame used for item rows and for the top button row. It gets no id here, so the
	 * button row keeps View.NO_ID and its clicks match no branch of onClick.
	 */
	private LinearLayout getLlInner(){
		LinearLayout llInner = new LinearLayout(this);
		//Inner
		llInner.setBackgroundResource(R.layout.customshape_unpressed);

		float px=TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, SCALEVALUE,getResources().getDisplayMetrics());
		llInner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		llInner.setOrientation(LinearLayout.HORIZONTAL);
		llInner.setPadding(0, 0, 0, 0);

		//Click
		llInner.setClickable(true);
		llInner.setOnClickListener(this);

		return llInner;
	}

	//Display name of a monitored search
	public static String getMonitorItemString(String str, Context cont){

		// A custom name is stored as the customName marker followed by the text; the marker, used
		// as a regex, is stripped and the rest returned. Otherwise the info string is split on "@"
		// and fields 0 and 5 are joined: "a@b@c@d@e@f" becomes "a, " plus the type label, a space
		// and "f". Fewer than six fields throws ArrayIndexOutOfBoundsException.
		Pattern p = Pattern.compile(cont.getString(R.string.customName));
		Matcher m = p.matcher(str);

		//contains custom name
		if(m.find()){
			str = str.replaceAll(cont.getString(R.string.customName),	"");

		}else{
			str = (str.split("@")[0])+", "+cont.getString(R.string.showResult_type)+" "+str.split("@")[5];
		}
		return str;
	}		

	/**
	 * Returns null instead of throwing for an index past the end.
	 */
	private String getHttpAddressFromID(int i){
		String s = null;
		try{
			s = result.get(i)[0];
		}catch(IndexOutOfBoundsException e){}
		return s;
	}

	private String getTitleFromID(int i){
		return result.get(i)[1];
	}

	private String getIMGAddressFromID(int i){
		return result.get(i)[2];
	}

	private String getPriceFromID(int i){
		return result.get(i)[3];
	}

	/**
	 * For saved rows, the stored date text may say today or yesterday relative to when it was
	 * saved, so it is rewritten against the save time in field 14. Dates compare as "dd MMM"
	 * strings, ignoring the year. The rewritten text is written back into the row; once the words
	 * are gone, later calls return it unchanged.
	 */
	private String getDateFromID(int i) {
		String result_pos;

		if (LOADSAVED) {
			String parsed_date = getMilliSecToDate(result.get(i)[14]);
			String current_date = getMilliSecToDate(Long.toString(System.currentTimeMillis()));

			// Saved today: the stored words are still right.
			if (!parsed_date.equals(current_date)) {

				if (Pattern
					.compile(getString(R.string.showResult_today))
					.matcher(result.get(i)[4])
					.find()) {

					// 86400000 ms is one day, so this is yesterday's date. If the item was saved
					// yesterday, the today word becomes the yesterday word; if saved earlier, it
					// becomes the save date in "dd MMM" form.
					String yesterday = getMilliSecToDate(Long.toString(System.currentTimeMillis() - 86400000));

					if (parsed_date.equals(yesterday)) {
						result_pos = result.get(i)[4];
						result_pos = result_pos.replaceAll(getString(R.string.showResult_today),
								getString(R.string.showResult_yesterday));
						result.get(i)[4] = result_pos;
					} else {
						result_pos = result.get(i)[4];
						result_pos = result_pos.replaceAll(getString(R.string.showResult_today),
									parsed_date);
						result.get(i)[4] = result_pos;
					}

					return result.get(i)[4];

				} else if (Pattern
					.compile(getString(R.string.showResult_yesterday))
					.matcher(result.get(i)[4])
					.find()) {

					// A yesterday stamp is replaced by the date one day before the save time.
					String yesterday = getMilliSecToDate(Long.toString(
								Long.valueOf(result.get(i)[14])
								- 86400000));

					result_pos = result.get(i)[4];
					result_pos = result_pos.replaceAll(getString(R.string.showResult_yesterday),
							yesterday);
					result.get(i)[4] = result_pos;

					return result.get(i)[4];
				}
			}
		}

		return result.get(i)[4];
	}

	private String getLocationFromID(int i){
		return result.get(i)[5];
	}

	private String getUrgentFromID(int i){
		return result.get(i)[6];
	}

	private String[] getResultItem(int i){
		return result.get(i);
	}

	private int getSQLIDFromID(int i){
		return SQLInputOutput.getItemHash(getHttpAddressFromID(i));
	}

	private int getSQLMonitorIDFromID(int i){
		return SQLInputOutput.getMonitorHash(getHttpAddressFromID(i));
	}

	private int getSQLMonitorID(){
		return SQLInputOutput.getMonitorHash(gr.getMonitorAddress());
	}

	/**
	 * Search parameters for row i: the shared search info in live mode, field 12 for saved rows,
	 * field 4 for monitor rows, and null when no mode is set.
	 */
	private String getInfoParameters(int i){

		String s = null;
		if(LOADHTTP){
			s = httpAddressInfo;
		}else if(LOADSAVED){
			s = result.get(i)[12];
		}else if(LOADMONITOR){
			s = result.get(i)[4];
		}
		return s;
	}

	/**
	 * Encodes the mode as 1 live search, 2 saved, 3 monitor, 0 none.
	 */
	private int getLoadFromPrevious(){
		int a = 0;
		if(LOADHTTP){
			a = 1;
		}else if(LOADSAVED){
			a = 2;
		}else if(LOADMONITOR){
			a = 3;
		}
		return a;
	}

	/**
	 * True whenever a next-page address is known.
	 */
	private boolean hasNext(){
		boolean next = false;
		if(nextPrevoius!=null){
			if(nextPrevoius!=null){
				Log.d(TAG, "TRUE");
				next = true;
			}else{
				Log.d(TAG, "false");
				next = false;
			}
		}
		return next;
	}

	/**
	 * Row taps open the item or the search; negative ids are the top-row buttons. The tapped row
	 * is recorded in itemPressed so onResumeRestart can drop it if it was deleted meanwhile.
	 */
	public void onClick(View v) {

		int id = v.getId();
		if(id>=0){
			itemPressed = id;
			// Monitor rows open their search in the result tab, passing the monitor's address and
			// display info.
			if(!LOADHTTP&&!LOADSAVED){
				//monitor
				if(LOADMONITOR){
					//change background color

					layoutInner.get(id).setBackgroundResource(R.layout.customshape_pressed);
					isPressed.set(id, true);

					TabedView tabHost = TabedView.self;
					tabHost.goToResult(getHttpAddressFromID(id), getInfoParameters(id), true,false,false);
				}
			}else{
				// Live-search rows need a connection to open; saved rows open offline from stored
				// data.
				if(!isOnline()&&LOADHTTP){
					noNetworkAccess();
				}else{
					layoutInner.get(id).setBackgroundResource(R.layout.customshape_pressed);
					isPressed.set(id, true);

					if(LOADHTTP){
						// Stores the list so newResult can restore it when the result tab is shown
						// again.
						Variables.result_HTTP = result; 
					}

					TabedView tabHost = TabedView.self;
					tabHost.goToShowItem(getResultItem(id),getInfoParameters(id),LOADHTTP,id);
					Intent i = new Intent(this, ShowItem.class);
					startActivity(i);
				}
			}
		}else if(id==SHARE){
			sendMail();
		}else if(id==SAVE){
			// Saving a monitor is pro only; other users get no response here.
			if(Prefs.getProStatus(this)){
				doYouWannaRenameMessage();
			}

		}else if(id==DELETE){
			deleteMonitor();

		}else if(id==MONITORTRUE){
			if(Prefs.getProStatus(this)){
				allMonitorTrue();
			}else{
				doYouWannaHaveProMessage();
			}
		}else if(id==MONITORFALSE){
			allMonitorFalse();
		}else if(id==DONATEVERSIONADD){
			Uri uri = Uri.parse("market://details?id=org.example.pro"); 
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
		}else if(id==GOSAVED){
			if(showSaved()){
				onResumeRestart();
			}
		}else if(id==GOMONITOR){
			if(showMonitor()){
				onResumeRestart();
			}
		}else if(id==GOSEARCH){
			TabedView tabHost = TabedView.self;
			tabHost.goTo(0);
		}else if(id==SORT){
			sortPress();
		}

	}

	/**
	 * Flattens result row by row into one array, assuming every row is as long as row 0. With 3
	 * rows of 15 fields, field k of row i lands at i*15+k in a 45-slot array.
	 */
	private String[] convertArrayToString(int fromPos) {

		int sizeInternal = result.get(0).length;
		int sizeExternal = result.size();
		int sizeTotal = (sizeInternal*sizeExternal);
		String[] str = new String[sizeTotal]; 
		int s = 0;
		for(int i=0;i<sizeExternal;i++){
			for(int k=0;k<sizeInternal;k++){
				str[s] = result.get(i)[k];
				s++;
			}
		}
		return str;
	}

	/**
	 * True when the active network is connected or connecting; false when there is no active
	 * network.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	private int itemPressed;

	/**
	 * Row views (id 0 and up) light the whole row on press and restore the normal background on
	 * release unless isPressed is set. Buttons get a pressed shape that is cleared on release.
	 * Returning false lets the click be delivered.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		if(id>=0){
			if(event.getAction() ==MotionEvent.ACTION_DOWN){	
				layoutInner.get(id).setBackgroundResource(R.layout.customshape_pressed);
			}else if(event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction()==MotionEvent.ACTION_UP){
				if(isPressed.get(id)){
				}else{
					layoutInner.get(id).setBackgroundResource(R.layout.customshape_unpressed);
				}
			}
		}else{
			if(event.getAction() ==MotionEvent.ACTION_DOWN){	
				v.setBackgroundResource(R.layout.customshape_pressed);
			}else if(event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction()==MotionEvent.ACTION_UP){
				v.setBackgroundResource(0);
			}
		}
		return false;
	}

	/**
	 * Every item of a row's menu carries the row index as its item id, so onContextItemSelected
	 * tells them apart by title. Monitor rows offer delete and, for pro users, on/off choices by
	 * state plus edit. Paused rows with continuing notifications get only the off choice.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Alternativ");
		Log.d("Scroll pos", sv.getScrollY() + "y");
		if(LOADHTTP){
			menu.add(0, v.getId(), 0, getString(R.string.showResult_SaveItem));
		}else if(LOADSAVED){

			menu.add(0, v.getId(), 0, getString(R.string.showResult_DeleteItem));
		}else if(LOADMONITOR){

			menu.add(0, v.getId(), 0, getString(R.string.showResult_DeleteBevaka));

				if(Prefs.getProStatus(this)){
					if(sqlInOut.isMonitored(getSQLMonitorIDFromID(v.getId())).equals("true")){
						menu.add(0, v.getId(), 1,getString(R.string.showResult_NoBevaka));
					}else if(sqlInOut.isMonitored(getSQLMonitorIDFromID(v.getId())).equals("false")){
						menu.add(0, v.getId(), 1,getString(R.string.showResult_Bevaka));
					}else if(sqlInOut.isMonitored(getSQLMonitorIDFromID(v.getId())).equals("pause")&&!getNotificationCont(v.getId())){

						menu.add(0, v.getId(), 1,getString(R.string.showResult_NoBevaka));
						menu.add(0, v.getId(), 2,getString(R.string.showResult_ContBevaka));
					}else if(sqlInOut.isMonitored(getSQLMonitorIDFromID(v.getId())).equals("pause")&&getNotificationCont(v.getId())){
						menu.add(0, v.getId(), 1,getString(R.string.showResult_NoBevaka));
					}
					menu.add(0, v.getId(), 3, getString(R.string.showResult_Edit));
				}else{
					menu.add(0, v.getId(), 1,getString(R.string.showResult_ProBevaka));
				}
		}
	}

	private boolean getNotificationCont(int i){
		boolean equals;
		try{
			equals = result.get(i)[2].split("@")[1].equals("1");
		}catch(ArrayIndexOutOfBoundsException e){
			equals = Prefs.getNotificationCont(this);
		}
		return equals;
	}

	/**
	 * Dispatches by mode. In monitor mode it dispatches by title, since all items of one row share
	 * the id. It always reports the item as handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.d(TAG,"Menu Item: "+Integer.toString(item.getItemId()));
		if(LOADHTTP){
			saveItem(item.getItemId());
		}else if(LOADSAVED){
			deleteItem(item.getItemId());
		}else if(LOADMONITOR){

			if(getString(R.string.showResult_DeleteBevaka).equals(item.getTitle())){
				deleteMonitor(item.getItemId());
			}else if(getString(R.string.showResult_Bevaka).equals(item.getTitle())||
					getString(R.string.showResult_ContBevaka).equals(item.getTitle())){
				setMonitorMonitor(item.getItemId(),"true",1);
			}else if(getString(R.string.showResult_NoBevaka).equals(item.getTitle())){
				setMonitorMonitor(item.getItemId(),"false",1);
			}else if(getString(R.string.showResult_Edit).equals(item.getTitle())){
				editSearch(item.getItemId());
			}else if(getString(R.string.showResult_ProBevaka).equals(item.getTitle())){
				doYouWannaHaveProMessage();
			}
		}
		return true;
	}

	/**
	 * Opens the search form in edit mode for the monitor at this row index.
	 */
	private void editSearch(int id) {
		Intent i = new Intent(this, ShowSearch.class);
		i.putExtra(ShowSearch.EDITMODE , true);
		i.putExtra(ShowSearch.EDITITEM , id);
		startActivity(i);
	}

	/**
	 * Rebuilt each time the menu opens: removes every item any mode may have added, then inflates
	 * the menu for the current mode and sets item 1's sort icon from the preference.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.removeItem(R.id.settings_deleteALL_monitor);
		menu.removeItem(R.id.settings_showSaved);
		menu.removeItem(R.id.settings_Prefs);		
		menu.removeItem(R.id.settings_showSearch);
		menu.removeItem(R.id.settings_showMonitor);
		menu.removeItem(R.id.settings_Share);
		menu.removeItem(R.id.settings_Sort);
		menu.removeItem(R.id.settings_deleteALL_items);
		menu.removeItem(R.id.settings_saveMonitor);

		MenuInflater inflater = getMenuInflater();


		if(LOADHTTP){
			inflater.inflate(R.menu.showresult_item_result_pro, menu);
		}else if(LOADSAVED){
			inflater.inflate(R.menu.showresult_item_saved_pro, menu);
			if(Prefs.getSortTypeSaved(this)==1){
				menu.getItem(1).setIcon(R.drawable.blocket_sort_alpha_mini);
			}else{
				menu.getItem(1).setIcon(R.drawable.blocket_sort_time_mini);
			}

		}else if(LOADMONITOR){

			inflater.inflate(R.menu.showresult_monitor_pro, menu);

			if(Prefs.getSortTypeMonitor(this)==1){
				menu.getItem(1).setIcon(R.drawable.blocket_sort_alpha_mini);
			}else{
				menu.getItem(1).setIcon(R.drawable.blocket_sort_time_mini);
			}

		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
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
			this.onSearchRequested();
			break;
		case R.id.settings_saveMonitor:
			doYouWannaRenameMessage();
			break;
		case R.id.settings_Sort:
			sortPress();
			break;
		case R.id.settings_Share:
			sendMail();
			break;
		case R.id.settings_deleteALL_items:
			deleteAllMessagesPopup();
			break;
		case R.id.settings_deleteALL_monitor:
			deleteAllMessagesPopup();
			break;
		case R.id.settings_goBack:
			finish();
			break;
		}
		return false;
	}

	/**
	 * Flips the sort preference and reloads the list in the new order.
	 */
	private void sortPress() {
		changeSortType();
		newResult();
	}

	/**
	 * The sort type is stored signed, so multiplying by -1 toggles between 1 (alphabetical icon)
	 * and -1 (time icon).
	 */
	private void changeSortType() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		if(LOADSAVED){
			editor.putInt(Prefs.OPT_GETSORTTYPESAVED,  Prefs.getSortTypeSaved(this)*-1);
		}else if(LOADMONITOR){
			editor.putInt(Prefs.OPT_GETSORTTYPEMONITOR,  Prefs.getSortTypeMonitor(this)*-1);
		}
		editor.commit();
	}

	/**
	 * Switches to tab 3 if any monitors exist, otherwise shows a toast; returns whether it
	 * switched. Outside search mode, loadVariables runs so the list reloads if the mode changed.
	 */
	private boolean showMonitor() {
		if(sqlInOut.getMonitoredItemSize(0)>0){
			TabedView tabHost = TabedView.self;
			tabHost.goTo(3);
			if(!LOADHTTP){
				loadVariables();
			}
			return true;

		}else{
			noResult(3);
			return false;
		}
	}

	/**
	 * Same as showMonitor for tab 2 and saved items, but refused with a wait toast while a monitor
	 * chain runs.
	 */
	private boolean showSaved() {
		if(!pauseMonitorButton){
			if(sqlInOut.getSavedItemSize(0)>0){
				TabedView tabHost = TabedView.self;
				tabHost.goTo(2);
				if(!LOADHTTP){
					loadVariables();
				}

				return true;
			}else{
				noResult(2);
			}
		}else{
			Toast toast = Toast.makeText(this, getString(R.string.toast_waitGettingInformation), Toast.LENGTH_LONG);
			toast.show();
		}
		return false;
	}

	/**
	 * Saves a monitor for the current search as five fields: monitor address, first row address,
	 * the state string, the first row's hash (the newest item at save time) and the display info.
	 * If the typed name equals the default display name, the raw parameters are kept. Otherwise
	 * the customName marker plus the name is stored, which getMonitorItemString later strips.
	 */
	private void addMonitorSearch(String monitor,String s) {
		String monitorAddress = gr.getMonitorAddress();
		String[] monitorSearch=new String[5];
		monitorSearch[0]=monitorAddress;
		monitorSearch[1]=getHttpAddressFromID(0);
		monitorSearch[2]=monitor;
		monitorSearch[3]=Integer.toString(getSQLIDFromID(0));

		if(getMonitorItemString(getInfoParameters(0),this).equals(s)){
			monitorSearch[4]=getInfoParameters(0);
		}else{
			monitorSearch[4]=getString(R.string.customName)+s;
		}
		boolean isSaved = sqlInOut.saveMonitoredItem(monitorSearch,0);
		Log.d("monitor", monitorAddress);
		// Redraws the toggle, which now shows remove.
		buildMenuLoadHttp(false);

		if(isSaved){
			Toast toast = Toast.makeText(this, getString(R.string.toast_alarmSaved), Toast.LENGTH_LONG);
			toast.show();	
			NotificationOnOff ONOFF = new NotificationOnOff(getApplicationContext());
			ONOFF.yesMonitor();
		}else{
			Toast toast = Toast.makeText(this, getString(R.string.toast_alarmAlreadySaved), Toast.LENGTH_LONG);
			toast.show(); 
		}
	}

	/**
	 * Replaces the toggle using field 2 as a whole, without splitting at "#"; the icon is used
	 * unscaled.
	 */
	private void changeMonitorButton() {
		firstRowLayout.removeView(firstRowButton);

		firstRowButton = new ImageButton(this);

		int total = result.size();
		int monitorsOn = 0;
		for(int i=0;i<result.size();i++){
			Log.d(TAG, result.get(i)[2]);
			if(result.get(i)[2].equals("true")){
				monitorsOn++;
			}
		}


		if(monitorsOn/total<=0.5){
			firstRowButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), MONITOR_TRUE_PIC));
			firstRowButton.setId(MONITORTRUE);
		}else{
			firstRowButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blocket_monitorfalse));
			firstRowButton.setId(MONITORFALSE);
		}


		firstRowButton.setOnClickListener(this);


		firstRowLayout.addView(firstRowButton);

	}

	/**
	 * Deletes every saved item, then removes rows from the end. The loop starts at ll's child
	 * count, which exceeds the row count because ll also holds the spacers and the button row.
	 * Indices past the lists fail inside removeItemFromGUI and are caught, and removing from the
	 * end keeps lower indices valid.
	 */
	private void deleteAllItems(){
		sqlInOut.deleteAllItems(0);

		int to = ll.getChildCount();
		for(int i=(to-1);i>=0;i--){
			removeItemFromGUI(i);
		}
		Toast toast = Toast.makeText(this, getString(R.string.toast_allFavoritesDeleted), Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Same as deleteAllItems, for monitors.
	 */
	private void deleteAllMonitor(){
		sqlInOut.deleteAllMonitor(0);

		int to = ll.getChildCount();
		for(int i=(to-1);i>=0;i--){
			removeItemFromGUI(i);
		}
		Toast toast = Toast.makeText(this, getString(R.string.toast_allFavoritesDeleted), Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Rows already in the database only shake; new ones are fetched in full by SaveItem, off the
	 * UI thread.
	 */
	private void saveItem(int id) {

		Toast toast = Toast.makeText(this, getString(R.string.toast_favoriteActivating), Toast.LENGTH_SHORT);
		toast.show();

		String[] itemTemp = sqlInOut.getItem(getSQLIDFromID(id),0);

		if(itemTemp==null){
			SaveItem initSave = new SaveItem();
			initSave.setid(id);
			initSave.execute();
		}else{
			//print error
			showToastSave(false,id);
		}

	}


	/**
	 * Shares the title and a link built by ShareItems for every row, through a chooser of email
	 * apps; the recipient list is a single empty string.
	 */
	private void sendMail(){

		StringBuilder sb = new StringBuilder();	
		sb.append(getString(R.string.message_emailItems)+"\n\n");
		int length =  result.size();	

		for(int i=0;i<length;i++){			
			sb.append(getTitleFromID(i));
			sb.append("\n");
			sb.append(ShareItems.getHttpAddress(getHttpAddressFromID(i), getTitleFromID(i),getInfoParameters(i)));
			sb.append("\n\n");
		}

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
		i.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.message_emailTitles)); 
		i.putExtra(Intent.EXTRA_TEXT, sb.toString());
		startActivity(Intent.createChooser(i,
				getString(R.string.message_emailClient)));
	}


	/**
	 * Replace result with the database contents for saved or monitor mode.
	 */
	private void loadSavedItems() {
		result = sqlInOut.getSavedItems(0);
	}

	private void loadMonitorItems() {
		result = sqlInOut.getMonitoredItems(0);
	}

	/**
	 * Removes the item from the database by the row's address hash, then from the list.
	 */
	private void deleteItem(int i) {
		sqlInOut.deleteItem(getSQLIDFromID(i), 0);
		removeItemFromGUI(i);

		Toast toast = Toast.makeText(this, getString(R.string.toast_deleteFavorite), Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Also removes the monitor's widget entry.
	 */
	private void deleteMonitor(int i) {
		sqlInOut.deleteMonitored(getSQLMonitorIDFromID(i), 0);
		sqlInOut.deleteWidgetItem(getSQLMonitorIDFromID(i), 0);

		removeItemFromGUI(i);

		Toast toast = Toast.makeText(this, getString(R.string.toast_deleteAlarm), Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Starts at row 0 with a duration equal to the row count; SetNewMonitor then walks the rows
	 * one task at a time.
	 */
	private void allMonitorTrue() {
		int duration = result.size();
		setMonitorMonitor(0,"true",duration);
	}

	private void allMonitorFalse() {
		int duration = result.size();
		setMonitorMonitor(0,"false",duration);

	}

	/**
	 * Ignored while a chain runs. The flag is set here and cleared only by the chain's last task.
	 */
	private void setMonitorMonitor(int id, String value,int duration) {

		if(!pauseMonitorButton){
			pauseMonitorButton=true;
			if(value.equals("true")){
				Toast toast = Toast.makeText(this, getString(R.string.toast_alarmsActivating), Toast.LENGTH_LONG);
				toast.show();
			}

			SetNewMonitor _initNewMonitor = new SetNewMonitor();
			boolean manyItems = false;
			if(duration>1){
				manyItems = true;
			}
			_initNewMonitor.setIdAndValue(id,value,duration,manyItems);
			_initNewMonitor.execute();
		}
	}

	/**
	 * For every paused monitor, fetches the search's first item and stores it as the new item
	 * while turning the monitor back on. An IOException skips that row.
	 */
	private void setRemovePauseFromMonitor(){

		for(int i=0; i<result.size();i++){
			String http = result.get(i)[0];
			String value = result.get(i)[2];
			Log.d(TAG, value);
			if(value.equals("pause")){
				try {
					GenerateResult gr = new GenerateResult(http);
					int newId = SQLInputOutput.getItemHash(gr.getResultString()[0]);
					int monitorId = SQLInputOutput.getMonitorHash(http);
					sqlInOut.setMonitorMonitor(monitorId, "true", 0);
					sqlInOut.setMonitorNewItem(monitorId, newId, 0);
					Log.d(TAG, "Should be true");
				} catch (IOException e) {
				}

			}
		}

	}

	private void printMonitor(){


		for(int i=0;i<result.size();i++){
			for(int k=0; k<result.get(i).length;k++){
				Log.d(TAG, result.get(i)[k]);
			}
			Log.d(TAG, "------------------------");
		}
	}

	/**
	 * Deletes the monitor of the current live search, identified by the hash of gr's monitor
	 * address, and redraws the toggle.
	 */
	private void deleteMonitor() {

		sqlInOut.deleteMonitored(getSQLMonitorID(), 0);
		sqlInOut.deleteWidgetItem(getSQLMonitorID(), 0);
		buildMenuLoadHttp(false);

		Toast toast = Toast.makeText(this, getString(R.string.toast_deleteAlarm), Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Starts a LoadingScroll that first opens a new GenerateResult for httpAddress. With
	 * checkForMissedItems set, items whose address is already in result are skipped.
	 */
	private void loadNewItems(boolean checkForMissedItems){
		Toast toast = Toast.makeText(this, getString(R.string.toast_loadingNewAds), Toast.LENGTH_SHORT);
		toast.show();
		toast.show();

		LoadingScroll _initTaskScroll = new LoadingScroll();
		_initTaskScroll.setLoadGi(true);
		_initTaskScroll.setcheckForMissedItems(checkForMissedItems);
		_initTaskScroll.execute();
	}

	/**
	 * Formats milliseconds since the epoch as day and abbreviated month in the default locale. The
	 * string must parse as a long.
	 */
	private String getMilliSecToDate(String str){
		long yourmilliseconds = Long.valueOf(str);
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
		return sdf.format(new Date(yourmilliseconds));
	}

	/**
	 * Asks before deleting all saved items or all monitors, depending on the mode; only yes acts.
	 */
	private void deleteAllMessagesPopup(){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					if(LOADSAVED){
						deleteAllItems();
					}else if(LOADMONITOR){
						deleteAllMonitor();
					}
					break;
				}
			}
		};

		String message = null;
		if(LOADSAVED){
			message = getString(R.string.message_deleteAllFavorites);
		}else if(LOADMONITOR){
			message = getString(R.string.message_deleteAllAlarms);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton(getString(R.string.message_yes), dialogClickListener)
		.setNegativeButton(getString(R.string.message_no), dialogClickListener).show();
	}

	/**
	 * Dialog to name a new monitor and choose its notifications. All option boxes start disabled
	 * and the master box unticked. The listeners keep them consistent: turning the master on
	 * enables them and ticks Android notification if no channel is chosen, and unticking the last
	 * channel unticks the master.
	 */
	private void doYouWannaRenameMessage(){
		FrameLayout fl = new FrameLayout(this);
		final EditText input = new EditText(this);
		ScrollView sView = new ScrollView(this);
		LinearLayout lMain = new LinearLayout(this);
		LinearLayout lSub = new LinearLayout(this);
		LinearLayout l1 = new LinearLayout(this);
		LinearLayout l2 = new LinearLayout(this);
		final CheckBox chOn = new CheckBox(this);
		final CheckBox chCont = new CheckBox(this);
		final CheckBox chAnd = new CheckBox(this);
		final CheckBox chVib = new CheckBox(this);
		final CheckBox chSound = new CheckBox(this);
		chEmail = new CheckBox(this);
		chSMS = new CheckBox(this);

		input.setGravity(Gravity.CENTER);

		chOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){
					chAnd.setEnabled(false);
					chCont.setEnabled(false);
					chVib.setEnabled(false);
					chSound.setEnabled(false);
					chEmail.setEnabled(false);
					chSMS.setEnabled(false);
				}else{
					chAnd.setEnabled(true);
					chCont.setEnabled(true);
					chVib.setEnabled(true);
					chSound.setEnabled(true);
					chEmail.setEnabled(true);
					chSMS.setEnabled(true);
					//At least one notification type has to be chosen
					if(!chEmail.isChecked()&&!chSMS.isChecked()&&!chAnd.isChecked()){
						chAnd.setChecked(true);
					}
				}
			}
		});

		chAnd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){
					chSound.setEnabled(false);
					chVib.setEnabled(false);
					if(!chSMS.isChecked()&&!chEmail.isChecked()){
						chOn.setChecked(false);
					}
				}else{
					chSound.setEnabled(true);
					chVib.setEnabled(true);
				}
			}
		});

		// Ticking email while the address is still the default asks for an address.
		chEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					String emailAddress = Prefs.getNotificationEmailAddress(getApplicationContext());
					Log.d(TAG, emailAddress);
					if(emailAddress.equals(getApplicationContext().getString(R.string.message_deafultEmail))){
						enterYourEmail();
					}
				}else if(!chSMS.isChecked()&&!chAnd.isChecked()){
					chOn.setChecked(false);
				}
			}
		});

		// SMS is not offered here: ticking it shows the pro prompt and unticks it at once.
		chSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					String smsNumber = Prefs.getNotificationSMSNumber(getApplicationContext());
					Log.d(TAG, smsNumber);
					doYouWannaHaveProMessage();
					chSMS.setChecked(false);
				}else if(!chEmail.isChecked()&&!chAnd.isChecked()){
					chOn.setChecked(false);
				}
			}
		});

		chOn.setText(getString(R.string.prefs_notificationOnOrOff));
		chAnd.setText(getString(R.string.prefs_notificationOn));
		chCont.setText(getString(R.string.prefs_notificationCont));
		chVib.setText(getString(R.string.prefs_notificationVibrate));
		chSound.setText(getString(R.string.prefs_notificationSound));
		chEmail.setText(getString(R.string.prefs_notificationEmail));
		chSMS.setText(getString(R.string.prefs_notificationSMS));

		// Hides SMS on devices without telephony. A VerifyError from the feature check is ignored,
		// and SMS then stays visible.
		try{
			if(!FeatureAvailable.isFeatureAvailable(this, PackageManager.FEATURE_TELEPHONY)){
				chSMS.setVisibility(GONE);
			}
		}catch(VerifyError e){}

		chAnd.setChecked(Prefs.getNotificationOn(this));
		chCont.setChecked(Prefs.getNotificationCont(this));
		chVib.setChecked(Prefs.getNotificationVibrate(this));
		chSound.setChecked(Prefs.getNotificationSound(this));
		chEmail.setChecked(Prefs.getNotificationEmail(this));
		chSMS.setChecked(Prefs.getNotificationSMS(this));

		chAnd.setEnabled(false);
		chCont.setEnabled(false);
		chVib.setEnabled(false);
		chSound.setEnabled(false);
		chEmail.setEnabled(false);
		chSMS.setEnabled(false);

		sView.addView(lMain);
		lMain.setOrientation(LinearLayout.VERTICAL);
		lMain.addView(input);
		lMain.addView(chOn);

		lSub.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		lSub.setOrientation(LinearLayout.HORIZONTAL);
		lMain.addView(lSub);

		l1.setOrientation(LinearLayout.VERTICAL);
		l1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
		l2.setOrientation(LinearLayout.VERTICAL);
		l2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));

		l1.addView(chCont);
		l1.addView(chVib);
		l1.addView(chEmail);
		l2.addView(chAnd);
		l2.addView(chSound);
		l2.addView(chSMS);
		lSub.addView(l1);
		lSub.addView(l2);

		fl.addView(sView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		// Prefilled with the display name, so leaving it unchanged keeps the raw parameters in
		// addMonitorSearch.
		input.setText(getMonitorItemString(getInfoParameters(0),this));

		new AlertDialog.Builder(this)
		.setView(fl)
		.setTitle(getString(R.string.showResult_doYouWantToRename))
		.setPositiveButton(getString(R.string.message_ok), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface d, int which) {
				d.dismiss();

				//Notification settings: cont@android@email@sms@vibrate@sound
				String s = "#@";
				if(chCont.isChecked()){
					s += "1";
				}else{
					s += "0";
				}
				s += "@";
				if(chAnd.isChecked()){
					s += "1";
				}else{
					s += "0";
				}
				s += "@";
				if(chEmail.isChecked()){
					s += "1";
				}else{
					s += "0";
				}
				s += "@";
				if(chSMS.isChecked()){
					s += "1";
				}else{
					s += "0";
				}
				s += "@";
				if(chVib.isChecked()){
					s += "1";
				}else{
					s += "0";
				}
				s += "@";
				if(chSound.isChecked()){
					s += "1";
				}else{
					s += "0";
				}

				// The final string is the state, then "#@", then flags for continue, Android,
				// email, SMS, vibrate and sound. Master on with continue, Android and sound ticked
				// gives "true#@1@1@0@0@0@1".
				if(chOn.isChecked()){
					addMonitorSearch("true"+s, input.getText().toString());
				}else{
					addMonitorSearch("false"+s, input.getText().toString());
				}
			}
		}).create().show();
	}

	/**
	 * Valid input is stored as the notification address. Otherwise a message is shown, the default
	 * is restored and the email box unticked.
	 */
	private void enterYourEmail(){
		FrameLayout fl = new FrameLayout(this);
		LinearLayout lMain = new LinearLayout(this);
		final EditText input = new EditText(this);
		TextView tv = new TextView(this);

		lMain.setOrientation(LinearLayout.VERTICAL);
		fl.addView(lMain, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		lMain.addView(tv);
		lMain.addView(input);
		tv.setText(getString(R.string.message_youCanEnterEmailAgain));

		new AlertDialog.Builder(this)
		.setView(fl)
		.setTitle(getString(R.string.prefs_notificationEmailAddress))
		.setPositiveButton(getString(R.string.message_ok), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
				if(Prefs.isEmailValid(input.getText().toString())){
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(Prefs.OPT_NOTIFICATIONEMAILADDRESS, input.getText().toString());
					editor.commit();
				}else{
					printInfoMessage(getApplicationContext().getString(R.string.message_enterEmail));
					Prefs.deafultEmail(getApplicationContext());
					chEmail.setChecked(false);
				}
			}
		}).create().show();
	}

	/**
	 * Same flow as enterYourEmail, for the SMS number.
	 */
	private void enterYourNumber(){
		FrameLayout fl = new FrameLayout(this);
		LinearLayout lMain = new LinearLayout(this);
		final EditText input = new EditText(this);
		TextView tv = new TextView(this);

		lMain.setOrientation(LinearLayout.VERTICAL);
		fl.addView(lMain, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		lMain.addView(tv);
		lMain.addView(input);
		tv.setText(getString(R.string.message_youCanEnterNumberAgain));

		new AlertDialog.Builder(this)
		.setView(fl)
		.setTitle(getString(R.string.prefs_notificationSMSNumber))
		.setPositiveButton(getString(R.string.message_ok), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
				if(Prefs.isSMSValid(input.getText().toString())){
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(Prefs.OPT_NOTIFICATIONSMSNUMBER, input.getText().toString());
					editor.commit();
				}else{
					printInfoMessage(getApplicationContext().getString(R.string.message_enterPhoneNumber));
					Prefs.deafultSMS(getApplicationContext());
					chSMS.setChecked(false);
				}
			}
		}).create().show();
	}

	/**
	 * Yes saves the monitor on, no saves it off; either way the state string carries no
	 * notification flags.
	 */
	private void doYouWannaMonitorMessage(final String s){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_NEGATIVE:
					addMonitorSearch("false",s);
					break;
				case DialogInterface.BUTTON_POSITIVE:
					addMonitorSearch("true",s);
					break;
				}
			}
		};

		String message = getString(R.string.message_alarmsSetOn);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton(getString(R.string.message_yes), dialogClickListener)
		.setNegativeButton(getString(R.string.message_no), dialogClickListener).show();
	}

	/**
	 * Yes opens the store page of the pro version.
	 */
	private void doYouWannaHaveProMessage(){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					Uri uri = Uri.parse(getString(R.string.market_linkPro));
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);
					break;
				}
			}
		};

		String message = getString(R.string.message_getPro);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton(getString(R.string.message_yes), dialogClickListener)
		.setNegativeButton(getString(R.string.message_no), dialogClickListener).show();
	}

	/**
	 * Yes opens the preferences screen.
	 */
	private void showNoNotificationMessage(){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					Intent i = new Intent(getApplicationContext(), Prefs.class);
					startActivity(i);
					break;
				}
			}
		};

		String message = getString(R.string.toast_noAlarmsActive);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton(getString(R.string.message_yes), dialogClickListener)
		.setNegativeButton(getString(R.string.message_no), dialogClickListener).show();
	}


	/**
	 * Fetches the full details of row id in the background and saves them as a new item;
	 * onPostExecute reports the outcome on the row.
	 */
	protected class SaveItem extends AsyncTask<Context,Integer,String>{
		protected int loadingInt=1;
		ProgressDialog dialog;
		GenerateItem gi;
		GenerateResult gr;
		boolean isSaved;
		int id;
		int sampSize = 1;

		public SaveItem(){
			super();

		}

		@Override
		protected String doInBackground(Context... params) {
			gi = new GenerateItem(getHttpAddressFromID(id));
			gi.generateAll();

			// Status 1 means the details came back; any other status skips saving and leads to the
			// error toast.
			if(gi.getStatus()==1){
				ArrayList<String> imgs = gi.getIMGs();
				String[] imgsAdresses = gi.getIMGsHttpAdresses();
				StringBuilder sb = new StringBuilder();
				StringBuilder sbAdresses = new StringBuilder();
				Log.d(TAG, "IMGS.SIZE"+imgs.size());
				for(int i=0;i<imgs.size();i++){
					sb.append(imgs.get(i));
					sb.append("@@@@");
					sbAdresses.append(imgsAdresses[i]);
					sbAdresses.append("@@@@");
				}
				String inputImgs = sb.toString();
				String inputImgsAdresses = sbAdresses.toString();
				try{
					// Removes the trailing separator: "a@@@@b@@@@" becomes "a@@@@b". With no
					// images the string is empty, substring throws, and the empty string is kept.
					inputImgs = inputImgs.substring(0, inputImgs.length()-"@@@@".length());
				}catch(StringIndexOutOfBoundsException e){

				}
				try{
					inputImgsAdresses = inputImgsAdresses.substring(0, inputImgsAdresses.length()-"@@@@".length());
				}catch(StringIndexOutOfBoundsException e){

				}




				Log.d("getHttpAddressFromID: ", getHttpAddressFromID(id)+"");

				Log.d("getHttpAddressFromID: ", getHttpAddressFromID(id)+"");


				Log.d("getHttpAddressFromID: ", getHttpAddressFromID(id)+"");


				Log.d("getHttpAddressFromID: ", getHttpAddressFromID(id)+"");

				// Fields 0 to 6 follow the row layout, with the thumbnail stored compressed as
				// base64. Fields 7 to 13 come from the details page, the search parameters and the
				// image addresses.
				String[] itemTmp = {getHttpAddressFromID(id),
						getTitleFromID(id),
						Base64EncodeDecode.imageHttpToBase64Compress(getIMGAddressFromID(id), Blocket.RESULTPICTURECOMPRESS, false),
						getPriceFromID(id), 
						getDateFromID(id),
						getLocationFromID(id),
						getUrgentFromID(id) ,
						gi.getPhoneImg(),
						gi.getItemInfo(), 
						gi.getItemDesc(),
						inputImgs,
						gi.getItemName(),
						httpAddressInfo,
						inputImgsAdresses};

				isSaved = sqlInOut.saveItem(itemTmp,0);
			}

			return "DONE";
		}

		protected void setid(int id) {
			this.id = id;
		}

		/**
		 * Runs on the UI thread, where the row can be highlighted or shaken.
		 */
		protected void onPostExecute(String result){
			super.onPostExecute(result);

			if(gi.getStatus()==1){
				showToastSave(isSaved,id);
			}else{
				showToastSaveError(id);
			}
		}
	}

	/**
	 * First load after newResult. onPreExecute shows a dialog and builds the button row for the
	 * mode. doInBackground loads saved or monitor rows from the database or, in search mode, opens
	 * the first page and reads its first item. onPostExecute builds the rows and starts the
	 * item-by-item chain for search results.
	 */
	protected class Loading extends AsyncTask<Context,Integer,String>{
		protected int loadingInt=1;
		ProgressDialog progressDialog;
		boolean loadGi;
		private int loadStatus;
		String[] inputArray = {"NOT NULL"};

		@Override
		protected String doInBackground(Context... params) {

			// Fresh lists; tmpResult aliases result, so items added to it appear in result.
			result = new ArrayList<String[]>();
			resultShow = new ArrayList<Integer>();
			ArrayList<String[]> tmpResult = result;

			try {

				if(LOADSAVED){
					Log.d("LOADSAVED", "TRUE");
					loadSavedItems();
				}else if(LOADHTTP){
					Log.d("LOADHTTP", "TRUE");
					// Blocks scroll-triggered loads until the chain started in onPostExecute
					// finishes.
					stopNewResult=true;
					gr = new GenerateResult(httpAddress);
					String tmpNextPrev = gr.getNextPrevousString();
					if(pb!=null){
						pb.setMax(gr.getNumberOfResults());
						pb.setProgress(0);
					}
					nextPrevoius = tmpNextPrev;
					Log.d("LOADING", "Börjar");	

					inputArray = gr.getResultString();
					
					// Monitor bookkeeping for this search: the first item is recorded as newest. A
					// paused monitor goes back to off or on per its continue setting, remembers
					// its previous newest id for buildGUI's markers unless the stored value is
					// "10", and stores the new id. A NullPointerException here is swallowed and
					// the rest of the block skipped.
					try{
						int newItemId = SQLInputOutput.getItemHash(inputArray[0]);
						int newMonitorId = SQLInputOutput.getMonitorHash(httpAddress);
						sqlInOut.setMonitorNewItem(newMonitorId, newItemId, 0);
						if(sqlInOut.isMonitored(newMonitorId).equals("pause")){
							if(!sqlInOut.isContinueMonitor(newMonitorId)){
								sqlInOut.setMonitorMonitor(newMonitorId, "false", 0);
								
							}else{
								sqlInOut.setMonitorMonitor(newMonitorId, "true", 0);
							}
							if(!sqlInOut.getMonitorOldID(newMonitorId).equals("10")){
								oldMonitorItemID = sqlInOut.getMonitorOldID(newMonitorId);
								Log.d(TAG, "oldMonitorItemID: "+oldMonitorItemID);
								
								
							}	
							sqlInOut.setMonitorOldItem(newMonitorId, newItemId, 0);	
						}
					}catch(NullPointerException e){
					}


					if(inputArray!=null){

						Log.d(TAG, "inputArray != null");

						// Decoded here, off the UI thread, so buildGUI can show the first row's
						// thumbnail.
						tempBitmap = Base64EncodeDecode.base64toBitmap(Base64EncodeDecode.imageHttpToBase64Compress(inputArray[2],Blocket.RESULTPICTURECOMPRESS, false));
						tmpResult.add(inputArray);

						result = tmpResult;
						resultShow.add(1);

					}else{
						// No item came back: the flag is taken from gr, and buildGUI will show the
						// no-hits toast.
						isBlocketFucked = gr.getIsBlocketFucked();
						Log.d(TAG, "inputArray == null");
					}

				}else if(LOADMONITOR){
					Log.d("LOADMONITOR", "TRUE");
					loadMonitorItems();
					Prefs.getProStatus(getApplicationContext());
				}

			} catch (IOException e) {}
			return "DONE";
		}

		/**
		 * With no mode set, tab 2 gets the saved and monitor navigation buttons, and any other tab
		 * gets a hint plus the search button.
		 */
		protected void onPreExecute(){
			Log.i("makemachine","onPreExecute()");
			super.onPreExecute();
			progressDialog = new ProgressDialog(ShowResult.this);
			progressDialog.setMessage(loadingString);
			progressDialog.show();
			result = new ArrayList<String[]>();

			if(LOADHTTP){
				if(pb!=null){
					pb.setVisibility(VISIBLE);
				}
				buildMenuLoadHttp(true);
			}else if(LOADSAVED){
				buildMenuLoadSaved();
			}else if(LOADMONITOR){
				buildMenuLoadMonitor(true);
			}else{
				TabHost tabHost = TabedView.self.getTabHost();
				if(tabHost.getCurrentTab()==2){
					buildMenuNoParametresSavedMonitor();
				}else{
					showToastHaveToSearchFirst();
					buildMenuNoParametresSearchResult();
				}
			}

		}

		protected void onPostExecute(String result){
			super.onPostExecute(result);

			// Builds every loaded row; in search mode that is at most the first item.
			buildGUI(false);

			try{
				progressDialog.dismiss();
			}catch(IllegalArgumentException e){

			}

			if(LOADHTTP){
				loadStatus = gr.getStatus();

				// Status 3 is handled as a network failure: toast, then a jump back to the search
				// tab.
				if(loadStatus == 3){
					if(pb!=null){
						pb.setVisibility(GONE);
					}
					stopNewResult = false;
					noNetworkAccess();
					TabedView tabView = TabedView.self;
					tabView.goTo(0);
				}



				// Unless status is 2, a first item with status 1 starts a LoadingScroll reading
				// the next item from the same gr. Otherwise loading ends and scrolling may load
				// again.
				if(gr.getStatus() != 2){
					if(inputArray!=null&&loadStatus == 1){
						if(pb!=null){
							pb.setProgress(1);
						}
						LoadingScroll _initNew = new LoadingScroll();
						_initNew.setLoadGi(false);
						_initNew.execute();	
					}else{
						if(pb!=null){
							pb.setVisibility(GONE);
						}
						stopNewResult = false;	
					}	
				}
			}
		}
	}

	/**
	 * Sets the monitor state of one row per run, then in onPostExecute starts a new task for the
	 * next row until duration reaches 1. allMonitorTrue on 3 rows runs ids 0, 1 and 2. The last
	 * run redraws the toggle, clears pauseMonitorButton, tells NotificationOnOff and shows one
	 * summary toast.
	 */
	protected class SetNewMonitor extends AsyncTask<Context,Integer,String>{
		protected String value;
		protected int id;
		protected int duration;
		protected boolean manyItems;
		protected ImageView imgView;
		protected Bitmap resizedBitmap;
		protected boolean loadFailed;

		public SetNewMonitor(){
			super();
		}

		@Override
		protected String doInBackground(Context... params) {

			// Writes the new state, then changes the picture and the in-memory state only when the
			// part of field 2 before "#" differs from it.
			if(result.size()>0){

				sqlInOut.setMonitorMonitor(getSQLMonitorIDFromID(id), value, 0);
				if(value.equals("true")&&!result.get(id)[2].split("#")[0].equals("true")){

					// A paused monitor switched on while online refetches the search's first item
					// and stores it as both new and old item. Otherwise the id in field 1 becomes
					// the old item. Failures set loadFailed.
					if(isOnline()&&result.get(id)[2].split("#")[0].equals("pause")){
						try {						
							String http = result.get(id)[0];
							GenerateResult gr = new GenerateResult(http);
							int newId = SQLInputOutput.getItemHash(gr.getResultString()[0]);
							sqlInOut.setMonitorNewItem(SQLInputOutput.getMonitorHash(http), newId, 0);
							sqlInOut.setMonitorOldItem(SQLInputOutput.getMonitorHash(http), newId, 0);
						} catch (IOException e) {
							e.printStackTrace();
							loadFailed = true;
						}catch(NullPointerException e){
							loadFailed = true;
						}
					}else{
						String http = result.get(id)[0];
						int oldId = Integer.valueOf(result.get(id)[1]);
						Log.d(TAG, "oldID: "+oldId);
						sqlInOut.setMonitorOldItem(SQLInputOutput.getMonitorHash(http), oldId, 0);
					}

					// The path is row, then image box, then image view. Bitmaps are prepared here
					// and set in onPostExecute on the UI thread.
					imgView = (ImageView) ((LinearLayout)layoutInner.get(id).getChildAt(0)).getChildAt(0);
					Bitmap bm = BitmapFactory.decodeResource(getResources(), MONITOR_TRUE_PIC);
					resizedBitmap = getRightSizeBitMap(bm);
					// Keeps the flags after "#": "false#@1@1@0@0@1@1" becomes "true#@1@1@0@0@1@1".
					// A state without "#" throws at index 1 and becomes plain "true".
					try{
						String s = result.get(id)[2].split("#")[1];
						result.get(id)[2]="true#"+s;
					}catch(ArrayIndexOutOfBoundsException e){
						result.get(id)[2]="true";
					}
				}else if(value.equals("false")&&!result.get(id)[2].split("#")[0].equals("false")){	
					imgView = (ImageView) ((LinearLayout)layoutInner.get(id).getChildAt(0)).getChildAt(0);

					Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.blocket_monitorfalse);
					resizedBitmap = getRightSizeBitMap(bm);
					try{
						String s = result.get(id)[2].split("#")[1];
						result.get(id)[2]="false#"+s;
					}catch(ArrayIndexOutOfBoundsException e){
						result.get(id)[2]="false";
					}
				}
			}
			return "DONE";
		}

		protected void setIdAndValue(int id, String value,int duration, boolean setManyItems) {
			this.id = id;
			this.value = value;
			this.duration = duration;
			this.manyItems = setManyItems;
		}

		/**
		 * Carries loadFailed to the next task, so the final toast reports any failure in the
		 * chain.
		 */
		protected void setIdAndValue(int id, String value,int duration, boolean setManyItems,boolean loadFailed) {
			this.id = id;
			this.value = value;
			this.duration = duration;
			this.manyItems = setManyItems;
			this.loadFailed = loadFailed;
		}

		protected void onPreExecute(){
			super.onPreExecute();
		}

		protected void onPostExecute(String result){
			super.onPostExecute(result);

			if(resizedBitmap!=null){
				imgView.setImageBitmap(resizedBitmap);
				Animation a2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha);
				a2.reset();
				imgView.startAnimation(a2);

			}

			// Each task starts the next one only after its own onPostExecute, so rows change
			// strictly in order.
			if(duration>1){

				duration--;
				id++;
				SetNewMonitor _initNewMonitor = new SetNewMonitor();
				_initNewMonitor.setIdAndValue(id,value,duration,manyItems,loadFailed);
				_initNewMonitor.execute();
			}else{
				if(manyItems){
					buildMenuLoadMonitor(false);
				}
				pauseMonitorButton=false;
				NotificationOnOff ONOFF = new NotificationOnOff(getApplicationContext());
				ONOFF.yesMonitor();
				showToastSetNewMonitor(value,manyItems,loadFailed);
			}
		}
	}

	/**
	 * Success keeps the row highlighted and nudges it sideways with a bounce; an already saved
	 * item shakes the row instead.
	 */
	private void showToastSave(boolean isSaved,int id) {
		if(isSaved){
			layoutInner.get(id).setBackgroundResource(R.layout.customshape_pressed);
			isPressed.set(id, true);
			Toast toast = Toast.makeText(this, getString(R.string.toast_favoriteSaved), Toast.LENGTH_LONG);
			toast.show();
			int displayLength = 700;
			Animation animation2 = new TranslateAnimation(15.0f, 0.0f, 0.0f,0.0f);
			animation2.setDuration(displayLength);
			animation2.setInterpolator(new BounceInterpolator());
			layoutInner.get(id).startAnimation(animation2);

		}else{
			//Print error
			Toast toast = Toast.makeText(this, getString(R.string.toast_favoriteAlreadySaved), Toast.LENGTH_LONG);
			toast.show();
			Animation a = AnimationUtils.loadAnimation(this, R.anim.shake);
			a.reset();
			layoutInner.get(id).startAnimation(a);
		}
	}

	private void showToastSaveError(int id){
		Toast toast = Toast.makeText(this, getString(R.string.toast_error), Toast.LENGTH_LONG);
		toast.show();
		Animation a = AnimationUtils.loadAnimation(this, R.anim.shake);
		a.reset();
		layoutInner.get(id).startAnimation(a);
	}

	private void showToastSetNewMonitor(String value, boolean manyItems,boolean loadFailed){

		// The failure toast is shown in addition to the on/off toast.
		if(loadFailed){
			Toast toast = Toast.makeText(this, getString(R.string.toast_noInternetGetLastInfo), Toast.LENGTH_LONG);
			toast.show();
		}
		if(value.equals("true")){
			if(manyItems){
				Toast toast = Toast.makeText(this, getString(R.string.toast_alarmsOn), Toast.LENGTH_LONG);
				toast.show();
			}else{
				Toast toast = Toast.makeText(this, getString(R.string.toast_alarmOn), Toast.LENGTH_LONG);
				toast.show();
			}
		}else if(value.equals("false")){
			if(manyItems){
				Toast toast = Toast.makeText(this, getString(R.string.toast_alarmsOff), Toast.LENGTH_LONG);
				toast.show();
			}else{
				Toast toast = Toast.makeText(this, getString(R.string.toast_alarmOff), Toast.LENGTH_LONG);
				toast.show();

			}
		}		
	}

	/**
	 * Also sets stopNewResult, so scrolling stops asking for pages.
	 */
	private void showToastNoMoreItems(){
		Toast toast = Toast.makeText(this, getString(R.string.toast_noMoreItems), Toast.LENGTH_LONG);
		toast.show();
		stopNewResult = true;
	}

	private void showToastHaveToSearchFirst(){
		Toast toast = Toast.makeText(this, getString(R.string.toast_noSearch), Toast.LENGTH_LONG);
		toast.show();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	

	//Loads images around the visible position and more results near the bottom
	protected class OnScrollEvent extends AsyncTask<Context,Integer,String>{

		private int pos;
		private int scrollMax;

		@Override
		protected String doInBackground(Context... params) {

			// Loading starts once the list is scrolled past its height minus 2.2 viewport heights:
			// a 5000 px list in an 800 px view triggers beyond 3240 px.
			scrollMax = (int) (ll.getHeight()-((sv.getHeight()*2.2)));

			int itemSize=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,SCALEVALUE,getResources().getDisplayMetrics());
			// Rough index of the top visible row, assuming rows are 86 dp tall; it is refined by
			// hit tests only when it moved.
			pos = sv.getScrollY()/itemSize;
			if(pos!=LASTPOS){

				pos= getVisiblePos(pos);

			}
			return null;
		}

		protected void onPostExecute(String res){
			// Moves the thumbnail window to the new row in search mode.
			if(LOADHTTP){
				if(pos!=LASTPOS){

					LASTPOS = pos;
					LoadingIMG _initNew = new LoadingIMG();
					_initNew.setFromTo(pos);
					_initNew.execute();
				}
			}

			try{
				if(sv.getScrollY()>scrollMax&&!stopNewResult&&LOADHTTP){
					stopNewResult = true;

					// When the row count is not a multiple of 50, the current page is read again,
					// adding only items not yet listed. Otherwise the next page is loaded if one
					// is known. Exceptions from this block are ignored.
					if(result.size()%Blocket.DEAFULTNUMBEROFITEMSPERRESULT !=0){
						loadNewItems(true);
					}else{
						if(hasNext()){
							httpAddress = nextPrevoius;
							loadNewItems(false);
						}else{
							showToastNoMoreItems();
						}
					}
				}else{
					sv.getScrollY();
				}
			}catch(Exception e){
			}
		}

		/**
		 * Returns a row that is actually on screen. It tries the last centre row if it still
		 * intersects the viewport, then the first hit stepping back from the estimate by two, then
		 * the first hit scanning from row 0, and falls back to 0.
		 */
		private int getVisiblePos(int pos) {
			Rect scrollBounds = new Rect( sv.getScrollX(),  sv.getScrollY(), sv.getScrollX() + sv.getWidth(), sv.getScrollY() + sv.getHeight() );

			Rect bounds = new Rect();
			Rect bounds2 = new Rect();

			//Test previous pos again
			layoutInner.get(LASTPOS).getHitRect(bounds);


			if(Rect.intersects( scrollBounds, bounds )){
				pos=LASTPOS;
			}else{

				//check all items backwards
				for(int i=pos;i>=0;i=i-2){

					// The estimate can exceed the list size; missing rows are skipped.
					try{
						layoutInner.get(i).getHitRect(bounds2);
						if(Rect.intersects( scrollBounds, bounds2 )) {
							return i;
						}
					}catch(IndexOutOfBoundsException e){}	

				}


				int resultSize = result.size();
				//check all items forward
				for(int i=0;i<resultSize;i++){
					Rect bounds3 = new Rect();
					layoutInner.get(i).getHitRect(bounds3);
					if(Rect.intersects( scrollBounds, bounds3 )) {
						return i;
					}	
				}

				pos = 0;
			}
			return pos;
		}
	}

	/**
	 * One step of the item-by-item load, chained from onPostExecute. A run does one of three
	 * things: prepares the thumbnail of the next loaded but unbuilt row, opens a new
	 * GenerateResult for httpAddress when loadGi is set, or reads the next item from gr and
	 * appends it. Each run builds at most one row.
	 */
	public class LoadingScroll extends AsyncTask<Context,Integer,String>{

		boolean loadGi;
		private int loadStatus = 1;
		/**
		 * Non-null by default, so a run that only opens a page leaves it set. onPostExecute's
		 * chain condition then holds, and the next run reads the page's first item.
		 */
		String[] inputArray = {"NOT NULL"};
		boolean itemAlreadyExists;
		boolean foundFirstItem;
		boolean checkForMissedItems;
		boolean loadingFromResult;

		@Override
		protected String doInBackground(Context... params) {
			ArrayList<String[]> tmpResult = result;
			try {
				// Rows already in result but not yet built take priority. Once this branch runs,
				// the flag is passed to every later task in the chain.
				if(resultPos<result.size()){

					Log.d(TAG, "resultPos: "+resultPos);
					Log.d(TAG, "result.size: "+result.size());

					loadingFromResult = true;
					tempBitmap=null;
					tempBitmap = Base64EncodeDecode.base64toBitmap(Base64EncodeDecode.imageHttpToBase64Compress(result.get(resultPos)[2],Blocket.RESULTPICTURECOMPRESS, false));
					resultShow.add(1);
					if(pb!=null){
						pb.setProgress(pb.getProgress()+1);
					}

				}else if(!loadingFromResult){
					if(loadGi){
						gr = new GenerateResult(httpAddress);
						loadStatus = gr.getStatus();

						// The next-page address is stored only when the page opened with status 1.
						if(loadStatus==1){
							nextPrevoius = gr.getNextPrevousString();
						}

					}else if(LOADHTTP&&loadStatus!=3){

						Log.d("LOADING", "Börjar");	
						inputArray = gr.getResultString();


						if(inputArray!=null){
							// Deduplicates by the address in field 0; one item is handled per run
							// either way.
							if(checkForMissedItems){
								for(String[] s:tmpResult){
									if(inputArray[0].equals(s[0])){
										itemAlreadyExists = true;
										break;
									}
								}
								if(!itemAlreadyExists){

									foundFirstItem = true;	
									tmpResult.add(inputArray);
									tempBitmap=null;
									tempBitmap = Base64EncodeDecode.base64toBitmap(Base64EncodeDecode.imageHttpToBase64Compress(inputArray[2],Blocket.RESULTPICTURECOMPRESS, false));
									result = tmpResult;
									resultShow.add(1);
									Log.d("LOADING", "Färdig");		
								}
								
								// foundFirstItem records that at least one unseen item appeared.
								// If none has by the page's end, onPostExecute moves on to the
								// next page.
								return "DONE";
							}else{
								tmpResult.add(inputArray);
								tempBitmap=null;
								tempBitmap = Base64EncodeDecode.base64toBitmap(Base64EncodeDecode.imageHttpToBase64Compress(inputArray[2],Blocket.RESULTPICTURECOMPRESS, false));
								result = tmpResult;
								resultShow.add(1);
								Log.d("LOADING", "Färdig");			
							}
						}
					}
				}

			} catch (IOException e) {}


			return "DONE";
		}

		protected void onPreExecute(){
			Log.i("makemachine","onPreExecute()");
			super.onPreExecute();

			//All the elements isn't preloaded
			if(resultPos<result.size()&&!loadingFromResult){
				// The bar is sized to the rows still to be built.
				if(pb!=null){
					pb.setVisibility(VISIBLE);
					pb.setMax(result.size()-resultPos);
					pb.setProgress(0);
				}
			}else if(loadGi){
				if(pb!=null){
					pb.setProgress(0);
					pb.setVisibility(VISIBLE);
				}
			}
		}

		protected void setLoadingFromResult(boolean loadingFromResult) {
			this.loadingFromResult = loadingFromResult;
		}

		protected void setLoadGi(boolean loadGi){
			this.loadGi = loadGi;
		}

		protected void setcheckForMissedItems(boolean checkForMissedItems) {
			this.checkForMissedItems = checkForMissedItems;
		}

		protected void setFoundFirstItem(boolean foundFirstItem) {
			this.foundFirstItem = foundFirstItem;
		}

		/**
		 * Builds the prepared row, then decides whether to chain. The chain continues only while
		 * the result tab, tab 1, is shown.
		 */
		protected void onPostExecute(String result2){
			Log.d(TAG, "En till loop");
			super.onPostExecute(result2);

			if(loadStatus!=3){
				if(loadingFromResult){
					buildGUI(true);
				}else{
					buildGUI(false);
				}
			}

			if(LOADHTTP){
				TabHost tabView = TabedView.self.getTabHost();
				if(loadingFromResult){
					if(resultPos<result.size()){
						Log.d(TAG, "LOADING");
						LoadingScroll _initNew = new LoadingScroll();
						_initNew.setLoadGi(false);
						_initNew.setcheckForMissedItems(checkForMissedItems);
						_initNew.setFoundFirstItem(foundFirstItem);
						_initNew.setLoadingFromResult(loadingFromResult);
						_initNew.execute();
					}else{
						if(pb!=null){
							pb.setVisibility(GONE);
						}
						stopNewResult = false;
					}
				}else{
					// Status 3 is handled as a network failure; new loads are allowed again 3.5
					// seconds later.
					if(loadStatus == 3){		
						if(pb!=null){
							pb.setVisibility(GONE);
						}
						Log.d(TAG, "loadStatus==3");
						noNetworkAccess();
						readyForNewResult();
					}else if(inputArray!=null&&loadStatus == 1&&tabView.getCurrentTab()==1){
						//update bar
						if(pb!=null){
							pb.setProgress(pb.getProgress()+1);
						}
						LoadingScroll _initNew = new LoadingScroll();
						_initNew.setLoadGi(false);
						_initNew.setcheckForMissedItems(checkForMissedItems);
						_initNew.setFoundFirstItem(foundFirstItem);
						_initNew.setLoadingFromResult(loadingFromResult);
						_initNew.execute();	

					}else if(!foundFirstItem&&checkForMissedItems){
						//loading new items
						try {
							// Nothing new turned up on this page while checking for missed items:
							// go on to the next page if there is one, otherwise report the end.
							if(gr.getNextPrevousString()!=null){
								if(pb!=null){
									pb.setVisibility(GONE);
								}
								httpAddress = gr.getNextPrevousString();
								loadNewItems(false);
							}else{
								if(pb!=null){
									pb.setVisibility(GONE);
								}
								showToastNoMoreItems();
							}
						} catch (IOException e) {
							if(pb!=null){
								pb.setVisibility(GONE);
							}
							stopNewResult = false;	
							e.printStackTrace();
						}

					}else{
						// Chain finished: hide the bar and allow scroll loads again.
						Log.d(TAG, "ELSE");
						gr.getStatus();
						if(pb!=null){
							pb.setVisibility(GONE);
						}
						stopNewResult = false;	
					}
				}
			}

		}
	}

	/**
	 * Scroll view without fading edges whose gesture detector starts an OnScrollEvent on every
	 * scroll step.
	 */
	public class CustomScrollViewResult extends ScrollView{

		public CustomScrollViewResult(Context context) {
			super(context);
			this.setFadingEdgeLength(0);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {

			return super.onTouchEvent(ev);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			boolean result = super.onInterceptTouchEvent(ev);

			// Intercepts only when the detector handled the event, which here means a scroll.
			// Otherwise the touch is left to the child rows so their clicks work.
			return gestureDetector.onTouchEvent(ev) ? result : false;
		}

		private GestureDetector gestureDetector = new GestureDetector(new YScrollDetector());

		AbsListView.OnScrollListener OnScrollListener;
		/**
		 * onScroll returns true, so onInterceptTouchEvent passes on the scroll view's own
		 * decision.
		 */
		class YScrollDetector extends GestureDetector.SimpleOnGestureListener
		{
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
			{
				OnScrollEvent _initNew = new OnScrollEvent();
				_initNew.execute();
				return true;
			}

			int scrollMax = 0;
		}
	}

	/**
	 * Clears stopNewResult after 3.5 seconds on a Timer thread, spacing out retries after a failed
	 * fetch.
	 */
	private void readyForNewResult(){
		int delay = 3500;
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				stopNewResult=false;
				timer.cancel();
			}
		} , delay);

	}

	/**
	 * Lets the tab host go back first; finishes only when it has no previous screen.
	 */
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed Called");
		boolean b = TabedView.self.goToPrevious(1);
		if(!b){
			finish();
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

	/**
	 * Stops the scroll timer so no OnScrollEvent runs while the activity is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");

		//Stop timer
		if(mHandler!=null){
			mHandler.removeCallbacks(mUpdateTimeTask);
		}
	}

	/**
	 * Runs only in search mode. Removing callbacks before posting keeps at most one timer pending.
	 */
	private void turnOnScrollTimer(){
		if(LOADHTTP){
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, 1000);
		}
	}



	/**
	 * Runs an OnScrollEvent about every second and reposts itself, so thumbnails and further pages
	 * load even when the list is not being dragged.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {

			OnScrollEvent _initNew = new OnScrollEvent();
			_initNew.execute();	

			long start = SystemClock.uptimeMillis();

			mHandler.postAtTime(this, start + 1000);

		}
	};

	/**
	 * Brings the list in line with the tab's current state on every resume. Saved and monitor
	 * lists compare their row count with the database: a lower database count removes the row last
	 * tapped, a higher one rebuilds everything. Then loadVariables may start a fresh load, and
	 * unbuilt search rows resume loading.
	 */
	private void onResumeRestart(){

		TabedView tabView = TabedView.self;
		tabView.addToActivityList();
		turnOnScrollTimer();

		if(al==null){
			initGUI();
		}

		try{
			Log.d(TAG, layoutInner.size()+ ".");
			if(LOADSAVED&&result!=null){
				int beforeLength = layoutInner.size();
				int afterLength = sqlInOut.getSavedItemSize(0);
				// A lower database count is taken to mean the tapped item was deleted in the item
				// view.
				if(beforeLength>afterLength){
					removeItemFromGUI(itemPressed);
				}else if(beforeLength<afterLength){
					resetGUI();
					buildMenuLoadSaved();
					loadSavedItems();
					buildGUI(false);
				}
			}else if(LOADMONITOR&&result!=null){
				int beforeLength = layoutInner.size();
				int afterLength = sqlInOut.getMonitoredItemSize(0);

				if(beforeLength>afterLength){
					Log.d(TAG, itemPressed+ ".");
					removeItemFromGUI(itemPressed);
				}else if(beforeLength<afterLength||Variables.ShowResult_edit){
					// An edit made in the search form also forces a rebuild.
					Variables.ShowResult_edit=false;
					resetGUI();
					buildMenuLoadMonitor(true);
					loadMonitorItems();
					buildGUI(false);
				}

				// Reloads states from the database and redraws each row's picture, since monitors
				// may have changed while the activity was away.
				result = sqlInOut.getMonitoredItems(0);
				for(int i=0; i<result.size();i++){
					LinearLayout ll = (LinearLayout)layoutInner.get(i).getChildAt(0);
					ImageView imgView = (ImageView) ll.getChildAt(0);
					Bitmap resizedBitmap = setNewMonitorPicture(i);
					if(resizedBitmap!=null){
						imgView.setImageBitmap(resizedBitmap);
					}
				}
			}
		}catch(IndexOutOfBoundsException e){

		}

		loadVariables();

		// Search rows still unbuilt after returning: the item chain continues.
		if(result==null||!LOADHTTP||resultPos==result.size()){

		}else{
			stopNewResult=true;
			
			LoadingScroll _initNew = new LoadingScroll();
			_initNew.setLoadGi(false);
			_initNew.execute();	
		}
	}

	/**
	 * Reloads only when needed. On the result tab, it reloads if the search address differs before
	 * "&o=" (so "A&o=2" and "A&o=1" count as the same search) or a reload is forced. On the saved
	 * tab, it reloads if the stored mode changed or none is set. A NullPointerException, as when
	 * httpAddress is still null, forces a reload.
	 */
	private void loadVariables() {

		try{
			TabHost tabHost = TabedView.self.getTabHost();
			if(tabHost.getCurrentTab() == 1){
				if(!httpAddress.split("&o=")[0].equals(Variables.ShowResult_infoString.split("&o=")[0])||Variables.forceSearch){
					Variables.forceSearch = false;
					newResult();
				}
			}else if(tabHost.getCurrentTab() == 2){

				if(LOADSAVED!=Variables.ShowResult_loadSaved_SQL||
						LOADMONITOR!=Variables.ShowResult_loadMonitor_SQL || 
						(!LOADSAVED&&!LOADMONITOR)){
					newResult();		
				}	
			}
		}catch(NullPointerException e){
			Variables.forceSearch = false;
			newResult();		
		}
	}

	/**
	 * Copies the mode for the current tab from Variables, clears the GUI and starts Loading.
	 */
	private void newResult() {

		TabHost tabHost = TabedView.self.getTabHost();
		if(tabHost.getCurrentTab() == 1){
			oldItemFound = false;
			result = Variables.result_HTTP;
			httpAddress = Variables.ShowResult_infoString;
			httpAddressInfo = Variables.ShowResult_infoParameters;
			LOADHTTP = Variables.ShowResult_loadHttp;
			LOADSAVED = Variables.ShowResult_loadSaved;
			LOADMONITOR = Variables.ShowResult_loadMonitor;
			turnOnScrollTimer();
		}else if(tabHost.getCurrentTab() == 2){
			LOADHTTP = Variables.ShowResult_loadHttp_SQL;
			LOADSAVED = Variables.ShowResult_loadSaved_SQL;
			LOADMONITOR = Variables.ShowResult_loadMonitor_SQL;
			Variables.ShowResult_loadSaved_SortType = Prefs.getSortTypeSaved(this);
			Variables.ShowResult_loadMonitor_SortType = Prefs.getSortTypeMonitor(this);
		}

		resetGUI();

		Loading _init = new Loading();
		_init.execute();	

	}

	/**
	 * Clears everything buildGUI and the tasks rely on, including the stored live result, so the
	 * next Loading starts from row 0.
	 */
	private void resetGUI() {
		ll.removeAllViews();
		layoutInner = new ArrayList<LinearLayout>();
		layoutOuter = new ArrayList<LinearLayout>();
		isPressed = new ArrayList<Boolean>();
		result = null;
		vto = null;
		Variables.result_HTTP = null;
		resultPos = 0;
		LASTPOS = 0;
		oldMonitorItemID = null;
	}

	/**
	 * Picture for a monitor row by the state before "#": paused gets the new-item picture, on and
	 * off get their own, and non-pro users always get off. Unknown states return null.
	 */
	private Bitmap setNewMonitorPicture(int id) {
		Bitmap resizedBitmap = null;
		if(Prefs.getProStatus(this)){
			if(result.get(id)[2].split("#")[0].equals("pause")){
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.blocket_monitornew);
				resizedBitmap = getRightSizeBitMap(bm);
				Log.d(TAG, "ON PAUSE");
			}else if(result.get(id)[2].split("#")[0].equals("true")){
				Bitmap bm = BitmapFactory.decodeResource(getResources(), MONITOR_TRUE_PIC);
				resizedBitmap = getRightSizeBitMap(bm);
				Log.d(TAG, "ON TRUE");
			}else if(result.get(id)[2].split("#")[0].equals("false")){
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.blocket_monitorfalse);
				resizedBitmap = getRightSizeBitMap(bm);
				Log.d(TAG, "ON FAlSE");
			}
		}else if(!Prefs.getProStatus(this)){
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.blocket_monitorfalse);
			resizedBitmap = getRightSizeBitMap(bm);
			Log.d(TAG, "ON FALSE");
		}
		return resizedBitmap;
	}

	/**
	 * After a removal, gives each row from start on its new index as id, down to three levels of
	 * children, so taps map to the right row. Children that are not view groups are skipped
	 * through the caught ClassCastException.
	 */
	private void setNewId(int start){


		for(int i=start;i<layoutInner.size();i++){
			layoutInner.get(i).setId(i);
			int numbers = layoutInner.get(i).getChildCount();
			for(int k=0;k<numbers;k++){
				layoutInner.get(i).getChildAt(k).setId(i);
				int numbers2 = ((ViewGroup)layoutInner.get(i).getChildAt(k)).getChildCount();

				
				Log.d(TAG, "numbers2"+numbers2);

				for(int l=0;l<numbers2;l++){
					LinearLayout ll = (LinearLayout)layoutInner.get(i).getChildAt(k);
					ll.getChildAt(l).setId(i);
					int numbers3 = 0;
					try{
						numbers3 = ((ViewGroup)ll.getChildAt(l)).getChildCount();
					}catch(ClassCastException e){}
					
					for(int n=0;n<numbers3;n++){
						LinearLayout ll2 = (LinearLayout)ll.getChildAt(l);
						ll2.getChildAt(n).setId(i);
					}		
				}
			}
		}
	}

	/**
	 * Removes row i from the views, from all parallel lists and from result, then renumbers the
	 * following rows. The slide animation starts first, while the rows' heights can still be read.
	 * A bad index is ignored.
	 */
	private void removeItemFromGUI(int i){


		//Animation
		try{
			animationBounce(i);
			ll.removeView(layoutInner.get(i));
			layoutInner.remove(i);
			ll.removeView(layoutOuter.get(i));
			layoutOuter.remove(i);

			result.remove(i);
			isPressed.remove(i);

			//Reset id
			setNewId(i);
		}
		catch(IndexOutOfBoundsException e){}
	}

	/**
	 * Slides every row after i up by the removed row's height with a bounce, so they close the
	 * gap; one animation object is shared by all of them.
	 */
	private void animationBounce(int i){
		try{
			int height = layoutInner.get(i).getHeight()+layoutOuter.get(i).getHeight();
			int displayLength = 500;
			Animation animation2 = new TranslateAnimation(0.0f, 0.0f, height+0.0f,0f);
			animation2.setDuration(displayLength);
			animation2.setInterpolator(new BounceInterpolator());

			int size = layoutInner.size();
			for(int k=i+1;k<size;k++){
				layoutInner.get(k).startAnimation(animation2);
				layoutOuter.get(k).startAnimation(animation2);
			}

		}catch(IndexOutOfBoundsException e){

		}
	}


	/**
	 * Keeps thumbnails only for a window of rows around the visible one. setLoadingPic, called on
	 * the UI thread before execute, shows spinners inside the window and releases images outside
	 * it. doInBackground decodes the pending images, and onPostExecute puts them in place.
	 */
	protected class LoadingIMG extends AsyncTask<Context,Integer,String>{

		private int from;
		private int to;
		private Bitmap[] bmArray;
		private int numberOfNewBitmaps;

		/**
		 * The window runs from 17 rows before to 18 after, clipped to the list: pos 5 in 100 rows
		 * gives 0 to 23, so 23 slots.
		 */
		private void setFromTo(int pos){
			from = pos-17;
			to = pos+18;


			from = Math.max(0, from);
			to = Math.min(result.size(),to);
			Log.d("FROM: ", from +".");
			Log.d("TO: ", to +".");
			numberOfNewBitmaps=Math.abs(to-from);
			bmArray=new Bitmap[numberOfNewBitmaps];
			setLoadingPic();
		}

		private void setLoadingPic() {

			//Show a spinner for unloaded images in the range
			int k = 0;
			int i;
			for( i=from;i<to;i++){
				try{				
					if(getIMGAddressFromID(i)!=null &&
							resultShow.get(i)==3){

						// Released rows in the window become pending (2); loaded rows are left
						// alone.
						resultShow.set(i, 2);
						try{
							ImageView im = (ImageView) ((LinearLayout)layoutInner.get(i).getChildAt(0)).getChildAt(0);
							im.setVisibility(GONE);

							// getChildAt returns null when there is no second child, so the
							// NullPointerException path adds a new spinner next to the image.
							try{							
								ProgressBar pb = (ProgressBar) ((LinearLayout)layoutInner.get(i).getChildAt(0)).getChildAt(1);
								pb.setVisibility(VISIBLE);
							}catch(NullPointerException e){
								ProgressBar	pb2 = new ProgressBar(getApplicationContext(),null,android.R.attr.progressBarStyle);
								pb2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
								((ViewGroup) layoutInner.get(i).getChildAt(0)).addView(pb2);
							}
						}catch(ClassCastException e){}
					}
				}catch(IndexOutOfBoundsException e){
					Log.d(TAG, "INDEX OUT OF BOUNDS");
					continue;
				}
				k++;
			}

			//Release images before the range
			for( i=0;i<(from);i++){
				// Rows before the window drop their image and are marked released (3).
				try{
					if(resultShow.get(i)!=3){

						resultShow.set(i, 3);
						try{
							ImageView im = (ImageView) ((LinearLayout)layoutInner.get(i).getChildAt(0)).getChildAt(0);
							im.setImageDrawable(null);							
						}catch(ClassCastException e){}
					}
				}catch(IndexOutOfBoundsException e){

				}

			}

			//Release images after the range
			for( i=to;i<result.size();i++){

				try{
					if(resultShow.get(i)!=3){
						resultShow.set(i, 3);
						try{
							ImageView im = (ImageView) ((LinearLayout)layoutInner.get(i).getChildAt(0)).getChildAt(0);
							im.setImageDrawable(null);	
						}catch(ClassCastException e){
						}catch(IndexOutOfBoundsException e){
							Log.d(TAG, "INDEX OUT OF BOUNDS");
						}
					}
				}catch(IndexOutOfBoundsException e){

				}

			}
		}

		protected String doInBackground(Context... params) {
			int k=0;
			for(int i=from;i<to;i++){

				try{
					if(getIMGAddressFromID(i)!=null &&
							resultShow.get(i)==2){
						// Marked loaded before decoding, so a later window update does not queue
						// the row again; a failed decode returns it to released.
						resultShow.set(i, 1);

						Bitmap bm = getRightSizeBitMap(Base64EncodeDecode.base64toBitmap(Base64EncodeDecode.imageHttpToBase64Compress(getIMGAddressFromID(i),Blocket.RESULTPICTURECOMPRESS, false)));
						if(bm!=null){

							bmArray[k]=bm;
						}else{
							resultShow.set(i, 3);
						}
					}
					// k tracks the slot for row i, which is i minus from.
					k++;
				}catch(IndexOutOfBoundsException e){
					Log.d(TAG, "INDEX OUT OF BOUNDS");
				}

			}
			return null;
		}

		protected void onPostExecute(String res){
			super.onPostExecute(res);
			int k=0;

			for(int i=from;i<to;i++){
				// Null slots, for rows that were not pending or whose decode failed, are skipped.
				if(bmArray[k]!=null){
					try{

						ImageView im = (ImageView) ((LinearLayout)layoutInner.get(i).getChildAt(0)).getChildAt(0);
						im.setImageBitmap(bmArray[k]);
						im.setVisibility(VISIBLE);
						Animation a2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha);
						a2.reset();
						im.startAnimation(a2);
						// The spinner added in setLoadingPic sits at index 1 of the image box.
						ViewGroup imageBox = ((ViewGroup) layoutInner.get(i).getChildAt(0));
						try{
							imageBox.removeViewAt(1);
						}catch(NullPointerException e){}
					}catch(ClassCastException e){}
					catch(IndexOutOfBoundsException e){
					}

				}
				k++;
			}
		}
	}
}
