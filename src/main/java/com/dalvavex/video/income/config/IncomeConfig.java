/*
 * Display options an ad view reads: title, skip, countdown, replay and duration.
 */
package com.dalvavex.video.income.config;

public interface IncomeConfig {
    boolean isShowTitle();

    boolean isCanSkip();

    boolean isCountdown();

    boolean isCanReplay();

    int getDuration();
}
