/*
 * Callbacks for loaded ad data and for the end of loading.
 */
package com.dalvavex.video.income.loader.state;

import com.dalvavex.video.sdk.IncomeData;

import java.util.List;

public interface IncomeLoadListener {
    void onLoadFinished();

    void onDataLoaded(List<IncomeData> incomeDatas);
}
