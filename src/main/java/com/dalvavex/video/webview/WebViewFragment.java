/*
 * Every setter stores its value and applies it only when a view exists. onCreateView replays the
 * stored values onto each new view, and onDestroyView drops the view, so settings persist across
 * view recreation.
 */
package com.dalvavex.video.webview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;

/**
 * Shows one web page for WebViewActivity. Settings given before the view exists are kept and applied when it
 * is created. The page gets the JS bridge under {@link #JS_NAME}: the activity's own interface, or a plain
 * {@link JavascriptInterface} when it gives none.
 */
public class WebViewFragment extends Fragment {
    public static final String JS_NAME = "JsBridge";
    /**
     * When the argument is absent, or there are no arguments at all, scroll bars are on.
     */
    private static final String ARG_SCROLL_BAR = "enable_scroll_bar";

    private WebViewWrapper webView;
    private JavascriptInterface jsInterface;
    /**
     * True when jsInterface was created here. That interface is then rebuilt for every new view,
     * while one supplied by the activity is kept.
     */
    private boolean defaultJsInterface;
    private JsCallback callback;
    private String url;
    private String userAgent;
    private DownloadListener downloadListener;

    public static WebViewFragment newInstance(Bundle args) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebViewWrapper(getActivity());
        Bundle args = getArguments();
        // A null argument bundle also enables scroll bars.
        boolean scrollBar = args == null || args.getBoolean(ARG_SCROLL_BAR, true);
        webView.setVerticalScrollBarEnabled(scrollBar);
        webView.setHorizontalScrollBarEnabled(scrollBar);
        if (jsInterface == null || defaultJsInterface) {
            jsInterface = new JavascriptInterface(getActivity(), webView);
            defaultJsInterface = true;
        }
        // Passes on a callback that was set before this interface existed.
        jsInterface.setWebViewCallback(callback);
        webView.addJavascriptInterface(jsInterface, JS_NAME);
        setUserAgent(userAgent);
        setDownloadListener(downloadListener);
        // The URL is loaded last, so the user agent and download listener are already set on the
        // view.
        setUrl(url);
        return webView;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            // Nulling the field makes later setter calls only store their values.
            webView = null;
        }
        super.onDestroyView();
    }

    public void setJavascriptInterface(JavascriptInterface jsInterface) {
        // Takes effect at the next onCreateView. An interface set while a view exists is stored
        // but not added to that view.
        this.jsInterface = jsInterface;
        this.defaultJsInterface = false;
    }

    public void setUrl(String url) {
        this.url = url;
        // An empty URL is stored but does not trigger a load.
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void setCallback(JsCallback callback) {
        this.callback = callback;
        if (jsInterface != null) {
            jsInterface.setWebViewCallback(callback);
        }
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        // An empty user agent is not applied, so the view keeps whatever it already had.
        if (webView != null && !TextUtils.isEmpty(userAgent)) {
            webView.getSettings().setUserAgentString(userAgent);
        }
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        if (webView != null && downloadListener != null) {
            webView.setDownloadListener(downloadListener);
        }
    }
}
