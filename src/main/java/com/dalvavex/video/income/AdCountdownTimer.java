/*
 * Countdown that runs on a Handler and calls onTick with the remaining milliseconds once per
 * interval, then onFinish when time is up. Subclasses supply both callbacks. start posts the first
 * tick at once, and cancel removes pending ticks and blocks any tick being delivered. The handler
 * and both public methods share the object's lock, so remaining time and the cancelled flag change
 * under one monitor.
 */
package com.dalvavex.video.income;

import android.os.Handler;
import android.os.Message;

public abstract class AdCountdownTimer {
    private final long millisInFuture;
    private final long countdownInterval;
    /**
     * Reduced by one interval per tick and set only in the constructor and the handler.
     */
    private long millisRemaining;
    private Handler handler;
    private boolean cancelled;
    private static final int MSG_TICK = 1;

    public AdCountdownTimer(long millisInFuture, long countDownInterval) {
        this.cancelled = false;
        // Built without a Looper, so the constructor must run on a thread that has one, and every
        // callback arrives on that thread.
        this.handler = new Handler() {
            public void handleMessage(Message msg) {
                synchronized (AdCountdownTimer.this) {
                    if (!AdCountdownTimer.this.cancelled) {
                        // With 2500 total and a 1000 interval, ticks report 2500, 1500 and then
                        // 500. Since 500 is under one interval, remaining becomes 0 and the
                        // message 500 ms later calls onFinish.
                        if (AdCountdownTimer.this.millisRemaining <= 0L) {
                            AdCountdownTimer.this.onFinish();
                        } else if (AdCountdownTimer.this.millisRemaining < AdCountdownTimer.this.countdownInterval) {
                            AdCountdownTimer.this.onTick(AdCountdownTimer.this.millisRemaining);
                            // 最后一段不足一个间隔, 等待剩余时间后结束
                            long lastDelay = AdCountdownTimer.this.millisRemaining;
                            AdCountdownTimer.this.millisRemaining = 0L;
                            AdCountdownTimer.this.handler.sendMessageDelayed(AdCountdownTimer.this.handler.obtainMessage(1), lastDelay);
                        } else {
                            AdCountdownTimer.this.onTick(AdCountdownTimer.this.millisRemaining);

                            AdCountdownTimer.this.millisRemaining -= AdCountdownTimer.this.countdownInterval;

                            AdCountdownTimer.this.handler.sendMessageDelayed(AdCountdownTimer.this.handler.obtainMessage(1), AdCountdownTimer.this.countdownInterval);
                        }
                    }

                }
            }
        };
        // Negative durations are clamped to 0, so start then calls onFinish at once without
        // ticking.
        this.millisInFuture = millisInFuture <= 0L ? 0L : millisInFuture;
        this.millisRemaining = this.millisInFuture;
        this.countdownInterval = countDownInterval;
    }

    public final synchronized void cancel() {
        this.cancelled = true;
        this.handler.removeMessages(1);
    }

    public final synchronized AdCountdownTimer start() {
        // Remaining time is not reset, so a start after cancel resumes from where the countdown
        // stopped, not from the full duration.
        this.cancelled = false;
        if (this.millisInFuture <= 0L) {
            this.onFinish();
            return this;
        } else {
            // The first tick is sent with no delay, so onTick sees the full duration immediately.
            this.handler.sendMessage(this.handler.obtainMessage(1));
            return this;
        }
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
