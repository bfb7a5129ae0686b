/*
 * Pool that returns ads first-in, first-out from a LinkedList. It has no locking of its own, so
 * callers such as NativeIncomeLoader guard it with their own lock.
 */
package com.dalvavex.video.income.pool;

import com.dalvavex.video.sdk.IncomeData;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class QueueIncomePool implements IncomePool {
    private Queue<IncomeData> queue=new LinkedList<>();

    @Override
    public void addAll(List<IncomeData> list) {
        // Null or empty lists add nothing; a batch is appended in list order.
        if(list==null){
            return;
        }
        if(list.size()<1){
            return;
        }
        for(IncomeData data:list){
            queue.offer(data);
        }
    }

    @Override
    public IncomeData poll() {
        if(!queue.isEmpty()){
            return queue.poll();
        }
        return null;
    }

    @Override
    public int size() {
        return queue.size();
    }

    @Override
    public void clear() {
        if(queue==null){
            return;
        }
        queue.clear();
    }
}
