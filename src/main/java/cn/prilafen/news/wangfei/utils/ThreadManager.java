/*
 * Hands out one lazily built thread pool that the whole app shares.
 */
package cn.prilafen.news.wangfei.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's one background thread pool.
 */
public class ThreadManager {
    private static ThreadPool threadPool;

    /**
     * Synchronized so two first callers cannot build two pools; with 4 processors the pool keeps 5
     * core threads and allows up to 9.
     */
    public static synchronized ThreadPool getThreadPool() {
        if (threadPool == null) {
            int cpu = Runtime.getRuntime().availableProcessors();
            threadPool = new ThreadPool(cpu + 1, cpu * 2 + 1);
        }
        return threadPool;
    }

    public static class ThreadPool extends ThreadPoolExecutor {
        ThreadPool(int core, int max) {
            // Tasks wait in an unbounded queue; threads above the core count end after 1 idle
            // second.
            super(core, max, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }
    }
}
