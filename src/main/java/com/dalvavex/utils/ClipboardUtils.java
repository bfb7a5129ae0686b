package com.dalvavex.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    public interface CopyCallback {
        void onCopied();
    }

    /** Puts the text on the clipboard; the callback (may be null) hears when it is there. */
    public static void copyText(Context context, String text, CopyCallback callback) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return;
        }
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        if (callback != null) {
            callback.onCopied();
        }
    }
}
