/*
 * Hosts the video detail page on top of PlayerActivity. On create it clears the detail history
 * stack, records the launching package from the intent, and may attach a background listener.
 * createFragment builds a VideoPgcDetailsFragment from the intent extras with the style fixed at
 * 2. A new intent arriving while this activity is on top swaps the content fragment in place. On
 * finish, if the recorded package is in returnPackages, that app's launcher activity is started.
 * Touch events go to registered listeners before normal dispatch.
 */
package com.dalvavex.video.videodetails.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.base.PlayerActivity;
import com.dalvavex.video.base.lifecycle.BackgroundPlayerListener;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.player.PlayerConfig;
import com.dalvavex.video.video.VideoListFragment;
import com.dalvavex.video.videodetails.ui.fragment.VideoHistoryStack;
import com.dalvavex.video.videodetails.ui.fragment.VideoPgcDetailsFragment;
import com.dalvavex.video.widget.video.VideoPreLoader;
import com.dalvavex.video.widget.video.VideoStatHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailsActivity extends PlayerActivity {

    private static final String TAG = "VideoDetailsActivity";

    /**
     * Packages that finish() returns the user to; returnToSourceApp acts only when sourcePackage
     * equals one entry exactly.
     */
    private static final ArrayList<String> returnPackages = new ArrayList<String>();
    static {
        returnPackages.add("com.qihoo.browser");
    }


    /**
     * params
     */
    public static final String PARAM_VIDEO_INFO = "param_video_info";
    public static final String PARAM_VIDEO_POS = "param_video_pos";
    public static final String PARAM_IS_JUMP_FROM_HOME_PAGE = "param_is_jump_from_home_page";
    public static final String PARAM_IS_SCROLL_TO_COMMENT_CLICKED = "param_is_scrol_to_comment_clicked";
    public static final String PARAM_UI_STYLE = "param_ui_style";
    public static final String PARAM_UI_ASPECT_RATIO = "param_ui_aspectratio";
    public static final String PARAM_UI_COLUMN = "param_ui_column";
    public static final String PARAM_VIDEO_ORDER = "param_video_order";
    public static final String PARAM_CLICK_FROM = "param_click_from";
    public static final String PARAM_FROM_PKG = "param_from_pkg";
    public static final String PARAM_APP_ID = "param_app_id";
    public static final String PARAM_FROM_ON_NEW_INTENT = "param_from_on_new_intent";
    public static final String PARAM_IS_AUTO_PLAY = "param_is_auto_play";
    public static final String PARAM_VIDEO_TOPIC_INFO = "param_video_topic_info";
    public static final String PARAM_VIDEO_TOPIC_PAGE_NUM = "param_video_topic_page_num";

    public static final int PARAM_VIEW_FLAG = 0x1111;

    /**
     * Static, so it is shared by every instance and outlives the activity. readSourcePackage
     * overwrites it on each create and new intent, and returnToSourceApp clears it after a
     * relaunch.
     */
    public static String sourcePackage;

    /**
     * Style passed to both the fragment and the player view; 2 selects the "detail" buffering stat
     * label and any other value selects "detail2".
     */
    private int uiStyle = 2;

    @Override
    protected void onDestroy() {
        // Play and buffering stats are flushed before the base teardown; since createFragment sets
        // uiStyle to 2, the buffering label here is "detail".
        VideoStatHelper.flushPlayStats(this);
        VideoStatHelper.flushBuffering(this, uiStyle == 2 ? "detail" : "detail2");
        super.onDestroy();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clearing the shared history stack means each newly created detail activity starts with
        // no history left by an earlier one.
        VideoHistoryStack.clear();

        readSourcePackage(getIntent());

        // A BackgroundPlayerListener is installed only when the auto-pause-on-stop setting is on;
        // otherwise no player listener is set here.
        if (VideoHelper.get().getSetting().isAutoPauseOnStop()) {
            setPlayerListener(new BackgroundPlayerListener());
        }
    }

    @Override
    protected void initContentView() {
        super.initContentView();
    }

    @Override
    protected boolean isFragmentPageValid() {
        // The page is valid only if the current intent carries a VideoResInfo parcel under
        // PARAM_VIDEO_INFO; a null intent or a missing extra gives false.
        boolean isValid = false;
        Intent args = getIntent();
        if (null != args) {
            VideoResInfo videoInfo = args.getParcelableExtra(PARAM_VIDEO_INFO);

            if (videoInfo != null) {
                isValid = true;
            }
        }
        return isValid;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        readSourcePackage(intent);

        if (null != intent) {
            // setIntent has to run before isFragmentPageValid, because that check reads
            // getIntent(); without it the old intent would be checked instead of the new one.
            setIntent(intent);

            //VideoDetailsActivity is in top now, so, we need create details fragment;
            if (isFragmentPageValid()) {
                // The new page is marked as not opened from the home page before the extras are
                // handed to the fragment.
                intent.putExtra(PARAM_IS_JUMP_FROM_HOME_PAGE, false);

                Fragment fragment = VideoPgcDetailsFragment.newInstance(intent.getExtras());
                FragmentManager fragmentManager = getSupportFragmentManager();
                // replace swaps the detail fragment in the common content container, so the same
                // activity shows the new video. An intent without video info leaves the current
                // fragment in place.
                fragmentManager.beginTransaction().replace(R.id.common_content_layout, fragment).commit();
            }
        }
    }

    @Override
    protected Fragment createFragment() {
        uiStyle = 2;
        // The style is written into the intent's own extras bundle, and that same bundle becomes
        // the fragment's arguments.
        Bundle paramIntent = getIntent().getExtras();

        // 额外添加详情页风格参数
        paramIntent.putInt(PARAM_UI_STYLE, uiStyle);

        VideoPgcDetailsFragment fragment = VideoPgcDetailsFragment.newInstance(paramIntent);
        // The player view gets the same style value the fragment receives under PARAM_UI_STYLE.
        playerView.setStyle(uiStyle);
        return fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The player view sees the key first; the activity's default handling runs only when the
        // player does not consume it.
        if (playerView != null && playerView.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onTaskRootDestroyed() {
        super.onTaskRootDestroyed();

        // When the task root is destroyed, pending preloads are dropped and the local player
        // server is stopped.
        VideoPreLoader.clearPending();
        PlayerConfig.stopLocalServer();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the activity is already finishing when the source app is
        // brought forward.
        returnToSourceApp();

        // When the detail page was opened through the list's pull jump, the static finish flag is
        // raised for VideoListFragment to read.
        if (VideoListFragment.sPullJumpDetail) {
            VideoListFragment.sPullJumpDetailFinish = true;
        }
    }

    /**
     * 获取来源包名，在返回的时候
     *
     * @param intent activity的intent
     */
    private void readSourcePackage(Intent intent) {
        // A null intent clears the source package, so a later finish returns nowhere.
        if (null == intent) {
            sourcePackage = null;
            return;
        }
        sourcePackage = intent.getStringExtra(PARAM_FROM_PKG);
    }

    private void returnToSourceApp() {
        // A null or unlisted package fails contains and nothing is launched; the field is cleared
        // after a launch so the return happens once.
        if (returnPackages.contains(sourcePackage)) {
            launchPackage(sourcePackage);
            sourcePackage = null;
        }
    }

    /**
     * Looks up pkgName among all launcher activities and starts the first match in a new task. It
     * returns quietly on an empty name, a missing package manager, no results, or no activity from
     * that package.
     */
    private static void launchPackage(final String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        Intent launchApp = new Intent(Intent.ACTION_MAIN);
        launchApp.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager packageManager = AppContextHolder.getContext().getPackageManager();
        if (null == packageManager) {
            return;
        }

        // Lists every activity matching ACTION_MAIN with the LAUNCHER category; the loop below
        // takes the class name from the first entry whose package equals pkgName.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(launchApp, 1);

        String className = null;
        if (resolveInfos != null && resolveInfos.size() != 0) {

            for (ResolveInfo resolveInfo : resolveInfos) {
                if (resolveInfo == null ||
                        resolveInfo.activityInfo == null) {
                    continue;
                }

                String packageName = resolveInfo.activityInfo.packageName;
                if (pkgName.equals(packageName)) {
                    className = resolveInfo.activityInfo.name;
                    break;
                }
            }

            if (TextUtils.isEmpty(className)) {
                return;
            }

            launchApp.setClassName(pkgName, className);
            // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application
            // context rather than an activity; RESET_TASK_IF_NEEDED is added alongside it.
            launchApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchApp.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            AppContextHolder.getContext().startActivity(launchApp);

        } else {
            return;
        }
    }

    /**
     * Listeners registered by other components. Duplicates are allowed, remove drops one
     * occurrence, and null entries are skipped during dispatch.
     */
    private ArrayList<TouchEventListener> touchListeners = new ArrayList<TouchEventListener>();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listener return values are ignored, and the event always continues to
        // super.dispatchTouchEvent.
        for (TouchEventListener listener: touchListeners) {
            if (listener != null) {
                listener.onTouch(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void addTouchListener(TouchEventListener listener) {
        touchListeners.add(listener);
    }

    public void removeTouchListener(TouchEventListener listener) {
        touchListeners.remove(listener);
    }

    /**
     * Callback for raw touch events; the boolean it returns has no effect on dispatch in this
     * activity.
     */
    public interface TouchEventListener {
        boolean onTouch(MotionEvent ev);
    }
}
