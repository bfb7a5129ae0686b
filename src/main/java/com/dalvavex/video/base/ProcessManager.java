/*
 * One-time process setup. It starts the image library, then configures and starts the QHVCSdk,
 * using the unique id as both user and machine id. It then enables P2P and loads tags on a
 * background thread. A static flag makes repeat calls return at once.
 */
package com.dalvavex.video.base;

import android.content.Context;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.thread.BackgroundExecutors;
import com.dalvavex.video.image.FrescoManager;
import com.dalvavex.video.player.P2pManager;
import com.dalvavex.video.player.PlayerConfig;
import com.dalvavex.video.video.bean.UniqueIdProvider;
import com.dalvavex.video.video.tag.TagManager;
import com.qihoo.livecloud.sdk.DebugUtils;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;

public class ProcessManager {
    private static final String TAG = "ProcessManager";
    /**
     * Set only after every step has run, so an exception partway through leaves it false and the
     * next call repeats the whole sequence.
     */
    private static boolean initialized = false;

    public static void init(Context context) {
        if (initialized) {
            return;
        }
        FrescoManager.initialize(context);

        QHVCSdkConfig.Builder builder = new QHVCSdkConfig.Builder(AppContextHolder.getContext())
                .setBusinessId("YOUR_BUSINESS_ID")
                .setAppVersion(PlayerConfig.appId)
                .setUserId(UniqueIdProvider.getUniqueId())
                .setMachineId(UniqueIdProvider.getUniqueId());

        if (Logger2.isDebugMode()) {
            DebugUtils debugUtils = new DebugUtils();
            debugUtils.setPlayerLogLevel(0);
            debugUtils.setTransportLogLevel(0);
            debugUtils.setWriteLogs(true);

            builder.setDebugUtils(debugUtils);
        }

        QHVCSdk.getInstance().init(builder.build());

        P2pManager.enableP2p();

        // Tag loading runs off the calling thread, so init returns before the tags are available.
        BackgroundExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                TagManager.getInstance().loadTags();
            }
        });

        initialized = true;
    }
}
