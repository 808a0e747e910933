/*
 * What the single-touch view shows: the picture point at the centre of the view (panX, panY as
 * fractions of the picture's width and height, 0.5/0.5 is the middle) and the zoom (1 shows the
 * whole picture). BasicZoomControl changes it, ImageZoomView observes it and draws from it.
 */
package org.qualavik.SingleTouch;

import java.util.Observable;

public class ZoomState extends Observable {
	private float mPanX = 0.5f;
	private float mPanY = 0.5f;
	private float mZoom = 1f;

	public float getPanX() {
		return mPanX;
	}

	public float getPanY() {
		return mPanY;
	}

	public float getZoom() {
		return mZoom;
	}

	/**
	 * The zoom along x; a picture wider than the view (aspect quotient above 1) fills the width at
	 * zoom 1, a narrower one fills the height and so shows less than the full width.
	 */
	public float getZoomX(float aspectQuotient) {
		return Math.min(mZoom, mZoom * aspectQuotient);
	}

	public float getZoomY(float aspectQuotient) {
		return Math.min(mZoom, mZoom / aspectQuotient);
	}

	// Each setter marks the state changed, so the caller's notifyObservers reaches the view.
	public void setPanX(float panX) {
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}
}
