/*
 * Pool that returns the most recently added ad first by popping from a Stack. Null or empty lists
 * add nothing, and poll returns null when the stack is empty.
 */
package com.dalvavex.video.income.pool;

import com.dalvavex.video.sdk.IncomeData;

import java.util.List;
import java.util.Stack;

public class StackIncomePool implements IncomePool {
    private Stack<IncomeData> stack=new Stack<>();

    @Override
    public void addAll(List<IncomeData> list) {
        if(list==null){
            return;
        }
        if(list.size()<1){
            return;
        }
        // Pushed in list order, so a batch [a, b, c] is polled as c, b, a.
        for(IncomeData data:list){
            stack.push(data);
        }
    }

    @Override
    public IncomeData poll() {
        if(!stack.isEmpty()){
            return stack.pop();
        }
        return null;
    }

    @Override
    public int size() {
        return stack.size();
    }

    @Override
    public void clear() {
        if(stack==null){
            return;
        }
        stack.clear();
    }
}
