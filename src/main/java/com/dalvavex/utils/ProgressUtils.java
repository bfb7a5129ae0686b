/*
 * Holds one process-wide progress value, -1 until set, and turns a count into a truncated
 * percentage (1 of 3 gives 33, a total of 0 gives -1).
 */
package com.dalvavex.utils;

public class ProgressUtils {

    private static int progress = -1;

    public static int getProgress() {
        return progress;
    }

    public static void setProgress(int progress) {
        ProgressUtils.progress = progress;
    }

    public static int percentOf(int current, int total) {
        if (total == 0) {
            return -1;
        } else {
            return (int) (current * 100.0f / total);
        }
    }

}
