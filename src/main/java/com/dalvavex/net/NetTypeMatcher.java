package com.dalvavex.net;

public class NetTypeMatcher {

    /** True when the current network type (NetConfig.netType) is the given one. */
    public static boolean matches(int otherType) {
        return NetStateHolder.getNetConfig().netType == otherType;
    }
}
