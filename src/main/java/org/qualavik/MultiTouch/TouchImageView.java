/*
 * The multi-touch picture view of ShowImage: the picture starts fitted and centred in the view,
 * two fingers pinch it larger or smaller (never below the fitted size nor above MAX_ZOOM times
 * it) and one finger drags it, within the picture's edges.
 */
package org.qualavik.MultiTouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
	private static final String TAG = "TouchImageView.java";
	/**
	 * A multiple of fitScale, not an absolute scale: with fitScale 1.35 the cap is 5.4.
	 */
	private static final float MAX_ZOOM = 4f;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private final Matrix matrix = new Matrix();
	private final PointF last = new PointF();
	private final PointF mid = new PointF();
	private int mode = NONE;
	private float oldDist = 1f;
	private float fitScale = 1f;
	/**
	 * The matrix's current scale, kept in step by hand because every zoom step needs the ratio
	 * newScale / scale.
	 */
	private float scale = 1f;

	public TouchImageView(Context context) {
		super(context);
		// Without MATRIX scale type setImageMatrix would have no effect on drawing.
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// The picture can arrive before or after the view has a size, so both paths call fitImage;
		// each call resets zoom and pan.
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		// The smaller ratio fits both sides: an 800x600 picture in a 1080x1920 view gives
		// min(1.35, 3.2) = 1.35, so it is drawn 1080x810 and moved down (1920 - 810) / 2 = 555.
		fitScale = Math.min(getWidth() / dw, getHeight() / dh);
		scale = fitScale;
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers 10 pixels or less apart stay in the current mode, which keeps later
			// divisions by oldDist away from a tiny distance.
			if (oldDist > 10f) {
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				last.set(event.getX(), event.getY());
			} else if (mode == ZOOM && event.getPointerCount() > 1) {
				float newDist = spacing(event);
				float newScale = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * newDist / oldDist));
				// The ratio applies only the change since the last move, about the point between
				// the fingers where the pinch began.
				matrix.postScale(newScale / scale, newScale / scale, mid.x, mid.y);
				scale = newScale;
				// Each move then scales by the step since the previous one, not since the pinch
				// began.
				oldDist = newDist;
				Log.d(TAG, "Zoom " + scale / fitScale);
			}
			// Runs after a drag or a zoom alike, since zooming about mid can also push an edge
			// inside the view.
			limitDrag();
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// A side smaller than the view stays centred; a larger one may not leave a gap at its edges.
	private void limitDrag() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		matrix.postTranslate(limit(rect.left, rect.right, getWidth()), limit(rect.top, rect.bottom, getHeight()));
	}

	private float limit(float start, float end, float viewSize) {
		if (end - start <= viewSize) {
			// Centres a side that fits: a side spanning 100 to 910 in a 1080 view moves by 540 -
			// 505 = 35, to 135 to 945.
			return viewSize / 2 - (start + end) / 2;
		} else if (start > 0) {
			// A left or top edge inside the view is pulled back to 0; the next branch pulls a
			// right or bottom edge out to the view's size.
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}
}
