/*
 * Receives a cancelled task's result code and the engine name.
 */
package com.qihoo.videocloud.p2p;

public interface CancelTaskCallback {
    void onCallback(int code, String name);
}
