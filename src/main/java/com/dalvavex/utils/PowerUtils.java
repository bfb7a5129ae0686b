/*
 * Reads screen, keyguard and interactivity state through system services, and takes or releases a
 * bright-screen wake lock. The three query methods get their Context from AppContextHolder, while
 * acquireWakeLock uses the caller's Context; the lock it returns belongs to the caller, who hands
 * it back to releaseWakeLock when done. Service errors are printed and replaced by fallback values
 * rather than thrown.
 */
package com.dalvavex.utils;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

public class PowerUtils {
    
    /**
     * Check if the device is locked
     * @return
     */
    public static boolean isKeyguardLocked(){
        boolean locked = false;
        Context context = AppContextHolder.getContext();
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if(km != null){
            // With no KeyguardManager the result stays false, so a missing service reports the
            // device as unlocked.
            locked = km.inKeyguardRestrictedInputMode();
        }
        
        return locked;
    }
    
    /**
     * Check if screen is on.
     * @return True for on, false for off
     */
    @SuppressWarnings("deprecation")
    public static boolean isScreenOn() {
        Context context = AppContextHolder.getContext();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing service or a throwing call both end in false, treating the screen as off.
        if (powerManager == null) {
            return false;
        }
        try {
            return powerManager.isScreenOn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Check if screen is interactive.
     *
     * @return True if screen is interactive
     */
    @SuppressWarnings("deprecation")
    @TargetApi(20)
    public static boolean isInteractive() {
        Context context = AppContextHolder.getContext();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Starts as true, so a throwing call reports the device as interactive, the opposite
        // fallback to isScreenOn.
        boolean isInteractive = true;
        // API 20 (KITKAT_WATCH) and later use isInteractive; older releases use isScreenOn, which
        // is what the else-if covers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            try {
                isInteractive = powerManager.isInteractive();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            try {
                isInteractive = powerManager.isScreenOn();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isInteractive;
    }
    
    /**
     * Obtain wake lock.
     * @param context
     * @param tag
     * @return
     */
    public static WakeLock acquireWakeLock(Context context, String tag) {
        if (context == null) {
            return null;
        }
        PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(
                Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held;
        // ON_AFTER_RELEASE resets the user-activity timer on release so the screen stays lit a
        // while longer.
        WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, tag);
        if (wakeLock != null) {
            try {
                // A failed acquire is only printed and the lock is still returned, so a non-null
                // result does not prove the lock is held.
                wakeLock.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return wakeLock;
    }

    /**
     * Release wake lock.
     * @param wakeLock
     */
    public static void releaseWakeLock(WakeLock wakeLock) {
        if (wakeLock != null) {
            try {
                // Errors from release, such as releasing a lock that is no longer held, are
                // printed and swallowed.
                wakeLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
