/*
 * Callback that reports an ad load result as a status and a code, returning a boolean to its
 * caller.
 */
package com.dalvavex.video.sdk.listener;

public interface IncomeAdLoadListener {
    boolean OnAdLoadSucess(int status, int code);
}
