/*
 * Loads ad items in batches, reports how many it holds, returns them one call at a time and is
 * released with onDestroy.
 */
package com.dalvavex.video.sdk;

public interface IncomeLoader {
    void loadAds(int count);
    int Size();
    IncomeData getAdItem(boolean onlyNext);
    void onDestroy();
}
