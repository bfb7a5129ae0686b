/*
 * Reads and writes typed values in named preference files. Every method hands SharedPrefsUtils the
 * application context from AppContextHolder along with the file name, so callers pass only the
 * file, the key and a default.
 */
package com.dalvavex.config;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.SharedPrefsUtils;

/** Settings kept per config file (the server's cloud switches and app-wide counters). */
public class CloudConfig {

    /**
     * The result is cast to Boolean and unboxed, so getFromFile must hand back a Boolean here and
     * never null.
     */
    public static boolean getBoolean(String file, String key, boolean def) {
        return (Boolean) SharedPrefsUtils.getFromFile(file, AppContextHolder.getContext(), key, def);
    }

    public static int getInt(String file, String key, int def) {
        return SharedPrefsUtils.getInt(file, AppContextHolder.getContext(), key, def);
    }

    public static long getLong(String file, String key, long def) {
        return SharedPrefsUtils.getLong(file, AppContextHolder.getContext(), key, def);
    }

    public static String getString(String file, String key, String def) {
        return SharedPrefsUtils.getString(file, AppContextHolder.getContext(), key, def);
    }

    public static void putInt(String file, String key, int value) {
        SharedPrefsUtils.putInt(file, AppContextHolder.getContext(), key, value);
    }

    public static void putLong(String file, String key, long value) {
        SharedPrefsUtils.putLong(file, AppContextHolder.getContext(), key, value);
    }
}
