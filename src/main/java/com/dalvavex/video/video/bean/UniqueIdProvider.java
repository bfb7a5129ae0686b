/*
 * Returns the device identifier from DeviceInfo.getImei2, read through the application context
 * that AppContextHolder holds.
 */
package com.dalvavex.video.video.bean;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceInfo;

public class UniqueIdProvider {

    public static String getUniqueId() {

        String id = DeviceInfo.getImei2(AppContextHolder
                .getContext());


        return id;
    }
}
