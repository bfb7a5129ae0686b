/*
 * Dispatches request callbacks, posting to the main thread via MainThreadExecutor or to a
 * background thread via BackgroundExecutor.
 */
package com.dalvavex.video.base.network;

import com.dalvavex.utils.thread.BackgroundExecutor;
import com.dalvavex.utils.thread.MainThreadExecutor;

/**
 * 把请求回调派发到主线程或后台线程
 */
public class ThreadDispatcher {
    public static void postToMain(Runnable runnable) {
        MainThreadExecutor.getInstance().post(runnable);
    }

    public static void postToWorker(Runnable runnable) {
        BackgroundExecutor.executeInBackground(runnable);
    }
}
