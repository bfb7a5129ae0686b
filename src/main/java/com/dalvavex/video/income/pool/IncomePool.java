/*
 * Storage contract for loaded ads; each implementation decides the order in which poll returns
 * them.
 */
package com.dalvavex.video.income.pool;

import com.dalvavex.video.sdk.IncomeData;

import java.util.List;

public interface IncomePool {
    void addAll(List<IncomeData> list);

    IncomeData poll();

    int size();

    void clear();
}
