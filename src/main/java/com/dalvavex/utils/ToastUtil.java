/*
 * Shows toasts only when a context is given, always through its application context. Resource-id
 * overloads resolve the string first and then use the same path.
 */
package com.dalvavex.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String text, int duration) {
        if (context != null) {
            // Uses the application context rather than the caller's, so the toast does not hold on
            // to the caller.
            Toast.makeText(context.getApplicationContext(), text, duration).show();
        }
    }

    public static void showShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int resId) {
        // The null check comes before getString, since resolving the resource needs the context.
        if (context != null) {
            showShort(context, context.getString(resId));
        }
    }

    public static void showLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, int resId) {
        if (context != null) {
            showLong(context, context.getString(resId));
        }
    }
}
