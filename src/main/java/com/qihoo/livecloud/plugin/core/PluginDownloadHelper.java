/*
 * Builds a plugin's absolute install path under the app's files directory; PluginConfig.init must
 * have supplied a context first.
 */
package com.qihoo.livecloud.plugin.core;

import java.io.File;

/** Where a plugin's libraries are installed: files/livecloud_plugins/&lt;tag&gt;. */
public class PluginDownloadHelper {

    public static String getPluginDir(String tag) {
        File dir = new File(new File(PluginConfig.getAppContext().getFilesDir(), "livecloud_plugins"), tag);
        return dir.getAbsolutePath();
    }
}
