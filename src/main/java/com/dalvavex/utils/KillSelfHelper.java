/*
 * Ends the app's own process after a delay once it is left in the background, unless an activity
 * comes back first. initKillSelf stores the condition and sets the enabled flag that every other
 * entry point checks; it also hooks activity lifecycle events so creating, starting or resuming
 * any activity cancels a pending kill. delayKillSelf posts a delayed message to a main-looper
 * Handler, listenHomeKey schedules one a minute after the Home key, and the handler kills the
 * process only if the condition still allows it when the message fires. All handler work is posted
 * through BackgroundExecutor.runOnMainThread.
 */
package com.dalvavex.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.dalvavex.utils.thread.BackgroundExecutor;

/**
 * 定时杀进程
 */
public class KillSelfHelper {
    public static final boolean DEBUG = Logger2.isDebug();

    public static final String TAG = "KillSelfHelper";

    private static final int MSG_KILL_SELF = 1;

    /** 5秒 */
    public static final long DELAY_SHORT = 5000L;

    /** 3分钟 */
    public static final long DELAY_LONG = 180000L;

    /** 一分钟 */
    private static final long DELAY_ONE_MINUTE = 60000L;

    /** Main线程的Handler */
    private static Handler killHandler;

    /**
     * Set only by initKillSelf; while false every public method returns at once, so nothing is
     * scheduled before initialization.
     */
    private static boolean enabled;

    /**
     * Read again when the kill message fires, so canKill reflects the state at that moment rather
     * than when the kill was scheduled.
     */
    private static KillSelfCondition condition;

    /** 杀进程的条件 */
    public interface KillSelfCondition {
        public boolean isEnabled();

        public boolean canKill();
    }

