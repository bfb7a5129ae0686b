/*
 * Full-screen host for the player share screen. It reads the share arguments from its launch
 * intent, locks the orientation, and passes the same values to a PlayerViewShareFragment added to
 * R.id.container. It finishes at once when neither a video record nor a file path was supplied. It
 * always closes without a transition animation.
 */
package com.dalvavex.video.share.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.dalvavex.video.R;
import com.dalvavex.video.base.ScrollbackBaseActivity;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.share.fragment.PlayerViewShareFragment;

public class PlayerViewShareActivity extends ScrollbackBaseActivity {
    /**
     * The same keys name the fragment's arguments, so the fragment receives each value under its
     * extra's name.
     */
    public static final String EXTRA_VIDEO_RES_INFO = "videoResInfo";
    public static final String EXTRA_REFER = "refer";
    public static final String EXTRA_EXT = "ext";
    public static final String EXTRA_FILE_PATH = "filepath";
    public static final String EXTRA_IS_VIDEO = "isVideo";
    public static final String EXTRA_IS_SHARE_FILE_LANDSCAPE = "isShareFileLandscape";

    private VideoResInfo videoResInfo;
    private String refer;
    private String ext;
    private String filePath;
    private boolean isVideo;
    private boolean isShareFileLandscape;

    private PlayerViewShareFragment fragment;

    @Override
    protected String getStatPageId() {
        return null;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_playerview_share_layout);
        // Runs after setContentView because the fragment is added into R.id.container from that
        // layout.
        reportPageStart();
    }

    private void reportPageStart() {
        videoResInfo = getIntent().getParcelableExtra(EXTRA_VIDEO_RES_INFO);
        refer = getIntent().getStringExtra(EXTRA_REFER);
        ext = getIntent().getStringExtra(EXTRA_EXT);
        filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        // When the extras are absent, isVideo defaults to false and landscape defaults to true.
        isVideo = getIntent().getBooleanExtra(EXTRA_IS_VIDEO, false);
        isShareFileLandscape = getIntent().getBooleanExtra(EXTRA_IS_SHARE_FILE_LANDSCAPE, true);
        // The orientation is locked before the fragment is added.
        if (isShareFileLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Either a video record or a file path is enough. Example: a file share with a null
        // videoResInfo and a non-empty path goes on to the fragment.
        if (videoResInfo == null && TextUtils.isEmpty(filePath)) {
            finish();
        } else {
            // All six values are copied, nulls included, so the fragment sees the defaults
            // resolved above.
            Bundle bundle = new Bundle();
            bundle.putParcelable(EXTRA_VIDEO_RES_INFO, videoResInfo);
            bundle.putString(EXTRA_REFER, refer);
            bundle.putString(EXTRA_EXT, ext);
            bundle.putString(EXTRA_FILE_PATH, filePath);
            bundle.putBoolean(EXTRA_IS_VIDEO, isVideo);
            bundle.putBoolean(EXTRA_IS_SHARE_FILE_LANDSCAPE, isShareFileLandscape);


            fragment = PlayerViewShareFragment.newInstance(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean shouldSkipStat() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after finish so the exit uses no animation; this also covers the early
        // finish in reportPageStart.
        overridePendingTransition(0, 0);
    }
}
