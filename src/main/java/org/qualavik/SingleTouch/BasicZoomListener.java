/*
 * The single-touch OnTouchListener of ImageZoomView. A drag zooms (up zooms in, down out, about
 * the point first touched) or pans, as the control type from ShowImage's menu says.
 */
package org.qualavik.SingleTouch;

import android.view.MotionEvent;
import android.view.View;

public class BasicZoomListener implements View.OnTouchListener {
	public enum ControlType {
		PAN, ZOOM
	}

	private ControlType mControlType = ControlType.ZOOM;
	private BasicZoomControl mZoomControl;
	private float mX;
	private float mY;
	private float mDownX;
	private float mDownY;

	public void setZoomControl(BasicZoomControl control) {
		mZoomControl = control;
	}

	public void setControlType(ControlType controlType) {
		mControlType = controlType;
	}

	public boolean onTouch(View v, MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mX = x;
			mY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Distances are fractions of the view, so the same drag does the same on any screen.
			final float dx = (x - mX) / v.getWidth();
			final float dy = (y - mY) / v.getHeight();
			if (mControlType == ControlType.ZOOM) {
				mZoomControl.zoom((float) Math.pow(20, -dy), mDownX / v.getWidth(),
						mDownY / v.getHeight());
			} else {
				// The picture follows the finger, so the shown part moves the other way.
				mZoomControl.pan(-dx, -dy);
			}
			mX = x;
			mY = y;
			break;
		}
		return true;
	}
}
