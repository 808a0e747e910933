/*
 * The picture's width/height ratio divided by the view's, kept by ImageZoomView and observed by
 * BasicZoomControl, which needs it to turn zoom and pan into fractions of the picture.
 */
package org.qualavik.SingleTouch;

import java.util.Observable;

public class AspectQuotient extends Observable {
	private float mAspectQuotient = 1f;

	public float get() {
		return mAspectQuotient;
	}

	public void updateAspectQuotient(float viewWidth, float viewHeight, float contentWidth,
			float contentHeight) {
		float aspectQuotient = (contentWidth / contentHeight) / (viewWidth / viewHeight);
		if (aspectQuotient != mAspectQuotient) {
			mAspectQuotient = aspectQuotient;
			setChanged();
		}
	}
}
