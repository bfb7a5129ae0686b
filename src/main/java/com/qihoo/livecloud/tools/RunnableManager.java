/*
 * Process-wide queue of tasks held back until the native tools library is loaded. Callers add
 * tasks, and QHVCToolsPlugin.loadPlugin or SoLoadTool.verifyLibrary drain it with runAll.
 */
package com.qihoo.livecloud.tools;

import java.util.ArrayList;
import java.util.List;

public class RunnableManager  {
    static final String TAG = "RunnableManager";
    private static RunnableManager instance = null;
    private List<Runnable> mRunnables = new ArrayList<Runnable>() ;

    public synchronized static RunnableManager getInstance() {
        if(instance == null) {
            instance = new RunnableManager();
        }
        return instance;
    }

    public synchronized void addRunnable(Runnable runnable) {
        mRunnables.add(runnable);
    }


    /**
     * 执行所有的runnable任务
     */
    public synchronized void runAll() {
        Logger.i(TAG, "RunnableManager runnable run all");
        try {
            for (Runnable runnable : mRunnables) {
                try {
                    // Each task's failure is logged and skipped so the later tasks still run.
                    runnable.run();
                } catch (Throwable e) {
                    Logger.i(TAG, "RunnableManager runnable run error: " + e);
                }
            }

        } catch (Throwable e) {
            Logger.i(TAG, "RunnableManager runnable run all error: " + e);
        } finally {
            // Clearing in finally means each queued task runs at most once, even if the loop stops
            // early.
            mRunnables.clear();
        }
    }
}
