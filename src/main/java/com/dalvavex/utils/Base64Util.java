/*
 * Decodes Base64 text with Android's DEFAULT flags; malformed input throws
 * IllegalArgumentException.
 */
package com.dalvavex.utils;

import android.util.Base64;

public class Base64Util {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
