/*
 * Builds threads with recognisable names that set their Android thread priority when they start.
 * Priorities use the Android scale, where larger numbers mean lower priority.
 */
package com.dalvavex.utils.thread;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    public static final int DEFAULT_PRIORITY = 10;

    private final String namePrefix;
    /**
     * Starts at 0, so a factory with prefix "io" names its threads PriorityThreadFactory-io-0,
     * PriorityThreadFactory-io-1, and so on.
     */
    private final AtomicInteger threadNumber = new AtomicInteger();
    private int priority;

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
        this.priority = DEFAULT_PRIORITY;
    }

    public NamedThreadFactory(String namePrefix, int priority) {
        this.namePrefix = namePrefix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "PriorityThreadFactory-" + namePrefix + "-" + threadNumber.getAndIncrement()){

            @Override
            public void run() {
                // Process.setThreadPriority applies to the calling thread, so it has to run inside
                // the new thread's run, not in newThread. Unlike createThread, the priority is not
                // clamped here.
                Process.setThreadPriority(priority);
                super.run();
            }
        };
    }

    public static Thread createThread(final String threadName, final Runnable r){
        return createThread(threadName, DEFAULT_PRIORITY, r);
    }

    public static Thread createThread(final String threadName, final int priority, final Runnable r){
        // The name has no counter, so two threads created with the same threadName share a name.
        return new Thread(r, "PriorityThreadFactory-" + threadName){

            @Override
            public void run() {
                int realPriority = priority;

                // Clamps into THREAD_PRIORITY_FOREGROUND to THREAD_PRIORITY_LOWEST, which is -2 to
                // 19. A request of 25 runs at 19, and one of -8 runs at -2.
                if(realPriority > Process.THREAD_PRIORITY_LOWEST){
                    realPriority = Process.THREAD_PRIORITY_LOWEST;
                } else if (realPriority < Process.THREAD_PRIORITY_FOREGROUND){
                    realPriority = Process.THREAD_PRIORITY_FOREGROUND;
                }

                Process.setThreadPriority(realPriority);
                super.run();
            }
        };
    }
}
