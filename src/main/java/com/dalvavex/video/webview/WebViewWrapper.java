package com.dalvavex.video.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The page view of WebViewFragment: JavaScript and DOM storage on, links open in place. */
public class WebViewWrapper extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public WebViewWrapper(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
