/*
 * Callbacks an ad view fires when the user skips or playback ends.
 */
package com.dalvavex.video.income.view.listener;

public interface IncomeViewListener {
    void onSkip();

    void onFinish();
}
