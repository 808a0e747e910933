package org.qualavik.View;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A dialog without a title that shows one layout, such as the about text or the changelog.
 * Touching outside it or pressing back closes it.
 */
public class CustomizeDialog extends Dialog {
	public CustomizeDialog(Context context, int layout) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		setCanceledOnTouchOutside(true);
	}
}
