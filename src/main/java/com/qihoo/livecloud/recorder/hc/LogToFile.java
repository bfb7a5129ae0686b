/*
 * Appends log lines to a per-day file on external storage, using a low-priority daemon writer
 * thread fed by a concurrent queue. log() queues entries as arrays of action, time, tag, text and
 * flush flag, starts the writer on first use and wakes it. Entries whose tag is contained in the
 * string crash_log skip the queue and are written at once on the caller's thread. The writer polls
 * the queue, sends ACTION_LOG_D entries to handleLogD, and waits up to a minute when the queue is
 * idle. getLogOutputStream keeps one buffered stream open until local midnight, then opens the
 * next day's file.
 */
package com.qihoo.livecloud.recorder.hc;

import android.os.Build;
import android.text.format.DateFormat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

class LogToFile {

    /**
     * The writer thread writes only entries with this action; entries with any other action are
     * dequeued and dropped.
     */
    static final String ACTION_LOG_D = "com.qihoo.videoplayer.log.d";

    private static final Object LOCKER_WRITE_THREAD = new Object();
    private static WriteThread sWriteThread;
    private static ConcurrentLinkedQueue<Object[]> sQueuePool = new ConcurrentLinkedQueue<Object[]>();
    /**
     * Longest idle wait of the writer, in milliseconds (60000, one minute).
     */
    private static final long MAX_IDLE_TIME = 60 * 1000;

    public static void log(String action, String tag, String text) {
        log(action, tag, text, true);
    }

    /**
     * Synchronized, so that only one writer thread is started and its header entries are queued
     * once.
     */
    public static synchronized void log(String action, String tag, String text, boolean flush) {
        long time = System.currentTimeMillis();

        // String.contains checks whether the tag is a substring of crash_log, for example
        // crash_log or crash; those entries are written at once.
        if ("crash_log".contains(tag)) {
            handleLogD(time, tag, text, flush);
            return;
        }

        // After stop() clears sWriteThread, the next call starts a new writer and queues the
        // header again.
        if (sWriteThread == null) {
            sWriteThread = new WriteThread();
            Thread thread = new Thread(sWriteThread);
            thread.setName("LogToFile.Thread");
            thread.setDaemon(true);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();

            // Header: two blank lines, then a line with the device brand and model.
            sQueuePool.offer(new Object[] { action, time, tag, " ", flush });
            sQueuePool.offer(new Object[] { action, time, tag, " ", flush });

            String phone = String.format("---- Phone=%s/%s ----", Build.BRAND, Build.MODEL);
            sQueuePool.offer(new Object[] { action, time, tag, phone, flush });
        }

        sQueuePool.offer(new Object[] { action, System.currentTimeMillis(), tag, text, flush });

        // Object.notify requires holding the monitor; it wakes the writer if it is waiting.
        synchronized (LOCKER_WRITE_THREAD) {
            LOCKER_WRITE_THREAD.notify();
        }
    }

    /**
     * The writer exits after its current loop pass; entries still in the queue stay there for the
     * next writer.
     */
    public static synchronized void stop() {
        if (sWriteThread != null) {
            sWriteThread.stopRun();
            sWriteThread = null;
        }
    }

    /**
     * Open buffered stream to today's file, reused until sCachedOsExpireTime, in epoch
     * milliseconds.
     */
    private static OutputStream sCachedOs;
    private static long sCachedOsExpireTime = -1;
    /**
     * Name of the subdirectory under the log root; LogUtil.setFileLogDirName changes it.
     */
    static String sDirName = "undefined";

