package com.qihoo.livecloud.plugin.core;

import android.os.Build;

/** The ABIs this device runs, most preferred first. */
public class PluginAbiHelper {

    public static String[] getSystemSupportAbis() {
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS;
        }
        return new String[]{Build.CPU_ABI};
    }
}
