/*
 * Lazily builds a single process-wide scheduled pool of four threads. The pool tracks delayed
 * runnables by the runnable itself. postDelayed records the runnable's future until the task
 * starts, contains reports whether it is still waiting, and remove cancels it through the same
 * runnable.
 */
package com.dalvavex.utils.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** The app's shared worker pool. */
public class BackgroundExecutors {

    private static final int THREAD_COUNT = 4;

    private static volatile ThreadPool instance;

    public static ThreadPool getInstance() {
        // Double-checked locking on a volatile field, so concurrent first callers still create
        // only one pool.
        if (instance == null) {
            synchronized (BackgroundExecutors.class) {
                if (instance == null) {
                    instance = new ThreadPool(THREAD_COUNT);
                }
            }
        }
        return instance;
    }

    public static ThreadPool get() {
        return getInstance();
    }

    /** A fixed number of worker threads; delayed tasks can be looked up and removed by their runnable. */
    public static class ThreadPool extends ScheduledThreadPoolExecutor {

        /**
         * Maps each waiting runnable to the future of its latest posting. The entry is removed as
         * soon as the task begins.
         */
        private final Map<Runnable, Future<?>> delayed = new ConcurrentHashMap<>();

        public ThreadPool(int threadCount) {
            super(threadCount, new NamedThreadFactory("BackgroundExecutors"));
        }

        public void postDelayed(final Runnable r, long delayMillis) {
            // With a tiny delay the task can start, and remove its entry, before the put below
            // runs. This flag tells the code after the put to undo that late entry.
            final AtomicBoolean started = new AtomicBoolean();
            Future<?> future = schedule(new Runnable() {
                @Override
                public void run() {
                    started.set(true);
                    delayed.remove(r);
                    r.run();
                }
            }, delayMillis, TimeUnit.MILLISECONDS);
            // Posting the same runnable again replaces its mapping, so contains and remove then
            // act on the newest posting.
            delayed.put(r, future);
            if (started.get()) {
                // The two-argument remove deletes the entry only while it still maps to this
                // future, so a newer posting of r stays tracked.
                delayed.remove(r, future);
            }
        }

        /** True while r waits for its delay to pass. */
        public boolean contains(Runnable r) {
            return delayed.containsKey(r);
        }

        @Override
        public boolean remove(Runnable r) {
            Future<?> future = delayed.remove(r);
            // cancel(false) lets a task that has already started finish. Runnables not in the map
            // fall through to the executor's own remove.
            return future != null ? future.cancel(false) : super.remove(r);
        }
    }
}
