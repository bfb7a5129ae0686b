package com.qihoo.videocloud.p2p;

/** Result of P2PServer.createTask: code 0 and the URL to play (the P2P URL, or the original one). */
public interface CreateTaskCallback {
    void onCallback(int code, String url, String name);
}
