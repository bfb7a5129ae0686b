/*
 * Exposes methods that script in a page shown by the app's web view can call: show a message,
 * close the hosting screen, copy text, toggle swipe-back on the host activity, record whether the
 * page handles the back key, and jump to another page. Most bridge methods act on the Context
 * given at construction. They do host-specific work only when that Context is an Activity, or one
 * of the app's own activity types.
 */
package com.dalvavex.video.webview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalvavex.utils.ClipboardUtil;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.MainActivity;
import com.dalvavex.video.base.ScrollbackBaseActivity;
import com.dalvavex.video.navigation.VideoNavigator;

public class JavascriptInterface {

    public boolean hasBackKeyDownListenner;
    protected Context mContext;
    protected JsCallback mCallback;
    private WebViewWrapper webView;

    private static final String TAG = "JavascriptInterface";

    public JavascriptInterface(Context context, WebViewWrapper webView) {
        this.mContext = context;
        this.webView = webView;
    }

    public void setWebViewCallback(JsCallback callback) {
        this.mCallback = callback;
    }

    @android.webkit.JavascriptInterface
    public void showMessage(String str) {
        ToastUtil.showShort(mContext, str);
    }

    /**
     * Bridge calls arrive off the UI thread, so closing is posted to the UI thread. A non-Activity
     * context makes this a no-op. MainActivity goes through onBackPressed instead of being
     * finished directly.
     */
    @android.webkit.JavascriptInterface
    public void close() {
        if (!(mContext instanceof Activity)) {
            return;
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mContext instanceof MainActivity) {
                    ((MainActivity) mContext).onBackPressed();
                } else {
                    Activity activity = (Activity) mContext;
                    activity.finish();
                }
            }
        });
    }

    @android.webkit.JavascriptInterface
    public void setOnBackKeyDownListenner(int hasListenner) {
         // Any nonzero value from the page counts as true: 1 or -1 set the flag and 0 clears it.
         this.hasBackKeyDownListenner = (hasListenner != 0);
    }

    @android.webkit.JavascriptInterface
    public void doCopy(String copy) {
        // Null or empty text is ignored, so the clipboard is left untouched.
        if(!TextUtils.isEmpty(copy)) {
            ClipboardUtil.copyText(mContext, copy, null);
        }
    }

    @android.webkit.JavascriptInterface
    public void setScrollBackEnable(int enable) {
        if (mContext instanceof ScrollbackBaseActivity) {
            // Only 2 disables swipe-back; 1 and any other value, such as 0, enable it.
            switch (enable) {
                case 1:
                    ((ScrollbackBaseActivity) mContext).enableScrollback(true);
                    break;

                case 2:
                    ((ScrollbackBaseActivity) mContext).enableScrollback(false);
                    break;

                default:
                    ((ScrollbackBaseActivity) mContext).enableScrollback(true);
                    break;
            }
        }
    }

    @android.webkit.JavascriptInterface
    public void jumpPage(String target) {
        VideoNavigator.noop(mContext, target);
    }
}
