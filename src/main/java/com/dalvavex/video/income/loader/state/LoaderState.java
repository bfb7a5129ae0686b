/*
 * Holds a loader's lifecycle state as one of four integer codes in an AtomicInteger, so a value
 * set on one thread is seen by others; subclasses set it and callers can ask whether it is idle or
 * finished.
 */
package com.dalvavex.video.income.loader.state;

import java.util.concurrent.atomic.AtomicInteger;

public class LoaderState {
    public static final int STATE_IDLE=1;
    public static final int STATE_LOADING=2;
    public static final int STATE_LOADED=3;
    public static final int STATE_FINISHED=4;

    private final AtomicInteger state=new AtomicInteger(STATE_IDLE);

    public LoaderState(){
        setState(STATE_IDLE);
    }

    public void setState(int newState){
        state.set(newState);
    }

    public boolean isFinished(){
        return state.get()==STATE_FINISHED;
    }

    public boolean isIdle(){
        return state.get()==STATE_IDLE;
    }
}
