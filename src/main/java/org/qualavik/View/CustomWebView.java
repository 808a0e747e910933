/*
 * The WebViewClient of ShowItem's web-page mode (the "open ads as web page" preference): links
 * tapped on the ad page open in the same WebView instead of leaving the app for the browser.
 */
package org.qualavik.View;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebView extends WebViewClient {
	private static final String TAG = "CustomWebView.java";

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.d(TAG, "Loading " + url);
		view.loadUrl(url);
		return true;
	}
}
