/*
 * Hosts a web page in a fragment, configured from intent extras for title, URL, stat page id and
 * full-screen mode. On create it reads the extras and builds the title bar. It then adds the web
 * view fragment when the network is up, or inflates a retry view when it is not. URL, JS callback,
 * user agent and download listener are cached in fields and forwarded to the fragment only once it
 * exists, so a retry that creates the fragment later can replay them. Subclasses can supply a
 * JavascriptInterface and turn off the scroll bar through overridable hooks.
 */
package com.dalvavex.video.webview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;

import com.dalvavex.net.NetworkStatus;
import com.dalvavex.utils.ActivityTracker;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.base.ScrollbackBaseActivity;
import com.dalvavex.video.widget.CommonTitleBar;

public class WebViewActivity extends ScrollbackBaseActivity implements View.OnClickListener {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PAGE_ID = "page_id";
    public static final String EXTRA_HIDE_TITLE = "hide_title";

    private String title;
    private String url;
    private String pageId;
    private boolean hideTitle;

    protected CommonTitleBar titleBar;
    private WebViewFragment webViewFragment;
    private View retryView;

    private JsCallback callback;
    private String userAgent;
    private DownloadListener downloadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntentExtras();

        // Window features must be requested before setContentView, which is why the extras are
        // read first; hidden-title mode also makes the window full screen.
        if (hideTitle) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_webview);
        initViews();
    }

    protected boolean isTitleHidden() {
        return hideTitle;
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.unregister(this);
        super.onDestroy();
    }

    @Override
    protected String getStatPageId() {
        return pageId;
    }

    @Override
    protected boolean shouldSkipStat() {
        return false;
    }

    protected boolean isScrollBarEnabled() {
        return true;
    }

    /**
     * The URL is always cached, but forwarded only when the fragment exists and the URL is
     * non-empty.
     */
    public void setUrl(String url) {
        this.url = url;

        if(webViewFragment != null && !TextUtils.isEmpty(url)) {
            webViewFragment.setUrl(url);
        }
    }

    public void setCallback(JsCallback callback) {
        this.callback = callback;
        if(webViewFragment != null) {
            webViewFragment.setCallback(callback);
        }
    }

    private void initViews() {
        initTitleBar();
        loadContent();
    }

    private void loadContent() {
        // Offline, no fragment is created. The title bar is forced visible even in hidden-title
        // mode so the retry screen has a header, and the retry button routes its clicks to
        // onClick.
        if (NetworkStatus.isConnected()) {
            createFragment();

            if (!TextUtils.isEmpty(url)) {
                setUrl(url);
            }

        } else {
            if (titleBar != null) {
                titleBar.findViewById(R.id.common_titlebar_layout).setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.VISIBLE);
            }
            retryView = ((ViewStub) findViewById(R.id.common_retry_layout)).inflate();
            retryView.findViewById(R.id.common_retry_btn).setOnClickListener(this);
        }
    }

    private void initTitleBar() {
        titleBar = (CommonTitleBar) findViewById(R.id.web_view_title);
        if (titleBar != null) {
            titleBar.setTitle(title);

            titleBar.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
            titleBar.findViewById(R.id.common_titlebar_layout).setVisibility(isTitleHidden() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The scroll bar preference travels in the fragment's arguments, and the JS interface is
     * attached before the fragment is committed into R.id.fragment_webview.
     */
    private void createFragment() {
        Bundle args = new Bundle();
        args.putBoolean("enable_scroll_bar", isScrollBarEnabled());
        webViewFragment = WebViewFragment.newInstance(args);
        webViewFragment.setJavascriptInterface(createJsInterface());

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_webview, webViewFragment)
                .commit();
    }

    /**
     * The default returns null, which is passed as-is to the fragment's setJavascriptInterface.
     */
    protected JavascriptInterface createJsInterface() {
        // subclasses may supply their own interface
        return null;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // With no intent every field keeps its default: null strings and hideTitle false, so the
        // title is shown.
        if (intent == null) {
            return;
        }

        title = intent.getStringExtra(EXTRA_TITLE);
        url = intent.getStringExtra(EXTRA_URL);
        pageId = intent.getStringExtra(EXTRA_PAGE_ID);
        hideTitle = intent.getBooleanExtra(EXTRA_HIDE_TITLE, false);
    }

    protected void setUserAgent(String userAgent) {
        this.userAgent = userAgent;

        if (webViewFragment != null) {
            webViewFragment.setUserAgent(userAgent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_retry_btn: {
                onRetryClicked();
            } break;
        }
    }

    private void onRetryClicked() {
        // While still offline, the retry view stays shown and only a network failure message
        // appears.
        if (!NetworkStatus.isNetworkConnected(true)) {
            ToastUtil.showShort(AppContextHolder.getContext(), R.string.network_failed);
            return;
        }

        if (retryView != null && retryView.getVisibility() == View.VISIBLE) {
            retryView.setVisibility(View.GONE);
        }

        // Title bar visibility goes back to following hideTitle, undoing the forced display from
        // the offline branch.
        updateTitleBar();
        attachFragment();
    }

    private void attachFragment() {
        // The guard keeps a second retry from adding another fragment. After creating one, every
        // cached setting is replayed, because earlier setter calls with no fragment only stored
        // it.
        if (webViewFragment != null) {
            return;
        }

        createFragment();
        setUrl(url);
        setCallback(callback);
        setUserAgent(userAgent);
        setDownloadListener(downloadListener);
    }

    private void updateTitleBar() {
        if (titleBar != null) {
            titleBar.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
            titleBar.findViewById(R.id.common_titlebar_layout).setVisibility(isTitleHidden() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is routed to the fragment, and only if it exists; every other code
        // goes to the superclass.
        if (requestCode == 100) {
            if (webViewFragment != null) {
                webViewFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        // A null listener is stored but not pushed to the fragment.
        if (webViewFragment != null && downloadListener != null) {
            webViewFragment.setDownloadListener(downloadListener);
        }
    }
}
