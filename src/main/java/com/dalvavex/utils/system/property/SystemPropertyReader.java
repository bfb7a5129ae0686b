/*
 * Reads a system property by reflection and returns the given default when the lookup fails for
 * any reason.
 */
package com.dalvavex.utils.system.property;

/** Reads android.os.SystemProperties (hidden API) by reflection. */
public class SystemPropertyReader {

    public static String get(String key, String def) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
