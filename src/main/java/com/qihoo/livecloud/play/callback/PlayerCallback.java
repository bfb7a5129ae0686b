/*
 * Receives native player events keyed by handle or player id: generic messages, periodic status
 * figures, raw user data of the given length, and cached-duration play state. Implementers must
 * provide all five methods.
 */
package com.qihoo.livecloud.play.callback;

/** Messages the native player sends about one player handle. */
public interface PlayerCallback {

    void onPlayerMsg(int handle, int command, long msgInfo, long msgPara, int userValue);

    void onUpdateStatus(int handle, int objBw, int objFps, int objDown, int objDelay, int objLost, int proc,
                        int objLna, int playSpeed, int nResolution);

    void onMessage(int playerId, int flag, int msgType, int zero, int zero2, long extra, long extra2);

    void onUserDefineData(int playerId, byte[] data, int length);

    void onUpdateGPPlayState(int nCachedVideoDuration, long nt, long bvt, long bat);
}
