package org.qualavik.View;

import android.webkit.WebViewClient;

public class CustomWebView extends WebViewClient {
}
