/*
 * Reads battery state in two ways. The deprecated methods run cat on a file under
 * /sys/class/power_supply that findPowerFile locates. The other methods read the sticky
 * ACTION_BATTERY_CHANGED broadcast. Failures are caught and turned into defaults such as -1, 0 or
 * false. shouldSavePower combines getBatteryLevel with isCharging, and isTemperatureNormal builds
 * on getBatteryTemperature. No state is kept between calls.
 */
package com.dalvavex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.io.File;
import java.io.IOException;

public class BatteryUtils {
    public static final String TAG = "PowerStateUtils";

    @Deprecated
    public static int getCapacity() {
        int capacity = -1;
        try {
            // Three bytes are enough for "100". trim later strips the trailing newline and any
            // unfilled zero bytes.
            byte[] bytes = new byte[3];
            String path = findPowerFile("capacity");
            if (path != null) {
                Process process = Runtime.getRuntime().exec("cat " + path);
                try {
                    process.getInputStream().read(bytes);
                } finally {
                    process.destroy();
                }
                // For example, the bytes '8', '5', '\n' give 85. Non-numeric content or a missing
                // file leaves the result at -1.
                capacity = Integer.valueOf(new String(bytes).trim());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return capacity;
    }

    // Looks in the default battery folder first, then in every power supply folder.
    private static String findPowerFile(String file) {
        String defaultPath = "/sys/class/power_supply/battery/" + file;
        File powerSupplyDir = new File("/sys/class/power_supply");
        // The battery folder wins when it has the file. Otherwise each supply folder is searched
        // one level deep, and the first match in listFiles order is returned.
        if(new File(defaultPath).exists()) {
            return defaultPath;
        }
        if(!powerSupplyDir.exists()) {
            return null;
        }

        File[] supplyFiles = powerSupplyDir.listFiles();
        // listFiles returns null when the folder can't be read, so the search ends with null.
        if (supplyFiles == null) {
            return null;
        }
        for (File f : supplyFiles) {
            File[] files = f.listFiles();
            if(files == null) {
                continue;
            }
            for (File batteryFile : files) {
                if (file.equals(batteryFile.getName())) {
                    return batteryFile.getAbsolutePath();
                }
            }
        }
        return null;
    }

    @Deprecated
    public static int getChargingState() {
        int s = 0;
        try {
            // Sixteen bytes hold status words such as "Discharging" or "Not charging".
            byte[] bytes = new byte[16];
            String path = findPowerFile("status");
            if (path != null) {
                Process process = Runtime.getRuntime().exec("cat " + path);
                try {
                    process.getInputStream().read(bytes);
                } finally {
                    process.destroy();
                }
                String status = new String(bytes).trim();
                // Only "Charging", in any letter case, gives 1. "Full", "Discharging" and an
                // unreadable file all give 0.
                s = "Charging".equalsIgnoreCase(status) ? 1 : 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static boolean shouldSavePower(Context context) {
        boolean result = false;
        int batteryLevel = getBatteryLevel(context);
        // For example, 25% while charging gives true and 25% unplugged gives false. A failed level
        // read yields 0, which always gives false.
        if (batteryLevel > 30 || (batteryLevel > 20 && isCharging(context))) {
            result = true;
        }
        return result;
    }

    public static boolean isTemperatureNormal(Context context) {
        boolean result = false;
        // The reading is in degrees Celsius, and exactly 35.0 counts as normal. A failed read
        // yields 0, so it also passes.
        if (getBatteryTemperature(context) <= 35) {
            result = true;
        }
        return result;
    }

    public static boolean isCharging(Context ctx) {
        boolean isCharging = false;

        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Passing a null receiver only returns the last sticky broadcast; nothing stays
            // registered.
            Intent batteryStatus = ctx.registerReceiver(null, ifilter);
            if (batteryStatus != null) {
                // The default 0 matches neither status constant, so a missing extra means not
                // charging.
                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCharging;
    }

    public static boolean isChargingOrFull(Context ctx) {
        boolean isCharging = false;

        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = ctx.registerReceiver(null, ifilter);
            if (batteryStatus != null) {
                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCharging;
    }

    private static int getBatteryLevel(Context ctx) {
        int level = 0;
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = ctx.registerReceiver(null, ifilter);
            if (batteryStatus != null) {
                int _level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // The scale defaults to 100, so a missing scale treats the level as already out of
                // 100.
                int _scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                level =  ProgressUtils.percentOf(_level, _scale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return level;
    }

    public static float getBatteryTemperature(Context ctx) {
        float temperature = 0;
        try {
            IntentFilter ifilter = new IntentFilter();
            ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = ctx.registerReceiver(null, ifilter);
            if (batteryStatus != null) {
                // The extra is given in tenths of a degree, so 312 becomes 31.2. The float cast
                // before dividing keeps the fraction.
                temperature = (float) batteryStatus.getIntExtra("temperature", 0) / 10;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temperature;
    }

}
