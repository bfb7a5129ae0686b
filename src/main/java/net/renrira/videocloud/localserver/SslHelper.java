/*
 * Builds a per-ABI plugin directory path under the app's private files directory and creates it if
 * it is absent. The path's last folder depends on whether the default plugin is installed. It also
 * reports whether the device CPU ABI is x86.
 */
package net.renrira.videocloud.localserver;

import android.content.Context;
import android.os.Build;

import java.io.File;

import net.renrira.videocloud.LocalServerPlugin;

public class SslHelper {
    public static String getPluginDir(Context context) {
        // The result always ends with a separator, e.g. <filesDir>/plugin/armeabi-v7a/ssl/.
        String sslDir = context.getFilesDir().getAbsolutePath() + File.separator + "plugin"
                + File.separator + getCurrentAbi() + File.separator + getPluginTag() + File.separator;
        File f = new File(sslDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return sslDir;
    }
    
    /**
     * The default-plugin check goes through the LocalServerPlugin singleton on each call.
     */
    private static String getPluginTag() {
        if (LocalServerPlugin.getInstance().isDefaultPluginInstalled()) {
            return "ssl";
        }
        return "localserver";
    }
    
    public static boolean isX86() {
        if (Build.CPU_ABI != null) {
            return Build.CPU_ABI.toLowerCase().contains("x86");
        }
        return false;
    }
    
    private static String getCurrentAbi() {
        return "armeabi-v7a";
    }
}
