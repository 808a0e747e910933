package org.qualavik.View;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.caldefen.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualavik.MultiTouch.TouchImageView;
import org.qualavik.Others.Base64EncodeDecode;
import org.qualavik.SingleTouch.AspectQuotient;
import org.qualavik.SingleTouch.BasicZoomControl;
import org.qualavik.SingleTouch.ZoomState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowImageTest {
	// The three pictures of the stand-in's ad 3100102, each a shade darker than the one before.
	private static final String PICTURE = "http://www.segundamano.es/fotos/3100102-";

	@Before
	public void setUp() {
		SiteStandIn.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private ShowImage open(boolean multiTouch) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("MULTIZOOM", multiTouch).putBoolean("ZOOMMESSAGE", false).commit();
		StringBuilder http = new StringBuilder();
		StringBuilder base64 = new StringBuilder();
		for (int n = 0; n < 3; n++) {
			http.append(n > 0 ? "@@@@" : "").append(PICTURE + n + ".png");
			base64.append(n > 0 ? "@@@@" : "")
					.append(Base64EncodeDecode.imageHttpToBase64Compress(PICTURE + n + ".png", 50, false));
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShowImage.class)
				.putExtra(ShowImage.IMAGEHTTPADDRESS, http.toString())
				.putExtra(ShowImage.IMAGEBASE64, base64.toString()).putExtra(ShowImage.IMAGEPOS, 0);
		ShowImage image = Robolectric.buildActivity(ShowImage.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return image;
	}

	private static Bitmap render(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	private static int colour(int n) {
		return Base64EncodeDecode.base64toBitmap(Base64EncodeDecode.imageHttpToBase64(PICTURE + n + ".png"))
				.getPixel(0, 0);
	}

	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, toY, 0));
	}

	@Test
	public void thumbnailShowsItsPictureMenuZoomsMovesResetsAndPinchZooms() {
		ShowImage image = open(false);
		View zoom = image.findViewById(R.id.zoomview);
		ViewGroup strip = (ViewGroup) image.findViewById(0).getParent();
		assertEquals(3, strip.getChildCount());
		int h = zoom.getHeight();
		Bitmap shown = render(zoom);
		assertEquals(colour(0), shown.getPixel(zoom.getWidth() / 2, h / 2));
		// The picture is wider than the view, so at zoom 1 its top edge is left empty.
		assertEquals(0, shown.getPixel(zoom.getWidth() / 2, 1));

		image.findViewById(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(colour(2), render(zoom).getPixel(zoom.getWidth() / 2, h / 2));

		// Zoom (the default) grows the picture on an upward drag until it fills the view.
		shadowOf(image).clickMenuItem(0);
		drag(zoom, h * 0.9f, h * 0.1f);
		assertEquals(colour(2), render(zoom).getPixel(zoom.getWidth() / 2, 1));
		shadowOf(image).clickMenuItem(2);
		assertEquals(0, render(zoom).getPixel(zoom.getWidth() / 2, 1));
		// Move pans instead: the same drag leaves the zoom as it was.
		shadowOf(image).clickMenuItem(1);
		drag(zoom, h * 0.9f, h * 0.1f);
		assertEquals(0, render(zoom).getPixel(zoom.getWidth() / 2, 1));

		// With multi-touch zoom on, two fingers moving from 40 to 120 px apart triple the picture.
		image = open(true);
		ViewGroup content = (ViewGroup) image.findViewById(android.R.id.content);
		TouchImageView tiv = (TouchImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		float before = scale(tiv);
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		p[1].id = 1;
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		c[0].x = 100; c[0].y = 200; c[1].x = 140; c[1].y = 200;
		tiv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
		tiv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
		c[0].x = 60; c[1].x = 180;
		tiv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals(3f, scale(tiv) / before, 0.01f);
	}

	private static float scale(TouchImageView tiv) {
		float[] m = new float[9];
		tiv.getImageMatrix().getValues(m);
		return m[Matrix.MSCALE_X];
	}

	@Test
	public void zoomControlKeepsZoomAndPanWithinThePicture() {
		BasicZoomControl control = new BasicZoomControl();
		AspectQuotient aq = new AspectQuotient();
		// A picture twice as wide (relative to its height) as the view.
		aq.updateAspectQuotient(100, 100, 200, 100);
		control.setAspectQuotient(aq);
		ZoomState s = control.getZoomState();

		control.zoom(100f, 0.5f, 0.5f);
		assertEquals(16f, s.getZoom(), 0f);
		control.zoom(0.001f, 0.5f, 0.5f);
		assertEquals(1f, s.getZoom(), 0f);
		// At zoom 1 the whole picture shows, so there is nothing to pan to.
		control.pan(1f, 1f);
		assertEquals(0.5f, s.getPanX(), 0f);
		assertEquals(0.5f, s.getPanY(), 0f);

		// At zoom 4 a quarter of the width shows (pan 0.125 to 0.875), half of the height.
		control.zoom(4f, 0.5f, 0.5f);
		control.pan(10f, -10f);
		assertEquals(0.875f, s.getPanX(), 1e-6f);
		assertEquals(0.25f, s.getPanY(), 1e-6f);
		// Zooming out to 2 pulls the pan back inside the picture (at most 0.75).
		control.zoom(0.5f, 0f, 0.5f);
		assertEquals(0.75f, s.getPanX(), 1e-6f);
	}
}
