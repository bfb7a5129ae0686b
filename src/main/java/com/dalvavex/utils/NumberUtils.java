/*
 * Converts between numbers and decimal or radix strings. Bad input is reported through
 * Logger2.assertTrue and yields 0 instead of throwing, except that parseIntRadix rethrows in debug
 * mode.
 */
package com.dalvavex.utils;

import android.text.TextUtils;

public class NumberUtils {

    public static String longToString(Long l) {
        // Unboxes l, so a null argument throws NullPointerException.
        return Long.toString(l);
    }

    public static long parseLong(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                long l = Long.parseLong(value);
                return l;
            } catch (NumberFormatException e) {
                Logger2.assertTrue(false, e.toString());
                e.printStackTrace();
            }
        }
        // Reached both for empty input and after a caught parse error, so a failed parse asserts
        // twice. Either way the caller receives 0.
        Logger2.assertTrue(false);
        return 0;
    }

    public static String intToString(int i) {
        return Integer.toString(i);
    }

    public static int parseInt(String value) {
        return parseIntRadix(value, 10);
    }

    public static int parseIntRadix(String value, int radix) {
        if (!TextUtils.isEmpty(value)) {
            try {
                int i = Integer.parseInt(value, radix);
                return i;
            } catch (NumberFormatException e) {
                Logger2.assertTrue(false, e.toString());
                e.printStackTrace();
                if (Logger2.isDebug()) {
                    // Only in debug mode does the NumberFormatException escape. Otherwise "12x" in
                    // radix 10 yields 0, and empty input yields 0 without any assertion.
                    throw e;
                }
            }
        }
        return 0;
    }
}
