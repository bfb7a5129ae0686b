package com.dalvavex.video.webview;

/**
 * JS回调接口
 */
public interface JsCallback {
    /**
     * 处理JS调用
     */
    Object call(String msg, String arg1, String arg2, Object arg3);
}
