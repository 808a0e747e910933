package org.qualavik.SingleTouch;

import java.util.Observable;

public class ZoomState extends Observable {
	public void setPanX(float panX) { throw new UnsupportedOperationException(); }
	public void setPanY(float panY) { throw new UnsupportedOperationException(); }
	public void setZoom(float zoom) { throw new UnsupportedOperationException(); }
}
