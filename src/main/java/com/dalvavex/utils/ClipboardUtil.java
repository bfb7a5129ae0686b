package com.dalvavex.utils;

/** The same as {@link ClipboardUtils}, under the name some callers use. */
public class ClipboardUtil extends ClipboardUtils {
}