    /**
     * Returns null when the storage root is not an existing directory or the file cannot be
     * opened. The file name is the current date in yyyy-MM-dd form plus .bin, so each day gets its
     * own file.
     */
    private static OutputStream getLogOutputStream() {
        OutputStream os = null;
        Calendar cal = Calendar.getInstance();
        if (sCachedOs != null) {
            if (cal.getTimeInMillis() < sCachedOsExpireTime) {
                os = sCachedOs;
                return os;
            } else {
                try {
                    sCachedOs.flush();
                    sCachedOs.close();
                } catch (Exception e) {
                }
                sCachedOs = null;
            }
        }

        File sdcard = new File(LogUtil.getSDCardPath());
        if (sdcard == null) {
            return os;
        }
        if (!sdcard.exists() || !sdcard.isDirectory()) {
            return os;
        }

        File saveDir = new File(sdcard, "360LiveCloud");
        if (!saveDir.exists()) {
            saveDir.mkdir();
        }
        File logDir = new File(saveDir, sDirName);
        if (!logDir.exists()) {
            logDir.mkdir();
        }

        String fileName = String.format("%s.bin", DateFormat.format("yyyy-MM-dd", cal));
        File file = new File(logDir, fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            os = new FileOutputStream(file, true);
            // A 1024-byte buffer: bytes reach the file on flush, on close, or when the buffer
            // fills.
            sCachedOs = new BufferedOutputStream(os, 1024);
        } catch (Exception e) {
            return null;
        }
        // the cached stream expires at the next midnight
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        sCachedOsExpireTime = cal.getTimeInMillis();

        return sCachedOs;
    }

    /**
     * Prefixes every line of text with the time and tag and ends it with a newline. Lines after
     * the first are tab-indented. For example, text "a\nb" with tag T gives "<time> D/T: a" and
     * "<time> D/T: \tb".
     */
    private static synchronized void handleLogD(long time, String tag, String text, Boolean flush) {
        if (text == null) {
            return;
        }

        // Crash entries get one prefix and then the raw text, with no line splitting and no added
        // newline, and they are always flushed. Any failure closes and drops the cached stream.
        if ("crash_log".contains(tag)) {
            try {
                OutputStream os = getLogOutputStream();
                try {
                    os.write((String.format("%s D/%s:", DateFormat.format("MM-dd kk:mm:ss", time), tag)).getBytes());
                } catch (Throwable t) {
                }
                os.write((text).getBytes());
                os.flush();
            } catch (Throwable t) {
                LogToFile.close(sCachedOs);
                sCachedOs = null;
            }
            return;
        }

        String[] lines = text.split("\n");
        String[] lines2 = new String[lines.length];
        {
            String prefix = String.format("%s D/%s:", DateFormat.format("MM-dd kk:mm:ss", time), tag);
            for (int i = 0; i < lines2.length; i++) {
                if (i == 0) {
                    lines2[i] = String.format("%s %s\n", prefix, lines[i]);
                } else {
                    lines2[i] = String.format("%s \t%s\n", prefix, lines[i]);
                }
            }
        }
        OutputStream os = getLogOutputStream();
        if (os == null) {
            return;
        }
        try {
            for (int i = 0; i < lines2.length; i++) {
                os.write(lines2[i].getBytes());
            }
            // Without flush, the bytes stay in the 1024-byte buffer until the idle flush, a later
            // flush or the midnight switch.
            if (flush) {
                os.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the cached stream makes getLogOutputStream reopen the file on the next
            // write.
            LogToFile.close(sCachedOs);
            sCachedOs = null;
        }
    }

    private static class WriteThread implements Runnable {

        /**
         * Volatile, so a stopRun call from another thread is seen by the loop.
         */
        private volatile boolean mRunning = true;

        public void stopRun() {
            mRunning = false;
            synchronized (LOCKER_WRITE_THREAD) {
                LOCKER_WRITE_THREAD.notify();
            }
        }

        @Override
        public void run() {
            while (mRunning) {
                try {
                    Object[] intent = sQueuePool.poll();
                    if (intent == null) {
                        synchronized (LOCKER_WRITE_THREAD) {
                            // Wakes on notify from log() or stopRun, or after MAX_IDLE_TIME; if
                            // the queue is still empty, buffered output is flushed to the file.
                            LOCKER_WRITE_THREAD.wait(MAX_IDLE_TIME);
                        }
                        if (sQueuePool.isEmpty()) {
                            synchronized (LogToFile.class) {
                                if (sCachedOs != null) {
                                    sCachedOs.flush();
                                }
                            }
                        }
                        continue;
                    }
                    String action = (String) intent[0];
                    if (ACTION_LOG_D.equals(action)) {
                        handleLogD((Long) intent[1], (String) intent[2], (String) intent[3], (Boolean) intent[4]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes the stream if it is not null; IOException is printed, not thrown.
     */
    public static void close(OutputStream os) {
        try {
            if (os != null) {
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
