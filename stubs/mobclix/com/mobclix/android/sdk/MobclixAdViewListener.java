/*
 * Stand-in for the Mobclix ad SDK (an ad service, not rebuilt here): the listener the app's
 * ad banners report to. It holds exactly the callbacks TabedView and ShowItem implement.
 */
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
	public String keywords();

	public String query();

	public void onAdClick(MobclixAdView adView);

	public void onCustomAdTouchThrough(MobclixAdView adView, String string);

	public void onFailedLoad(MobclixAdView adView, int errorCode);

	public boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode);

	public void onSuccessfulLoad(MobclixAdView adView);
}
