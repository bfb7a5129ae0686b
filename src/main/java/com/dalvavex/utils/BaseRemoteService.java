/*
 * Binds to an Android service on a worker thread and holds back work until the binding is up.
 * Callers hand tasks to postPendingRunnable. It runs a task at once when the subclass reports
 * bound; otherwise it queues the task and starts a bind. The bind thread calls bindService
 * repeatedly and waits on the connection's latch, while isBinding stops a second bind thread from
 * starting. On connect, the inner connection calls the subclass hook onBound and then drains the
 * queue. destroy unbinds and forgets the connection, and clearPendingRunnables drops queued tasks.
 */
package com.dalvavex.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalvavex.utils.thread.NamedThreadFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseRemoteService {

    private static String TAG = "DownloadService_BaseRemoteService";

    /**
     * Inner (non-static) class: connect and disconnect go to the owner passed in, but
     * afterBindSuccess runs on the enclosing instance. bindServiceImp passes the enclosing
     * instance as owner, so both are the same object.
     */
    public class ServiceConnectionImp implements ServiceConnection {
        /**
         * Starts at one and is counted down after the first connect, which releases the bind
         * thread waiting on it.
         */
        public final CountDownLatch connectedLatch;
        public BaseRemoteService owner;
        public WeakReference<IBinder> binderRef;

        public ServiceConnectionImp(BaseRemoteService owner) {
            Logger2.debug(TAG, "ServiceConnectionImp " + this);
            connectedLatch = new CountDownLatch(1);
            this.owner = owner;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binderRef = new WeakReference<>(service);

            try {
                owner.onBound(name, service);
                afterBindSuccess();
            } finally {
                // Counted down in finally so the waiting bind thread wakes even when onBound or a
                // queued task throws, instead of sitting out the full one-second wait.
                connectedLatch.countDown();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            owner.onComponentDisconnected(name);
        }
    }

    protected ServiceConnectionImp serviceConnection = null;
    /**
     * True while a bind thread exists. getAndSet in bindServiceImp lets only one caller start that
     * thread, and the thread clears the flag when it ends.
     */
    private final AtomicBoolean isBinding = new AtomicBoolean(false);

    /**
     * Tasks waiting for the binding. Every access holds this list's own lock, which also orders
     * posting against draining.
     */
    private final List<Runnable> pendingRunnables = new ArrayList<>();

    protected abstract void onBound(ComponentName componentName, IBinder iBinder);

    protected abstract boolean isBound();

    protected abstract void onComponentDisconnected(ComponentName componentName);

    protected abstract Intent getBindIntent(Context context);

    /**
     * Runs on whatever thread delivers onServiceConnected, after onBound. An override that does
     * not call super leaves the queued tasks waiting.
     */
    protected void afterBindSuccess() {
        if (Logger2.isDebug()) {
            Logger2.debug(TAG, "afterBindSucess mPendingRunnables.size(): " + pendingRunnables.size());
            for (int i = 0; i < pendingRunnables.size(); i++) {
                Logger2.debug(TAG, "afterBindSucess " + pendingRunnables.get(i) + " " + pendingRunnables.get(i).toString());
            }
        }

        runPendingTasks();
    }

    protected void bindService(final Context context, final Intent intent) {
        Logger2.debug(TAG, "bindService() " + serviceConnection + " isBinding:" + isBinding.get());

        bindServiceImp(context, intent, this);
    }

    /**
     * Returns at once when a bind is already under way. The caller's task is still queued by
     * postPendingRunnable and runs when that bind succeeds.
     */
    private void bindServiceImp(final Context context, final Intent intent, final BaseRemoteService remote) {
        if (!isBinding.getAndSet(true)) {
            // Drops the previous connection before a new one replaces it. unbindService throws
            // IllegalArgumentException for a connection the system no longer holds, and here that
            // is only logged.
            if (serviceConnection != null) {
                try {
                    context.unbindService(serviceConnection);
                } catch (IllegalArgumentException e) {
                    Logger2.debug(TAG, "bindServiceImp unbind previous " + serviceConnection, e);
                }
            }
            // A fresh connection carries a fresh latch, so an earlier connect cannot satisfy the
            // wait below.
            serviceConnection = new ServiceConnectionImp(remote);
            // bind on a worker thread, waiting up to one second per attempt for the connection
            NamedThreadFactory.createThread(TAG + "-bindServiceImp", new Runnable() {
                @Override
                public void run() {
                    Logger2.debug(TAG, "bindServiceImp() begin " + serviceConnection + " isBinding:" + isBinding.get());
                    try {
                        // retryTime is raised before each attempt and the loop continues while it
                        // is at most 10, so there are up to 11 attempts. Each attempt is a
                        // bindService call followed by up to one second on the latch; once the
                        // latch is released, later waits return immediately.
                        int retryTime = 0;
                        do {
                            retryTime++;
                            Logger2.debug(TAG, "bindServiceImp() retryTime: " + retryTime + " " + serviceConnection);

                            try {
                                if (serviceConnection != null) {
                                    context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                                    try {
                                        Logger2.debug(TAG, "bindServiceImp before wait " + retryTime);
                                        serviceConnection.connectedLatch.await(1, TimeUnit.SECONDS);
                                        Logger2.debug(TAG, "bindServiceImp after wait " + retryTime);
                                    } catch (InterruptedException e) {
                                        if (Logger2.isDebug()) {
                                            e.printStackTrace();
                                        }
                                    } catch (NullPointerException e) {
                                        Logger2.debug(TAG, "bindServiceImp_1 ：" + e.getMessage(), e);
                                    }
                                    // Stops as soon as the subclass reports bound; otherwise
                                    // bindService is called again with the same connection object.
                                    if (isBound()) {
                                        return;
                                    }
                                } else {
                                    // destroy may have cleared the field in the meantime, leaving
                                    // nothing to bind.
                                    return;
                                }
                            } catch (IllegalArgumentException e) {
                                Logger2.debug(TAG, "bindServiceImp_2 ：" + intent.toString() + " " + serviceConnection, e);
                            } catch (RuntimeException e) {
                                // Only a RuntimeException whose message is exactly "Failure from
                                // system" is retried. Any other one escapes and ends the thread
                                // after the finally block runs.
                                if (e.getMessage() != null && e.getMessage().equals("Failure from system")) {
                                    // the system failed to bind the service; retry
                                    Logger2.debug(TAG, "bindServiceImp_3: " + intent.toString() + " " + serviceConnection, e);

                                } else {
                                    throw e;
                                }
                            }


                        } while (retryTime <= 10);
                    } finally {
                        // Cleared in finally so a later bindService call can start again after
                        // success, after all attempts fail, or after an exception.
                        isBinding.set(false);

                        Logger2.debug(TAG, "bindServiceImp() end " + serviceConnection);
                    }
                }
            }).start();
        }
    }

    /**
     * Checks isBound once without the lock for the common bound case, then again under the lock,
     * because runPendingTasks may have drained the queue in between. A task is queued only while
     * the lock is held.
     */
    public void postPendingRunnable(final Context context, final Runnable runnable) {
        Logger2.debug(TAG, "postPendingRunnable mServiceConnection:" + serviceConnection);

        if (isBound()) {
            Logger2.debug(TAG, "postPendingRunnable 1 run ");

            runnable.run();
        } else {
            synchronized (pendingRunnables) {
                if (isBound()) {
                    Logger2.debug(TAG, "postPendingRunnable 2 run");

                    runnable.run();
                } else {
                    // Here bindService only starts a thread. That thread's connect callback needs
                    // this same lock to drain the queue, so the task added below cannot slip past
                    // that drain.
                    bindService(context, getBindIntent(context));

                    Logger2.debug(TAG, "postPendingRunnable pending " + pendingRunnables);

                    pendingRunnables.add(runnable);
                }
            }
        }
    }

    /**
     * Returns false without doing anything while a bind thread is running or when the subclass is
     * not bound. Returns true only after unbindService succeeded. Queued tasks are kept.
     */
    public boolean destroy(Context context) {
        Logger2.debug(TAG, "destroy() begin isBinding: " + isBinding + " " + serviceConnection);
        boolean success = false;

        if (!isBinding.get() && isBound()) {
            Logger2.debug(TAG, "destroy isBinding: A " + context + "  " + serviceConnection);
            if (context != null && serviceConnection != null) {
                try {
                    Logger2.debug(TAG, "destroy unbindService() " + serviceConnection);
                    context.unbindService(serviceConnection);
                    Logger2.debug(TAG, "destroy sucess " + serviceConnection);
                    // Cleared so the next bind does not try to unbind this connection a second
                    // time.
                    serviceConnection = null;
                    success = true;
                } catch (IllegalArgumentException e) {
                    Logger2.error(TAG, "destroy isBinding: error " + context, e);
                    if (Logger2.isDebug()) {
                        // Debug builds rethrow the failure; other builds only log it and return
                        // false.
                        throw e;
                    }
                }
            }
        }

        if (Logger2.isDebug()) {
            Logger2.debug(TAG, "destroy isBinding: end " + context + " " + serviceConnection + " ");
        }

        return success;
    }

    protected void clearPendingRunnables() {
        synchronized (pendingRunnables) {
            pendingRunnables.clear();
        }
    }

    /**
     * Runs the tasks in posting order while holding the lock, then empties the list.
     */
    private void runPendingTasks() {
        synchronized (pendingRunnables) {
            for (Runnable runnable2 : pendingRunnables) {
                Logger2.debug(TAG, "runPendingTasks " + runnable2 + pendingRunnables.size());
                runnable2.run();
            }
            pendingRunnables.clear();
        }
    }

}
