/*
 * Android service that, when created, makes one attempt on a background thread named "ss" to send
 * an activity report with a fresh header, and then stops itself. The worker sets up DataStore,
 * Config, DataStorage and the RealtimeSender protocols as needed, wraps the HeaderBuilder header
 * in a type-1 object, and sends it in real time. If the send fails, the header is stored locally
 * at level L5 at most once per day.
 */
package com.qihoo.quickvideo.report.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.qihoo.quickvideo.report.QHStatAgent;
import com.qihoo.quickvideo.report.SafeRunnable;
import com.qihoo.quickvideo.report.common.Config;
import com.qihoo.quickvideo.report.common.DataStore;
import com.qihoo.quickvideo.report.common.HeaderBuilder;
import com.qihoo.quickvideo.report.common.TimeRecorder;
import com.qihoo.quickvideo.report.common.Utils;
import com.qihoo.quickvideo.report.storage.DataStorage;

import org.json.JSONObject;

/**
 * 后台活跃上传服务
 */
public class SurvivalService extends Service {
    private IBinder binder = new LocalBinder();

    /**
     * Has no methods, so clients that bind to the service get no API through it.
     */
    public class LocalBinder extends Binder {

    }

    @Override
    public IBinder onBind(Intent arg) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Config is set up on the calling thread before the worker starts; the rest of the
            // setup runs on the worker.
            Config.init(this.getApplicationContext());
            Utils.log("SurvivalService", "后台活跃上传服务已启动");
            SafeRunnable task = new SafeRunnable(){

                @Override
                public void runSafely() throws Throwable {
                    try {
                        DataStore.init(getApplicationContext());
                        Config.refresh(getApplicationContext());
                        // These checks skip setup that already happened, so a service created
                        // again in the same process does not repeat it.
                        if (!DataStorage.isInitialized()){
                            DataStorage.init(getApplicationContext());
                        }

                        if (!RealtimeSender.hasProtocols()){
                            RealtimeSender.initProtocols(getApplicationContext());
                        }

                        String key = Utils.getAppKey(getApplicationContext());
                        JSONObject header = HeaderBuilder.build(getApplicationContext(), key, false);
                        JSONObject obj = new JSONObject();
                        obj.put("header",header);
                        obj.put("type",1);
                        Utils.log("SurvivalService", obj.toString());
                        if (!RealtimeSender.sendRealtime(getApplicationContext(), obj)){
                            //1.上传失败，存起来
                            Utils.log("SurvivalService", "发送失败，加入本地缓存");
                            // The SurvivalSaveDate mark limits storing to once per day: three
                            // failed sends on one day store the header only once.
                            if (!TimeRecorder.isMarkedToday(getApplicationContext(), TimeRecorder.Key.SurvivalSaveDate.name())){
                                DataStorage.store(getApplicationContext(), header, 1L, QHStatAgent.DataUploadLevel.L5);
                                TimeRecorder.markToday(getApplicationContext(),TimeRecorder.Key.SurvivalSaveDate.name());
                            }
                        }else{
                            //2.上传成功,重置存储标志以及发送标志
                            resetSendRecord(getApplicationContext());
                        }

                    }catch (Throwable ee){
                        // Bit 2 of the report flags decides whether the error's stack trace is
                        // itself reported as a session event under "dcsdk".
                        if (Utils.isBitSet(Config.getReportFlags(getApplicationContext()),2)) {
                            QHStatAgent.onSessionEvent(getApplicationContext(),Utils.getStackTrace(ee), "dcsdk");
                        }
                        Utils.log("SurvivalService","",ee);
                    }finally {
                        // Runs after success, failure or error alike, so each creation ends after
                        // a single attempt.
                        stopSelf();
                    }
                }

            };
            new Thread(task,"ss").start();
        }catch (Throwable e){
            Utils.log("SurvivalService","",e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * onRebind()方法只有在onUnbind()方法返回true时被调用;
     当服务已经被解除绑定后，客户端又绑定到服务时调用
     */
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * 当服务被取消绑定时调用onUnbind()方法.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Records a successful send by marking today under SurvivalSendDate and the current time under
     * SurvivalSendTime; SurvivalSaveDate is left as it is.
     */
    private static void resetSendRecord(Context context){
        //上传成功，标志位去掉
        TimeRecorder.markToday(context,TimeRecorder.Key.SurvivalSendDate.name());
        TimeRecorder.markTime(context,TimeRecorder.Key.SurvivalSendTime.name());

    }

    /**
     * START_STICKY asks the system to recreate the service if it is killed while started.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keep running until explicitly stopped.
        return START_STICKY;
    }
}
