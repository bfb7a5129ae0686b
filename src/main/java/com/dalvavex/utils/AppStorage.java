/*
 * Resolves the app directory named by APP_DIR_NAME under the external storage root, creating it
 * once when the class loads, and builds absolute paths inside it.
 */
package com.dalvavex.utils;

import android.os.Environment;

import java.io.File;

public class AppStorage {


    public static final String APP_DIR_NAME = "lightsky";
    private static File appDir;

    static {
        ensureAppDir();
    }

    public static String getCrashFilePath() {
        // appDir is already set by the static block, so this yields "<appDir>/lastcrash" as an
        // absolute path.
        return new File(appDir.getPath(), "lastcrash").getAbsolutePath();
    }

    public static String getAppDirPath() {
        return appDir.getAbsolutePath();
    }

    private static void ensureAppDir() {
        if (appDir == null) {
            appDir = new File(Environment.getExternalStorageDirectory(), APP_DIR_NAME);
            ensureDirectory(appDir);
        }
    }

    private static void ensureDirectory(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
