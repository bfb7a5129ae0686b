/*
 * Serializes a critical section across the threads and processes of one app. It pairs a
 * ReentrantLock, which covers threads in this process, with an exclusive FileLock on a sibling
 * ".lock" file, which covers other processes. lock() takes the thread lock first and then retries
 * the file lock until it is valid. unlock()/release() free the file lock, close the stream and
 * finally release the thread lock. The fileLock and outputStream fields hold the current holder's
 * state and are only touched while threadLock is held, so each lock() must be matched by an unlock
 * on the same thread.
 */
package com.dalvavex.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileLock;
import java.nio.channels.FileLockInterruptionException;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.OverlappingFileLockException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 适合同一程序不同进程间的文件锁
 * 
 */
public class InterProcessLock {
    private static final boolean DEBUG = false;
    private final String name;

    private final File parentDir;

    private final File lockFile;

    private FileLock fileLock;

    private FileOutputStream outputStream;

    private final ReentrantLock threadLock;

    /**
     * For a file at dir/prefs.xml, the lock file is dir/prefs.xml.lock; the given file itself is
     * never opened. Directories and the lock file are created eagerly.
     */
    public InterProcessLock(String name, File lockFile) {
        this.name = name;
        this.parentDir = lockFile.getParentFile();
        this.lockFile = new File(parentDir, lockFile.getName() + ".lock");
        this.threadLock = new ReentrantLock();
        ensureFiles();
    }

    /**
     * Failures are printed and swallowed; acquireFileLock calls this again and checks that the
     * file exists.
     */
    private void ensureFiles() {
        try {
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            if (!lockFile.exists()) {
                lockFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取文件锁
     */
    public void lock(String logTag) {
        // The thread lock has to come first because a FileLock is held per process, so a second
        // thread here would otherwise see OverlappingFileLockException instead of waiting.
        threadLock.lock();
        acquireFileLock(logTag);
    }

    /**
     * channel.lock() blocks until no other process holds the file. An overlap or other IOException
     * closes the stream, then the loop sleeps 50 ms and retries. Closed-channel,
     * lock-interruption, non-writable and thread-interrupt cases return without a file lock, as
     * does a missing lock file, but the thread lock stays held, so the caller still has to call
     * unlock.
     */
    private void acquireFileLock(String logTag) {
        boolean success = false;
        ensureFiles();
        if (lockFile.exists()) {
            while (!success) {
                try {
                    outputStream = new FileOutputStream(lockFile);
                    fileLock = outputStream.getChannel().lock();
                } catch (OverlappingFileLockException e) {
                    closeStream();
                } catch (ClosedChannelException e) {
                    return;
                } catch (FileLockInterruptionException e) {
                    closeStream();
                    return;
                } catch (NonWritableChannelException e) {
                    closeStream();
                    return;
                } catch (IOException e) {
                    closeStream();
                }
                // A lock counts only when it is non-null and still valid.
                success = isLockValid();
                if (!success) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so that callers can still see it.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
    }

    private boolean isLockValid() {
        return fileLock != null && fileLock.isValid();
    }

    /**
     * 释放文件锁
     */
    public void unlock(String logTag) {
        release(logTag, false);
    }

    /**
     * The thread lock is released in finally even if closing fails, so only the thread that called
     * lock() may call this; otherwise ReentrantLock throws IllegalMonitorStateException.
     */
    public void release(String logTag, boolean ignoreException) {
        try {
            if (fileLock != null) {
                fileLock.release();
                // Closing the lock's channel also closes the FileOutputStream it came from.
                fileLock.channel().close();
                fileLock = null;
            }
            closeStream();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            threadLock.unlock();
        }
    }

    private void closeStream() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
