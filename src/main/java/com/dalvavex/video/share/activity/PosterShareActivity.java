/*
 * Hosts the poster share screen. It reads a video record, refer and label from the launch intent
 * and passes them as arguments to a PosterShareFragment added to R.id.container. Unlike the player
 * share activity, it requires the video record and takes no file path.
 */
package com.dalvavex.video.share.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dalvavex.video.R;
import com.dalvavex.video.base.ScrollbackBaseActivity;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.share.fragment.PosterShareFragment;

public class PosterShareActivity extends ScrollbackBaseActivity {
    /**
     * The same keys name the fragment's arguments.
     */
    public static final String EXTRA_VIDEO_RES_INFO = "videoResInfo";

    public static final String EXTRA_REFER = "refer";
    public static final String EXTRA_LABEL = "label";

    private VideoResInfo videoResInfo;
    private String refer;
    private String label;
    private PosterShareFragment fragment;
    @Override
    protected String getStatPageId() {
        return null;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster_share_layout);
        // Runs after setContentView so R.id.container exists when the fragment is added.
        reportPageStart();
    }

    private void reportPageStart() {
        videoResInfo = getIntent().getParcelableExtra(EXTRA_VIDEO_RES_INFO);
        refer = getIntent().getStringExtra(EXTRA_REFER);
        label = getIntent().getStringExtra(EXTRA_LABEL);

        // Without a video record the activity closes at once. refer and label may be null and are
        // passed on as they are.
        if (videoResInfo == null) {
            finish();
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable(EXTRA_VIDEO_RES_INFO, videoResInfo);
            bundle.putString(EXTRA_REFER, refer);
            bundle.putString(EXTRA_LABEL, label);

            fragment = PosterShareFragment.newInstance(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    protected boolean shouldSkipStat() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the exit animation, including for the early finish when the video record is
        // missing.
        overridePendingTransition(0, 0);
    }
}
