// Stand-in for the AK ad SDK's ad slot description (com.ak.android.engine.navbase.AdSpace).
package com.ak.android.engine.navbase;

public class AdSpace {
    private final String adSpaceId;
    private int adNum = 1;

    public AdSpace(String adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    public void setAdNum(int adNum) {
        this.adNum = adNum;
    }

    public String getAdSpaceId() {
        return adSpaceId;
    }
}
