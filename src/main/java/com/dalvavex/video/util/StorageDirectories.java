/*
 * Builds the image cache directory as an image subfolder of StorageUtil's app directory. The File
 * is only built here, not created on disk.
 */
package com.dalvavex.video.util;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.StorageUtil;

import java.io.File;

public class StorageDirectories {
    public static File getImageCacheDir() {
        return new File(StorageUtil.getAppDir(AppContextHolder.getContext()), "image");
    }
}
