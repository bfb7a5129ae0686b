/*
 * Static threading helpers. They report thread identity, send work to the shared
 * BackgroundExecutors pool, run work in an AsyncTask behind a cancel handle, run a runnable on a
 * Handler's thread and block until it ends, and post to the main thread. The anonymous AsyncTask
 * in executeInBackground keeps its runnable in a field named pendingRunnable.
 * AsyncTaskRunnableFetcher reads that field by name, so a background task can be described by the
 * runnable it runs.
 */
package com.dalvavex.utils.thread;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.dalvavex.utils.AppContextProvider;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.NumberParser;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor {
    public static long getCurrentThreadId() {
        return Thread.currentThread().getId();
    }

    /**
     * 获得主线程id
     */
    public static long getMainThreadId() {
        return Looper.getMainLooper().getThread().getId();
    }

    public static String getCurrentThreadName() {
        String threadName = Thread.currentThread().getName();

        // A null thread name is mapped to "" so callers can concatenate or compare it without a
        // null check.
        return threadName == null ? "" : threadName;
    }


    public static void execute(Runnable runnable) {
        BackgroundExecutors.getInstance().execute(runnable);
    }

    public static Job submit(Runnable runnable) {
        // Wraps the Future so the caller can call off the job through Job.cancel.
        return new Job(BackgroundExecutors.getInstance().submit(runnable));
    }

    public static void runDelayed(Runnable runnable, long delayMillis) {
        BackgroundExecutors.getInstance().postDelayed(runnable, delayMillis);
    }

    public static AsyncTaskCanceler executeInBackground(final Runnable runnable) {
        // A null runnable gives null rather than a canceler, so callers must check the result
        // before cancelling.
        if (null == runnable) {
            return null;
        }

        final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            // Never read inside the task. It exists so AsyncTaskRunnableFetcher can find the
            // runnable through the field name "pendingRunnable", and renaming it breaks that
            // lookup.
            public Runnable pendingRunnable = runnable;

            @Override
            protected Void doInBackground(Void... voids) {
                runnable.run();
                return null;
            }

        }.execute();

        return new AsyncTaskCanceler(task);
    }

    public static void setCurrentThreadName(final String name) {
        Thread.currentThread().setName(name);
    }

    public static void runOnHandlerAndWait(final Handler handler, final CountDownLatch latch, final Runnable runnable) {
        runOnHandlerAndWaitInternal(handler, latch, false, 0, runnable);
    }

    public static void runOnHandlerWithTimeout(final Handler handler, final CountDownLatch latch, final long secs, final Runnable runnable) {
        runOnHandlerAndWaitInternal(handler, latch, true, secs, runnable);
    }

    private static void runOnHandlerAndWaitInternal(final Handler handler, final CountDownLatch latch, final boolean hasTimeout,
                                                    final long secs, final Runnable runnable) {
        // When the caller is already on the handler's thread, the runnable runs inline. Posting
        // and then waiting would block the very thread that has to run it. The latch is not
        // counted down on this path.
        if (getCurrentThreadId() == handler.getLooper().getThread().getId()) {
            runnable.run();
            return;
        }

        // push to specific thread and wait
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    // Counting down in finally releases the waiting thread even when the runnable
                    // throws. Because it is counted down once, a latch created with a count of 1
                    // is what releases the await below.
                    latch.countDown();
                }
            }
        });

        try {
            if (hasTimeout) {
                // After secs seconds the caller goes on whether or not the posted runnable has run
                // or finished.
                latch.await(secs, TimeUnit.SECONDS);
            } else {
                latch.await();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that await cleared, so code further up still sees the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    public static void runOnMainThread(Runnable run) {
        if (null == run) {
            return;
        }

        // Runs inline when the caller is on the main looper, and otherwise queues the runnable on
        // the main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            run.run();//直接执行
        } else {
            new Handler(Looper.getMainLooper()).post(run);//放到主队列
        }
    }

    public static void runOnMainThreadDelayed(Runnable run, long deley) {
        // Always posts, even when called from the main thread, unlike runOnMainThread.
        new Handler(Looper.getMainLooper()).postDelayed(run, deley);
    }

    public static int getThreadCount() {
        // Size of a snapshot of every live thread in the VM.
        Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
        return map.size();
    }

    public static boolean isMainThread(){
        return getCurrentThreadId() == getMainThreadId();
    }

    public static interface Cancelable {
        public void cancel();
    }

    /** A background job that can still be called off. */
    public static interface Task extends Cancelable {
    }

    public static class Job implements Task {

        private final java.util.concurrent.Future<?> future;

        private Job(java.util.concurrent.Future<?> future) {
            this.future = future;
        }

        @Override
        public void cancel() {
            // true interrupts the job's thread if it is already running.
            future.cancel(true);
        }
    }

    /** Names an AsyncTask by the runnable it runs, anything else by its class. */
    public static class Default extends AsyncTaskRunnableFetcher {

        @Override
        public Object resolve(Object object) {
            // For an AsyncTask it gives the parsed pendingRunnable from the superclass. For
            // anything else it gives the class name from NumberParser.getClassName.
            return object instanceof AsyncTask ? super.resolve(object) : NumberParser.getClassName(object);
        }
    }

    public static class AsyncTaskCanceler implements Cancelable {

        private AsyncTask task;

        @SuppressWarnings("unchecked")
        private AsyncTaskCanceler(final AsyncTask task) {
            this.task = task;
        }

        @Override
        public void cancel() {
            if (null != task) {
                // true interrupts doInBackground if it has started; a task that has not started
                // yet will not run.
                task.cancel(true);
            }
        }
    }

    public static class AsyncTaskRunnableFetcher implements NumberParser.Resolver {

        @SuppressWarnings("unchecked")
        @Override
        public Object resolve(Object object) {
            // Null and non-AsyncTask input, or a task without a pendingRunnable value, fall
            // through to "".
            if (null != object && object instanceof AsyncTask) {
                try {
                    Object pendingTask = AppContextProvider.getField(object, "pendingRunnable");

                    if (null != pendingTask) {
                        return NumberParser.parse(pendingTask);
                    }
                } catch (RuntimeException e) {
                    // Reflection errors are rethrown in debug builds so they show up. In other
                    // builds they are swallowed and "" is returned.
                    if (Logger2.isDebug()) {
                        throw e;
                    }
                }
            }

            return "";
        }
    }
}
