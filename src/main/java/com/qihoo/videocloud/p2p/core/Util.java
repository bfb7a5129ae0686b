/*
 * Native-library loader for the P2P engine that turns any load failure, including a missing or
 * unlinkable library, into a false result and an error log line.
 */
package com.qihoo.videocloud.p2p.core;

import android.content.Context;

import com.qihoo.livecloud.plugin.core.PluginDownloadHelper;
import com.qihoo.livecloud.plugin.core.PluginConfig;

import java.io.File;

public class Util {

    /** Loads lib&lt;name&gt;.so from an installed plugin when there is one, else from the app. */
    public static boolean loadLibrary(Context context, String name) {
        try {
            if (PluginConfig.getAppContext() == null) {
                PluginConfig.init(context);
            }
            // For name "foo" the file looked for is libfoo.so in the yf_p2p plugin directory.
            File lib = new File(PluginDownloadHelper.getPluginDir("yf_p2p"), "lib" + name + ".so");
            if (lib.exists()) {
                System.load(lib.getAbsolutePath());
            } else {
                System.loadLibrary(name);
            }
            // True only when one of the two loads returned without throwing.
            return true;
        } catch (Throwable e) {
            P2PLogger.e("P2PServer", "loadLibrary " + name + " failed: " + e.getMessage());
            return false;
        }
    }
}
