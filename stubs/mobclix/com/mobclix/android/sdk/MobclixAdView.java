/*
 * Stand-in for the Mobclix ad SDK (an ad service, not rebuilt here): an ad view that never
 * shows an ad. getAd reports a failed load to every listener on the UI thread.
 */
package com.mobclix.android.sdk;

import java.util.ArrayList;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MobclixAdView extends View {
	/** The error code reported for every request: there is no ad service here. */
	public static final int NO_AD_SERVICE = -1;

	private final ArrayList<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public MobclixAdView(Context context) {
		super(context);
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		listeners.add(listener);
	}

	public void getAd() {
		handler.post(new Runnable() {
			public void run() {
				for (MobclixAdViewListener listener : listeners)
					listener.onFailedLoad(MobclixAdView.this, NO_AD_SERVICE);
			}
		});
	}
}
