/*
 * obtain shares one ReentrantLock per name across all instances, while each instance keeps its own
 * file handle. lock takes the file lock only on a thread's first hold, and unlock releases it on
 * the last hold, so nested locking by one thread touches the file once.
 */
package com.qihoo.quickvideo.report.common;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A named lock held across threads (a reentrant lock) and processes (a file lock in the files dir),
 * so two uploads never read and remove the same stored data at once.
 */
public class ProcessLock {
    /**
     * Guarded by synchronizing on the map itself; entries are never removed, so each name keeps
     * one lock for the life of the process.
     */
    private static final Map<String, ReentrantLock> locks = new HashMap<String, ReentrantLock>();

    private final ReentrantLock lock;
    private final File file;
    private RandomAccessFile raf;
    private FileLock fileLock;

    private ProcessLock(ReentrantLock lock, File file) {
        this.lock = lock;
        this.file = file;
    }

    public static ProcessLock obtain(Context context, String name) {
        synchronized (locks) {
            ReentrantLock lock = locks.get(name);
            if (lock == null) {
                lock = new ReentrantLock();
                locks.put(name, lock);
            }
            return new ProcessLock(lock, new File(context.getFilesDir(), "qhstat_" + name + ".lock"));
        }
    }

    public void lock() {
        lock.lock();
        // Only the outermost hold opens the file. A second thread in this process waits on the
        // ReentrantLock first, so it never asks FileChannel for an overlapping lock in the same
        // JVM. A failure here is logged, and only the thread lock is held.
        if (lock.getHoldCount() == 1) {
            try {
                raf = new RandomAccessFile(file, "rw");
                fileLock = raf.getChannel().lock();
            } catch (Throwable ex) {
                Utils.log("ProcessLock", file.getName(), ex);
            }
        }
    }

    public void unlock() {
        if (!lock.isHeldByCurrentThread()) {
            return;
        }
        if (lock.getHoldCount() == 1) {
            close();
        }
        lock.unlock();
    }

    public void close() {
        try {
            if (fileLock != null) {
                fileLock.release();
                fileLock = null;
            }
            if (raf != null) {
                raf.close();
                raf = null;
            }
        } catch (Throwable ex) {
            Utils.log("ProcessLock", file.getName(), ex);
        }
    }
}
