package org.qualavik.SingleTouch;

public class BasicZoomControl {
	public ZoomState getZoomState() { throw new UnsupportedOperationException(); }
	public void setAspectQuotient(AspectQuotient aspectQuotient) { throw new UnsupportedOperationException(); }
}
