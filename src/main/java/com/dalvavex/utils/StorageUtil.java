package com.dalvavex.utils;

/** The same as {@link StorageUtils}, under the name some callers use. */
public class StorageUtil extends StorageUtils {
}