    /**
     * 初始化杀进程的条件
     * 
     * @param application 注册ActivityLifecycleCallbacks的变量
     * @param kssc 杀进程的条件
     */
    public static void initKillSelf(final Application application, final KillSelfCondition kssc) {
        condition = kssc;
        // isEnabled is read once here; a later change in its answer has no effect until
        // initKillSelf runs again.
        enabled = (condition != null && condition.isEnabled());
        if (!enabled) {
            return;
        }

        BackgroundExecutor.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                // Application.registerActivityLifecycleCallbacks exists only from API 14, so on
                // older releases no cancellation hooks are installed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    return;
                }
                application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityStopped(Activity activity) {
                        // do nothing
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        // An activity coming to the foreground means the app is in use again, so
                        // any scheduled kill is dropped.
                        cancelDelayedKill(activity + ".onActivityStarted");
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                        // do nothing
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        cancelDelayedKill(activity + ".onActivityResumed");
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        // do nothing
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        // do nothing
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        cancelDelayedKill(activity + ".onActivityCreated");
                    }
                });
            }
        });
    }

    /**
     * 取消待执行的杀进程消息，首次调用时创建Handler
     * 
     * @param tag 日志标示
     */
    public static void cancelDelayedKill(final String tag) {
        if (!enabled) {
            return;
        }
        BackgroundExecutor.runOnMainThread(new Runnable() {

            @Override
            public void run() {

                if (DEBUG) {
                    Logger2.debug(TAG, "reset.tag = " + tag);
                }

                // The handler is built lazily on the first call; at that point no message can be
                // queued yet, so only later calls reach the removal branch.
                if (killHandler == null) {
                    killHandler = new Handler(Looper.getMainLooper()) {

                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case MSG_KILL_SELF:

                                    // delayKillSelf packs the payload as {tag, Boolean
                                    // checkActivities}; a payload shorter than two elements is
                                    // ignored.
                                    Object[] objs = (Object[]) msg.obj;
                                    if (objs == null || objs.length < 2) {
                                        return;
                                    }

                                    String tag = (String) objs[0];
                                    boolean checkActivities = (Boolean) objs[1];
                                    // When checkActivities is false the activity check is skipped
                                    // and only condition.canKill decides; the Home key path uses
                                    // this.
                                    boolean isActivitiesEmpty = checkActivities ? NumberParser.isActivitiesEmpty() : true;

                                    if (DEBUG) {
                                        if (checkActivities) {
                                            Logger2.debug(TAG, "delayKillSelf.handleMessage.tag = " + tag
                                                    + ", isActivitiesEmpty = " + isActivitiesEmpty);
                                        }
                                    }

                                    if (isActivitiesEmpty && condition.canKill()) {
                                        // Called right before killProcess so it runs while the
                                        // process is still alive.
                                        NumberParser.beforeKillSelf();

                                        if (DEBUG) {
                                            Logger2.debug(TAG, "delayKillSelf.handleMessage.tag = " + tag
                                                    + ", killProcess.myPid = " + Process.myPid());
                                        }
                                        Process.killProcess(Process.myPid());
                                    }

                                    break;
                            }
                        }
                    };

                } else {

                    if (killHandler.hasMessages(MSG_KILL_SELF)) {
                        // removeMessages drops every pending kill message at once, not just the
                        // most recent one.
                        killHandler.removeMessages(MSG_KILL_SELF);
                    }
                }
            }
        });

    }

    /**
     * 按Home键
     */
    public static void listenHomeKey() {
        if (!enabled) {
            return;
        }
        BackgroundExecutor.runOnMainThread(new Runnable() {

            @Override
            public void run() {

                if (DEBUG) {
                    Logger2.debug(TAG, "receiveHomeKey");
                }

                BroadcastReceiver receiver = new BroadcastReceiver() {
                    static final String REASON_EXTRA = "reason";

                    static final String REASON_RECENT_APPS = "recentapps";

                    static final String REASON_HOME_KEY = "homekey";

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The receiver unregisters on its first broadcast of any reason, so each
                        // listenHomeKey call handles exactly one ACTION_CLOSE_SYSTEM_DIALOGS
                        // event; call it again to catch the next Home press.
                        AppContextHolder.getContext().unregisterReceiver(this);

                        if (DEBUG) {
                            Logger2.debug(TAG, "reset.onReceive.intent = " + Logger2.intentToString(intent));
                        }

                        String action = intent.getAction();
                        // The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a reason extra; only
                        // the value homekey schedules a kill.
                        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                            String reason = intent.getStringExtra(REASON_EXTRA);
                            if (REASON_HOME_KEY.equals(reason)) {
                                // Example: Home pressed, kill scheduled 60000 ms later without
                                // checking activities; if an activity is resumed within that
                                // minute, the lifecycle callback cancels it.
                                delayKillSelf("KillSelfHelper.receiveHomeKey.onReceive", DELAY_ONE_MINUTE, false);
                            } else if (REASON_RECENT_APPS.equals(reason)) {
                            }
                        }
                    }

                };
                AppContextHolder.getContext().registerReceiver(receiver,
                        new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
        });
    }

    /**
     * 延时杀进程
     * 
     * @param tag 日志标示
     * @param delay 延时毫秒数
     * @param checkActivities 是否检查Activity是否都销毁
     */
    public static void delayKillSelf(final String tag, final long delay, final boolean checkActivities) {
        if (!enabled) {
            return;
        }
        // 先取消之前的杀进程消息
        cancelDelayedKill("delayKillSelf.tag = " + tag);

        BackgroundExecutor.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (DEBUG) {
                    Logger2
                            .debug(TAG, "delayKillSelf.tag = " + tag + ", delay = " + delay + ", isCheckActivitiesEmpty = "
                                    + checkActivities);
                }
                if (killHandler != null) {
                    Message msg = killHandler.obtainMessage();
                    msg.what = MSG_KILL_SELF;
                    // The tag and checkActivities flag travel together in msg.obj; handleMessage
                    // reads them back by position.
                    msg.obj = new Object[] { tag, Boolean.valueOf(checkActivities) };
                    // Example: delayKillSelf(tag, DELAY_SHORT, true) fires after 5000 ms and kills
                    // only if the activity check and canKill both pass.
                    killHandler.sendMessageDelayed(msg, delay);
                }
            }
        });

    }
}
