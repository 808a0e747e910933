/*
 * Shows one full-screen picture chosen from a list that arrives as two "@@@@"-joined intent
 * extras, with a scrollable thumbnail strip along the bottom for switching pictures. onCreate
 * starts a LoadImg task, which fetches the picture at imagePos from its web address when a network
 * is up, or decodes the embedded Base64 copy when not. When the task finishes, it builds either
 * the single-touch zoom layout or the multitouch layout on first use and only swaps the image
 * afterwards. It then resizes the affected thumbnails and scrolls the strip to the current one.
 * The fields imagePos, rl and llPictureBar are shared by the UI callbacks and the task; each
 * task hands its own picture to bm on the UI thread.
 */
package org.qualavik.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.qualavik.MultiTouch.TouchImageView;
import org.qualavik.Others.Base64EncodeDecode;
import org.qualavik.SingleTouch.BasicZoomControl;
import org.qualavik.SingleTouch.BasicZoomListener;
import org.qualavik.SingleTouch.ImageZoomView;
import org.caldefen.R;

/**
 * This activity displays the picture in the center and at the bottom it shows a small bar with all
 * pictures that were passed in. Clicking a picture in the bar loads it into the main view.
 * 2 Options: Singletouch view and multitouch view, depending on the preferences.
 */
public class ShowImage extends Activity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Intent extra keys: the first two each hold one "@@@@"-separated string, and the two lists
	 * are indexed in parallel by image position.
	 */
	public static final String IMAGEBASE64 = "IMAGEBASE64";
	public static final String IMAGEHTTPADDRESS = "IMAGEHTTPADDRESS";
	public static final String IMAGEPOS = "IMAGEPOS";
	/**
	 * Last loaded full image; LoadImg writes it off the UI thread and onPostExecute reads it. A
	 * null value counts as a failed load.
	 */
	private Bitmap bm;
	private String imageBase64[];
	private String imageHttpAddress[];
	private LinearLayout llPictureBar;
	/**
	 * Index of the image now shown. It is also the index of its thumbnail, because thumbnails are
	 * added in list order with their id set to that index.
	 */
	private int imagePos;
	/**
	 * Thumbnail divisors for getRightSizeBitMap, where a larger number gives a smaller thumbnail;
	 * BIGSIZE marks the current image.
	 */
	private int NORMALSIZE = 6;
	private int BIGSIZE = 5;
	/**
	 * Counts silent retries after a failed load; reset to 0 only when a load succeeds.
	 */
	private int ERRORTRIES = 0;
	Base64EncodeDecode base64 = new Base64EncodeDecode();
	private TouchImageView tiv;
	private HorizontalScrollView hsvPictures;

	/* LINEAR LAYOUT */
	private LinearLayout ll;
	/* Main Layout */
	private RelativeLayout rl;
	private static final String TAG = "ShowImage.java";

	/**
	 * Created on the UI thread, so tasks posted to it run there.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Called When Activity is first created.
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both extras must be present, or the split throws; a missing IMAGEPOS starts at the first
		// image.
		imageBase64 = getIntent().getStringExtra(IMAGEBASE64).split("@@@@");
		imageHttpAddress = getIntent().getStringExtra(IMAGEHTTPADDRESS).split(
				"@@@@");
		imagePos = getIntent().getIntExtra(IMAGEPOS, 0);
		new LoadImg().execute();
	}

	@Override
	public void onResume() {
		
		super.onResume();
		Log.d(TAG,"onResume");
		// The preference string must be numeric or valueOf throws. Values other than 1 to 3 leave
		// the current orientation request unchanged.
		switch (Integer.valueOf(Prefs.getOrientation(this))){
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

	/**
	 * Helperfunction: Show an Message if the displaying failed two time one after another.
	 */
	private void errorMessage(final int clickId) {
		// The first consecutive failure retries silently (ERRORTRIES 0 to 1). Later failures show
		// a yes/no dialog, because the counter stays at 1 until a load succeeds.
		try {
			if (ERRORTRIES < 1) {
				ERRORTRIES++;
				LoadImg retry = new LoadImg();
				retry.setClickId(clickId);
				retry.execute();
			} else {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// Yes retries without incrementing ERRORTRIES, so another failure shows
						// this dialog again; No closes the activity.
						case DialogInterface.BUTTON_POSITIVE:
							LoadImg retry = new LoadImg();
							retry.setClickId(clickId);
							retry.execute();
							break;
	
						case DialogInterface.BUTTON_NEGATIVE:
							finish();
							break;
						}
					}
				};
	
				String message =  getString(R.string.toast_error);
	
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(message)
						.setPositiveButton(getString(R.string.message_yes), dialogClickListener)
						.setNegativeButton(getString(R.string.message_no), dialogClickListener).show();
			}
		} catch (WindowManager.BadTokenException e) {
		}

	}

	/**
	 * Helperfunction: Enable the zoom message
	 */
	private void enableMessage() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ZOOMMESSAGE", true);
		editor.commit();
	}

	/**
	 * Base Layout for a singletouch image view.
	 * The images arent cutted - they can be moved and zoomed. The zoom
	 * controls are built once and the zoom state is reset for every new image.
	 */
	
	private BasicZoomControl mZoomControl;
	private BasicZoomListener mZoomListener;
	private ImageZoomView mZoomView;

	/**
	 * The layout is built only once, while mZoomControl is still null, and later calls just swap
	 * the image. Assigning rl here also tells later LoadImg runs to skip their progress dialog.
	 */
	private void singleScroll() {
		if (mZoomControl == null) {
			setContentView(R.layout.singlezoom);
			mZoomControl = new BasicZoomControl();
			mZoomListener = new BasicZoomListener();
			mZoomListener.setZoomControl(mZoomControl);
			mZoomView = (ImageZoomView) findViewById(R.id.zoomview);
			mZoomView.setZoomState(mZoomControl.getZoomState());
			mZoomView.setOnTouchListener(mZoomListener);
			
			rl = (RelativeLayout) findViewById(R.id.singleZoom_relativeLayout);
			
			ll = new LinearLayout(this);
			ll.setBackgroundResource(R.color.black_transparent);
			hsvPictures = new HorizontalScrollView(this);
			RelativeLayout.LayoutParams pSv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			pSv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			ll.setLayoutParams(pSv);
			ll.setGravity(Gravity.CENTER);
			
			// Only the bar container is attached to the inflated layout, aligned to its bottom
			// edge, so it overlays the zoom view.
			llPictureBar = getPictureBar();
			hsvPictures.addView(llPictureBar);
			
			ll.addView(hsvPictures);

			rl.addView(ll);
		}

	mZoomView.setImage(bm);
	// Passes the new image's aspect quotient to the control, then recentres the view so each new
	// image starts unzoomed.
	mZoomControl.setAspectQuotient(mZoomView.getAspectQuotient());
	resetZoomState();
	
	Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
	animation.reset();
	mZoomView.startAnimation(animation);
	mZoomView.setVisibility(View.VISIBLE);
	

}

	/**
	 * This function displays the image with the right size in Multiscroll view
	 * 
	 */
	private void multiScroll() {
		
		// Builds the root and bar container only on the first call. The container ll is kept and
		// re-attached on every later call.
		if (rl == null) {

			rl = new RelativeLayout(this);
			rl.setLayoutParams(new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT));

			ll = new LinearLayout(this);
			ll.setBackgroundResource(R.color.black_transparent);
			hsvPictures = new HorizontalScrollView(this);
			RelativeLayout.LayoutParams pSv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			pSv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			ll.setLayoutParams(pSv);
			ll.setGravity(Gravity.CENTER);
			
			llPictureBar = getPictureBar();
			hsvPictures.addView(llPictureBar);
			
			ll.addView(hsvPictures);

			setContentView(rl);
		
		}

		// Drops the previous TouchImageView. A fresh one is added before ll so the bar is drawn on
		// top of the image.
		rl.removeAllViews();
		tiv = new TouchImageView(this);
		tiv.setLayoutParams(new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.CENTER));
		rl.addView(tiv);
		rl.addView(ll);
		
		// Usual code for reszising a bitmap
		Display display = getWindowManager().getDefaultDisplay();
		float witdhTargetMax = display.getWidth();
		float heightTargetMax = display.getHeight();

		int bitmapWidth = bm.getWidth();
		int bitmapHeight = bm.getHeight();
		// Fits the bitmap inside the display: first scale to full width, then fall back to full
		// height if the result is too tall. With a 480x800 display and a 600x1200 image, 0.8 gives
		// a height of 960, which exceeds 800, so the scale becomes 800/1200 ≈ 0.667 (400x800).
		float scaleWidthTarget = witdhTargetMax / bitmapWidth;

		if (bitmapHeight * scaleWidthTarget > heightTargetMax) {
			scaleWidthTarget = heightTargetMax / bitmapHeight;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidthTarget, scaleWidthTarget);

		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, bitmapWidth,
				bitmapHeight, matrix, true);
		tiv.setImageBitmap(resizedBitmap);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
		animation.reset();
		tiv.startAnimation(animation);
		tiv.setVisibility(View.VISIBLE);

		// Immediate scroll attempt; onPostExecute repeats it after a short delay.
		getVisiblePos(imagePos);
		
		

	}


	/**
	 * Replaces a picture in the bar at the bottom with a picture of the given size
	 * @param pos from witch pos the pic is to replace
	 * @param size to which size the new picture is to shrink
	 */
	private void replacePicInPictureBar(final int pos, final int size) {
		// Swaps the child at pos for a freshly scaled thumbnail with the same id and listeners.
		// Child index and image index therefore stay equal. A NullPointerException is swallowed,
		// leaving the bar as it was.
		try {
		llPictureBar.removeViewAt(pos);
		ImageView img = new ImageView(this);
		img.setImageBitmap(getRightSizeBitMap(size, base64.base64toBitmap(imageBase64[pos])));
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setPadding(15, 15, 15 , 15);
		img.setId(pos);
		img.setOnClickListener(this);
		img.setOnTouchListener(this);
		llPictureBar.addView(img, pos);
		
		} catch (NullPointerException e) {}
	}
	
	/**
	 * Replaces a picture in the bar at the bottom with a progressbar
	 * @param pos of the picture witch has to be replaced
	 */
	private void replacePicInPictureBarProgressBar(int pos) {
		try {
		// Reads the current thumbnail's size before removing it, so the spinner placeholder takes
		// the same space and the bar does not shift.
		int width = llPictureBar.getChildAt(pos).getWidth();
		int height = llPictureBar.getChildAt(pos).getHeight();
		llPictureBar.removeViewAt(pos);
		LinearLayout ll = new LinearLayout(this);
		ll.setGravity(Gravity.CENTER);
		ll.setLayoutParams(new LinearLayout.LayoutParams(width,height));
		ProgressBar pb2 = new ProgressBar(getApplicationContext(), null, android.R.attr.progressBarStyleSmall);	
		pb2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.setPadding(15, 10, 15, 10);
		ll.addView(pb2);
		llPictureBar.addView(ll,pos);
		
		} catch (NullPointerException e) {}
	}
	
	/**
	 * Creates the image bar at the bottom
	 * @return view
	 */
	private LinearLayout getPictureBar() {
		LinearLayout llPictures = new LinearLayout(this);
		llPictures.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		llPictures.setGravity(Gravity.CENTER);
		llPictures.setOrientation(LinearLayout.HORIZONTAL);
		// With a single image the strip stays empty and only the main picture is shown.
		if (imageBase64.length > 1) {
			for (int i = 0; i < imageBase64.length; i++) {
				ImageView img = new ImageView(this);
				int size;
				if (i == imagePos) {
					size = BIGSIZE;
				} else {
					size = NORMALSIZE;
				}
				
				// Each thumbnail is decoded from the Base64 list, never from the web address. The
				// current image uses the smaller divisor, so it is drawn larger.
				img.setImageBitmap(getRightSizeBitMap(size, base64.base64toBitmap(imageBase64[i])));
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				img.setPadding(15, 10, 15, 10);
				// The index doubles as the view id, which onClick and the replace helpers rely on.
				img.setId(i);
				img.setOnClickListener(this);
				img.setOnTouchListener(this);
				llPictures.addView(img);
				
			}
		
		}
		return llPictures;

	}

	/**
	 * Change the resource if the ImageView in the picturebar at the bottom is touched byt the user
	 * @param v as a link to the view which is touched in the pictureBar
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Highlights the touched thumbnail and clears it on release or cancel. Returning false
		// lets the event go on to onClick.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			v.setBackgroundResource(R.layout.customshape_pressed);
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundResource(0);
		}

		return false;
	}

	/**
	 * On click listener for the picture bar
	 * Calls the next image if a pitcure in the picture bar is clicked by the user
	 */
	@Override
	public void onClick(View v) {
		
		// Fades out whichever main view exists, tiv in multitouch mode or mZoomView in
		// single-touch mode.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
		animation.reset();
		if (tiv != null){
		tiv.startAnimation(animation);
		tiv.setVisibility(View.GONE);
		}
		if (mZoomView != null) {
		mZoomView.startAnimation(animation);
		mZoomView.setVisibility(View.GONE);
		}
		
		
		replacePicInPictureBarProgressBar(v.getId());
		// The old position goes to the task so its thumbnail is shrunk back to NORMALSIZE.
		// imagePos must change before execute, because doInBackground loads by imagePos.
		LoadImg load = new LoadImg();
		load.setClickId(imagePos);
		imagePos = v.getId();
		load.execute();
			
	}

	/**
	 * Helperfunction: Returns the size for the imag in the pictureBar which depends on the witdh of the app
	 * @param size which the user wants for the ImageView (the higher the smaller the image is
	 * @param bm which represents the image
	 * @return bitmap for the ImageView 
	 */
	private Bitmap getRightSizeBitMap(int size, Bitmap bm) {
		Display display = getWindowManager().getDefaultDisplay();
		Bitmap resizedBitmap;
		if (bm != null) {
			// Thumbnail height is 70% of the shorter screen side divided by size, and both axes
			// scale by the same factor. With a 480 px short side and size 6, the target height is
			// 480/6*0.7 = 56, so a 400 px high bitmap scales by 0.14. A null bitmap yields null.
			float w = Math.min(display.getWidth(), display.getHeight());
	
			float thumbHeight = (float) (w / size * 0.7);
			float scale = thumbHeight / bm.getHeight();
	
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			Log.d("SCALE", scale + ".");
			
				 resizedBitmap = Bitmap.createBitmap(bm, 0, 0,
					bm.getWidth(), bm.getHeight(), matrix, true);	
		} else {
			resizedBitmap = null;
		}
		return resizedBitmap;
	

	}

	/**
	 * Remove all listeners
	 * Recycle the bitmap for RAM
	 */
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		try {
			// A NullPointerException is caught here when no image or zoom view was ever created.
			// In single-touch mode the listener and zoom-state observers are detached after
			// recycling.
			bm.recycle();

			if (!Prefs.getMultiZoom(this)) {
				mZoomView.setOnTouchListener(null);
				mZoomControl.getZoomState().deleteObservers();
			}
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Scroll to the current image in the bar at the bottom
	 * @param pos of the image in picture bar.
	 */
	private void getVisiblePos(int pos) {
		try {
			Display display = getWindowManager().getDefaultDisplay();
			// Centres the thumbnail at pos. The offset is the summed widths of the children before
			// it, plus half its own width, minus half the screen width. With three 100 px
			// thumbnails before pos and a 480 px screen: 300 + 50 − 240 = 110.
			int childWidthSum = 0;
			for (int i = 0; i < pos; i++) {
				childWidthSum = childWidthSum + llPictureBar.getChildAt(i).getWidth();
			}
	
			final int scrollTo = childWidthSum
					+ (llPictureBar.getChildAt(pos).getWidth() / 2)
					- (display.getWidth() / 2);
			hsvPictures.smoothScrollTo(scrollTo, 0);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	
	// Button ids, used to listen for a user's selection of zoom pan
	private static final int MENU_ID_ZOOM = 0;
	private static final int MENU_ID_PAN = 1;
	private static final int MENU_ID_RESET = 2;

	/**
	 * Zoom and pan options/icon creation shown when the user selects "Menu" button
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The zoom, pan and reset items exist only in single-touch mode, where mZoomListener and
		// mZoomControl are set up.
		if (!Prefs.getMultiZoom(this)){
		menu.add(Menu.NONE, MENU_ID_ZOOM, 0, "Zoom");
		menu.add(Menu.NONE, MENU_ID_PAN, 1, "Move");
		menu.add(Menu.NONE, MENU_ID_RESET, 2, "Reset");
		}
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!Prefs.getMultiZoom(this)){
		switch (item.getItemId()) {
		case MENU_ID_ZOOM:
			mZoomListener.setControlType(BasicZoomListener.ControlType.ZOOM);
			break;
		case MENU_ID_PAN:
			mZoomListener.setControlType(BasicZoomListener.ControlType.PAN);
			break;
		case MENU_ID_RESET:
			resetZoomState();
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Centres the pan at 0.5/0.5 and sets zoom to 1. It then notifies observers of the zoom state
	 * that singleScroll gave to mZoomView. It requires mZoomControl to have been created.
	 */
	private void resetZoomState() {
		mZoomControl.getZoomState().setPanX(0.5f);
		mZoomControl.getZoomState().setPanY(0.5f);
		mZoomControl.getZoomState().setZoom(1f);
		mZoomControl.getZoomState().notifyObservers();

	}



	/**
	 * Disable the message when the activity is shown first: "zoom and press...."
	 */
	private void editPrefs() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ZOOMMESSAGE", false);
		editor.commit();
	}
	
	
	/**
	 * Build and show the message "zoom and press...."
	 */
	private void prefInfoMessage() {

		// Tapping OK stores false under ZOOMMESSAGE. BadTokenException is ignored in case the
		// activity window is no longer valid.
		try {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(
					ShowImage.this);
			alertbox.setMessage(getString(R.string.message_singleOrMultitouch));
			alertbox.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							editPrefs();
						}
					});
			alertbox.show();
		} catch (WindowManager.BadTokenException e) {
		}
	}
	
	
	/**
	 * Check if the mobile has an internet connection
	 * @return true if it does and false if it doesnt
	 */
	  public boolean isOnline() {
	        ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        // A null active network means offline, and a connection still being set up counts as
	        // online.
	        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	            return true;
	        }
	        return false;
	    }
	  
	  /**
	   * Helperclass for the Thread which loads the image
	   */
	protected class LoadImg extends AsyncTask<Context, Integer, String> {

		/**
		 * Created only when no layout exists yet; otherwise it stays null and dismiss is skipped
		 * through the caught exception.
		 */
		ProgressDialog progressDialog;

		/**
		 * Position the previous image held, so its thumbnail is reset to NORMALSIZE. It stays 0
		 * when set by the initial load in onCreate.
		 */
		protected int loadingInt = 1;
		private int clickId;
		private Bitmap loadedBm;

		/**
		 * Sets the id of the old image.
		 */
		public void setClickId(int id) {
			clickId = id;
		}

		
		/**
		 * Load the image from the web when online, otherwise convert the
		 * Base64 encoded Image to a bitmap during background processes.
		 */
		@Override
		protected String doInBackground(Context... params) {

			if (isOnline()) {
				// Network state is checked again here, so it can differ from the check in
				// onPreExecute. Either way a failed decode leaves loadedBm null, which
				// onPostExecute handles.
				loadedBm = base64.base64toBitmap(base64.imageHttpToBase64(imageHttpAddress[imagePos]));
			} else {
				loadedBm = base64.base64toBitmap(imageBase64[imagePos]);
			}

			return "DONE";
		}

		/**
		 * If the loading is complete dismiss the loading message and set the image in a new view.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			bm = loadedBm;

			try {
				progressDialog.dismiss();

			} catch (NullPointerException e) {

			}
			if (bm == null) {
				errorMessage(clickId);
			} else {
				if (Prefs.getMultiZoom(getApplicationContext())) {
					// Success clears the retry counter. clickId is resized before imagePos so
					// that, when both are the same position, the larger thumbnail wins.
					ERRORTRIES = 0;
				multiScroll();
				replacePicInPictureBar(clickId, NORMALSIZE);
				replacePicInPictureBar(imagePos, BIGSIZE);
				// Delayed so the thumbnails just replaced have been laid out and report real
				// widths to getVisiblePos.
				mHandler.postDelayed(mUpdateTimeTask, 50);
				} else {
					ERRORTRIES = 0;
					singleScroll();
					replacePicInPictureBar(clickId, NORMALSIZE);
					replacePicInPictureBar(imagePos, BIGSIZE);
					mHandler.postDelayed(mUpdateTimeTask, 50);
				}
			}

			// Checked after every load, success or failure.
			if (Prefs.getShowZoomMessage(getApplicationContext())) {
				prefInfoMessage();
			}

		}

		/**
		 * Shows a progress dialog while no layout has been built yet.
		 * If there is no internet connection, tells the user that a low quality image is loaded.
		 */
		@Override
		protected void onPreExecute() {
			
			// A null rl means no layout has been built yet, so this is the first load.
			if (rl == null) {
				progressDialog = new ProgressDialog(ShowImage.this);
				progressDialog.setMessage(getApplicationContext().getString(
						R.string.toast_loading));
				progressDialog.show();
				
			}
			if (!isOnline()) {
				Toast toast = Toast.makeText(getApplicationContext(),
						getApplicationContext().getString(R.string.toast_loadingLowQImg), Toast.LENGTH_LONG);
				toast.show();
			}
			
			super.onPreExecute();
		}

	}

	/**
	 * Scrolls the picture bar at the bottom to the current image
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		// Reads imagePos when it runs, not when it is posted.
		public void run() {
			getVisiblePos(imagePos);
		}
	};


	
}
