package com.qihoo.livecloud.tools;

/** Addresses a schedule answer gives: protocol (2 = relay), the main play address and the HEVC flag. */
public class ServerAddrs {

    private int proto;
    private String mainAddr;
    private int isH265;

    public ServerAddrs(int proto, String mainAddr, int isH265) {
        this.proto = proto;
        this.mainAddr = mainAddr;
        this.isH265 = isH265;
    }

    public int getProto() {
        return proto;
    }

    public String getMainAddr() {
        return mainAddr;
    }

    public int getIsH265() {
        return isH265;
    }

    @Override
    public String toString() {
        return "ServerAddrs{proto=" + proto + ", mainAddr=" + mainAddr + ", isH265=" + isH265 + "}";
    }
}
