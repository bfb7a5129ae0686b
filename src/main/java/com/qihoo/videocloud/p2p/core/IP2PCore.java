package com.qihoo.videocloud.p2p.core;

import android.content.Context;

/** Life cycle of one P2P engine. */
public interface IP2PCore {

    int initialize(Context context, String cacheDir);

    boolean isInit();

    void destroy();

    String getName();

    String getVersion();
}
