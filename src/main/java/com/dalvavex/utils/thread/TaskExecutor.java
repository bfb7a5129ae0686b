/*
 * Lazily creates one BackgroundExecutors.ThreadPool, constructed with 5, using double-checked
 * locking. getInstance, get and getExecutor all return that same pool.
 */
package com.dalvavex.utils.thread;

public class TaskExecutor {
    private static final int THREAD_COUNT = 5;
    private static final String TAG = "BackgroundExecutors";

    public static BackgroundExecutors.ThreadPool getInstance() {
        return getExecutor();
    }

    public static BackgroundExecutors.ThreadPool get() {
        return getExecutor();
    }

    public static BackgroundExecutors.ThreadPool getExecutor() {
        if (executor == null) {
            synchronized (BackgroundExecutors.class) {
                if (executor == null) {
                    executor = new BackgroundExecutors.ThreadPool(5);
                }
            }
        }
        return executor;
    }

    /**
     * Volatile so the double-checked creation in getExecutor publishes a fully built pool to every
     * thread.
     */
    private static volatile BackgroundExecutors.ThreadPool executor;
}
