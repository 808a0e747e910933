/*
 * Stand-in for the Mobclix ad SDK (an ad service, not rebuilt here): the 300x50 banner the
 * app adds to its screens. It behaves as MobclixAdView: no ads, every load fails.
 */
package com.mobclix.android.sdk;

import android.content.Context;

public class MobclixMMABannerXLAdView extends MobclixAdView {
	public MobclixMMABannerXLAdView(Context context) {
		super(context);
	}
}
