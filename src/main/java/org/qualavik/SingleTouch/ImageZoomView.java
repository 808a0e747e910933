package org.qualavik.SingleTouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

public class ImageZoomView extends View {
	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setZoomState(ZoomState state) { throw new UnsupportedOperationException(); }
	public void setImage(Bitmap bitmap) { throw new UnsupportedOperationException(); }
	public AspectQuotient getAspectQuotient() { throw new UnsupportedOperationException(); }
}
