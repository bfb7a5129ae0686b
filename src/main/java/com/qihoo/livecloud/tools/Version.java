package com.qihoo.livecloud.tools;

import android.text.TextUtils;

public class Version {

    private static final String TAG = "Version";

    public static final String V_2_0_0 = "2.0.0.0";
    public static final String V_2_0_1 = "2.0.1.0";
    public static final String V_2_0_2 = "2.0.2.0";
    public static final String V_2_0_3 = "2.0.3.0";

    public static String getPubLibVersion() {
        String pubLibVersion = "0.0.0.0";
        try {
            pubLibVersion = Stats.getVersion();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        // 去掉"_"后的部分
        int pos = pubLibVersion.indexOf("_");
        if (pos > 0) {
            pubLibVersion = pubLibVersion.substring(0, pos);
        }
        return pubLibVersion;
    }

    /**
     * 版本低于最低版本则抛出异常
     * @param min_version
     */
    public static void check(String min_version) {
        if (TextUtils.isEmpty(min_version)) {
            throw new IllegalArgumentException("must set min version");
        }

        String now_version = getPubLibVersion();
        Logger.d(TAG, "min_version: " + min_version + ", now_version: " + now_version);

        // version为0.0.0开头时，直接通过
        if (now_version != null && now_version.startsWith("0.0.0")) {
            return;
        }

        // 比较版本号
        if (compare(now_version, min_version) < 0) {
            throw new RuntimeException("version too low, please update public library sdk version to " + min_version);
        }
    }

    /**
     * 比较版本号
     * @param lversion
     * @param rversion
     * @return  小于0：小于
     *           0：等于
     *           大于0：大于
     */
    public static int compare(String lversion, String rversion) {
        if (TextUtils.isEmpty(lversion) && TextUtils.isEmpty(rversion)) {
            return 0;
        }
        if (TextUtils.isEmpty(lversion)) {
            return -1;
        }
        if (TextUtils.isEmpty(rversion)) {
            return 1;
        }

        String[] lvers = lversion.split("\\.");
        String[] rvers = rversion.split("\\.");
        for (int i = 0; i < lvers.length && i < rvers.length; i++) {
            long ret = Long.parseLong(lvers[i]) - Long.parseLong(rvers[i]);
            if (ret != 0) {
                return (int) ret;
            }
        }

        if (lvers.length != rvers.length) {
            // With equal common parts the longer string ranks higher, so "2.0" versus "2.0.0"
            // returns -1.
            return lvers.length - rvers.length;
        } else {
            return 0;
        }
    }
}
