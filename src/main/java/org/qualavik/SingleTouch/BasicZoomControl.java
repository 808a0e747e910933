/*
 * Zooms and pans the ZoomState that ShowImage hands to ImageZoomView. The zoom stays between
 * MIN_ZOOM (the whole picture) and MAX_ZOOM, and the pan keeps the shown part inside the picture;
 * a side of the picture that fits in the view stays centred.
 */
package org.qualavik.SingleTouch;

import java.util.Observable;
import java.util.Observer;

public class BasicZoomControl implements Observer {
	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 16f;

	private final ZoomState mState = new ZoomState();
	private AspectQuotient mAspectQuotient;

	public ZoomState getZoomState() {
		return mState;
	}

	public void setAspectQuotient(AspectQuotient aspectQuotient) {
		if (mAspectQuotient != null) {
			mAspectQuotient.deleteObserver(this);
		}
		mAspectQuotient = aspectQuotient;
		mAspectQuotient.addObserver(this);
	}

	/**
	 * Multiplies the zoom by f and keeps the picture point under (x, y), given as fractions of
	 * the view, where it is.
	 */
	public void zoom(float f, float x, float y) {
		final float aq = mAspectQuotient.get();
		final float prevZoomX = mState.getZoomX(aq);
		final float prevZoomY = mState.getZoomY(aq);

		mState.setZoom(mState.getZoom() * f);
		limitZoom();

		final float newZoomX = mState.getZoomX(aq);
		final float newZoomY = mState.getZoomY(aq);
		mState.setPanX(mState.getPanX() + (x - 0.5f) * (1f / prevZoomX - 1f / newZoomX));
		mState.setPanY(mState.getPanY() + (y - 0.5f) * (1f / prevZoomY - 1f / newZoomY));
		limitPan();

		mState.notifyObservers();
	}

	/**
	 * Moves the shown part by dx, dy, given as fractions of the view.
	 */
	public void pan(float dx, float dy) {
		final float aq = mAspectQuotient.get();
		mState.setPanX(mState.getPanX() + dx / mState.getZoomX(aq));
		mState.setPanY(mState.getPanY() + dy / mState.getZoomY(aq));
		limitPan();

		mState.notifyObservers();
	}

	// How far the centre may move from the middle: half the part of the picture that is hidden.
	private float getMaxPanDelta(float zoom) {
		return Math.max(0f, 0.5f * ((zoom - 1) / zoom));
	}

	private void limitZoom() {
		if (mState.getZoom() < MIN_ZOOM) {
			mState.setZoom(MIN_ZOOM);
		} else if (mState.getZoom() > MAX_ZOOM) {
			mState.setZoom(MAX_ZOOM);
		}
	}

	private void limitPan() {
		final float aq = mAspectQuotient.get();
		final float maxPanX = getMaxPanDelta(mState.getZoomX(aq));
		final float maxPanY = getMaxPanDelta(mState.getZoomY(aq));
		mState.setPanX(Math.max(0.5f - maxPanX, Math.min(0.5f + maxPanX, mState.getPanX())));
		mState.setPanY(Math.max(0.5f - maxPanY, Math.min(0.5f + maxPanY, mState.getPanY())));
	}

	/**
	 * A new picture or view size changes the aspect quotient, so the limits are applied again.
	 */
	public void update(Observable observable, Object data) {
		limitZoom();
		limitPan();
		mState.notifyObservers();
	}
}
