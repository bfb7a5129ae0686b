/*
 * Static entry point for file logging. It turns file logging on and off, formats messages and
 * passes them to LogToFile, and schedules the removal of old per-day log files. log() does nothing
 * until setUseFileLog(true) is called. setMaxKeepLogDateCount starts a low-priority handler thread
 * once and posts a cleanup that deletes every file in the log directory not named for one of the
 * last N days. getSDCardPath gives the external storage root that both the writer and the cleanup
 * build their paths from.
 */
package com.qihoo.livecloud.recorder.hc;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Vector;

public final class LogUtil {

    private static boolean useAndroidLog = true;
    private static boolean useFileLog = false;
    private static boolean firstLog = true;
    /**
     * The value -1 turns cleanup off; otherwise it is the number of days of files to keep,
     * counting today.
     */
    static int maxKeepLogDateCount = -1;

    private static OutOfDateHandler sOutOfDateHandler;
    private static HandlerThread sOutOfDateHandlerThread;

    /**
     * Turning file logging off also stops the writer thread.
     */
    public static void setUseFileLog(boolean use) {
        useFileLog = use;
        if (!useFileLog) {
            LogToFile.stop();
        }
    }

    public static void setAndroidLog(boolean use) {
            useAndroidLog = use;
    }

    public static void setFileLogDirName(String dirName) {
        LogToFile.sDirName = dirName;
    }

    public static String getFileLogDirName() {
        return LogToFile.sDirName;
    }

    /**
     * String.format runs only when args are given, so a message with no args is passed on
     * unchanged, even if it contains a % sign.
     */
    public static void log(String tag, String fmt, Object... args) {
        if (!useFileLog) {
            return;
        }
        if (args != null && args.length > 0) {
            fmt = String.format(fmt, args);
        }
        // firstLog is process-wide, so the blank line and device line are queued only before the
        // first message.
        if (firstLog) {
            firstLog = false;
            String phone = String.format("---- Phone=%s/%s ----", Build.BRAND, Build.MODEL);
            if (useFileLog) {
                LogToFile.log(LogToFile.ACTION_LOG_D, tag, " ");
                LogToFile.log(LogToFile.ACTION_LOG_D, tag, phone);
            }
        }
        LogToFile.log(LogToFile.ACTION_LOG_D, tag, fmt);
    }

    public static String getStackTrace(final Throwable throwable) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw, true);
        throwable.printStackTrace(pw);
        pw.flush();
        sw.flush();
        return sw.toString();
    }

    /**
     * Example: 999 gives "999 ms", 1500 gives "1.5 sec", 90000 gives "1.5 min", 5400000 gives "1.5
     * hour". Whole seconds and minutes are truncated by integer division before the float divide.
     */
    public static String translateDuration(long duration) {
        if (duration < 1000) {
            return String.valueOf(duration) + " ms";
        }
        if (duration / 1000 < 60) {
            return String.format("%.1f sec", duration / 1000f);
        } else if (duration / 1000 / 60 < 60) {
            return String.format("%.1f min", duration / 1000 / 60f);
        } else {
            return String.format("%.1f hour", duration / 1000 / 60 / 60f);
        }
    }

    /**
     * Each call posts another cleanup 5000 ms later on the same handler thread, which is created
     * on the first call.
     */
    public static synchronized void setMaxKeepLogDateCount(int count) {
        maxKeepLogDateCount = count;
        if (sOutOfDateHandlerThread == null) {
            sOutOfDateHandlerThread = new HandlerThread("LogUtil.OutOfDate.HandlerThread");
            sOutOfDateHandlerThread.setPriority(Thread.MIN_PRIORITY);
            sOutOfDateHandlerThread.start();
        }
        if (sOutOfDateHandler == null) {
            sOutOfDateHandler = new OutOfDateHandler(sOutOfDateHandlerThread.getLooper());
        }
        sOutOfDateHandler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * mSdDir is set only when external storage is mounted; the path is built from it, and is empty
     * without it.
     */
    public static String getSDCardPath() {
        File mSdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                                  Environment.MEDIA_MOUNTED);

        if (sdCardExist) {
            mSdDir = Environment.getExternalStorageDirectory();
        }

        return mSdDir == null ? "" : mSdDir.toString();
    }

    private static class OutOfDateHandler extends Handler {

        public OutOfDateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                removeOutOfDateLogFile();
            } catch (Exception e) {
            }
        }

        /**
         * Example: with a count of 3, the files named for today, yesterday and the day before are
         * kept. Every other file in the log directory is deleted, including files whose names are
         * not dates.
         */
        private void removeOutOfDateLogFile() {
            if (maxKeepLogDateCount == -1) {
                return;
            }

            // names of the log files for the last maxKeepLogDateCount days
            Vector<String> keepFileNames = new Vector<String>();
            Calendar calendar;
            try {
                calendar = Calendar.getInstance();
                for (int i = 0; i < maxKeepLogDateCount; i++) {
                    if (i != 0) {
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                    }
                    try {
                        String fileName = String.format("%s.bin", DateFormat.format("yyyy-MM-dd", calendar));
                        keepFileNames.add(fileName);
                    } catch (Throwable t) {
                    }
                }
            } catch (Throwable t) {
                return;
            }

            File sdcard = new File(getSDCardPath());
            if (sdcard == null) {
                return;
            }
            if (!sdcard.exists() || !sdcard.isDirectory()) {
                return;
            }

            File saveDir = new File(sdcard, "360LiveCloud");
            if (!saveDir.exists()) {
                return;
            }

            File logDir = new File(saveDir, LogToFile.sDirName);
            if (!logDir.exists()) {
                return;
            }

            for (File f : logDir.listFiles()) {
                String name = f.getName();
                if (!keepFileNames.contains(name)) {
                    f.delete();
                }
            }
        }

    }

}
