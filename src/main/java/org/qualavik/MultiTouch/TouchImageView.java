package org.qualavik.MultiTouch;

import android.content.Context;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
	public TouchImageView(Context context) {
		super(context);
	}
}
