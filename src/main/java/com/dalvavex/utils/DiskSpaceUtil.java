/*
 * Returns the free storage in bytes as StorageUtils.getAvailableSize reports it.
 */
package com.dalvavex.utils;

public class DiskSpaceUtil {

    public static long getAvailableBytes() {
        return StorageUtils.getAvailableSize();
    }
}
