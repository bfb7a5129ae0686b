package com.dalvavex.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtils2 {

    /** Creates the directory and its parents when missing; true when it exists afterwards. */
    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean ensureDir(String path) {
        return ensureDirectory(path);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
