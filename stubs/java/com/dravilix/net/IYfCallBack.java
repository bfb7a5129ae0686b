/* STAND-IN for the callback interface of the native P2P engine (libyfnet_360): type 0 = a task's cache is complete (param = its hash). */
package com.dravilix.net;

public interface IYfCallBack {
    void CallBack(int type, String param);
}
