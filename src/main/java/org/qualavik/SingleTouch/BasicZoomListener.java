package org.qualavik.SingleTouch;

import android.view.MotionEvent;
import android.view.View;

public class BasicZoomListener implements View.OnTouchListener {
	public enum ControlType {
		PAN, ZOOM
	}
	public void setZoomControl(BasicZoomControl control) { throw new UnsupportedOperationException(); }
	public void setControlType(ControlType controlType) { throw new UnsupportedOperationException(); }
	public boolean onTouch(View v, MotionEvent event) { throw new UnsupportedOperationException(); }
}
