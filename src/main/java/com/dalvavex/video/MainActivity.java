/*
 * Hosts one HomeFragment in the fragment_stub container and ties the player that PlayerHolder
 * keeps for this activity to the activity's lifetime. onCreate adds the fragment only when the
 * container is empty. A recreated activity therefore keeps the fragment the fragment manager
 * restored instead of stacking a second one. A back press goes first to this activity's
 * PlayerView, which may consume it. Otherwise the app exits by stopping the PlayerConfig local
 * server, clearing the global mute flag and finishing.
 */
package com.dalvavex.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.video.base.ScrollbackBaseActivity;
import com.dalvavex.video.player.PlayerConfig;
import com.dalvavex.video.home.HomeFragment;

import tv.danmaku.ijk.media.PlayerHolder;
import tv.danmaku.ijk.media.PlayerView;

/**
 * Main activity. It hosts the {@link HomeFragment}.
 *
 */
@SuppressWarnings("deprecation")
public class MainActivity extends ScrollbackBaseActivity {
    static private final String TAG = "MainActivity";

    // Content view
    private FrameLayout contentFrame;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the base class throws while restoring saved state, onCreate runs again with null so
        // the activity starts fresh instead of crashing; the second call is not guarded.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            // retry without the saved state
            super.onCreate(null);
        }

        getWindow().setFormat(PixelFormat.TRANSPARENT);
        enableScrollback(false);

        setContentView(R.layout.activity_main);

        contentFrame = (FrameLayout) findViewById(R.id.fragment_stub);

        final FragmentManager fmanager = getSupportFragmentManager();
        final FragmentTransaction ftrans = fmanager.beginTransaction();

        if (fmanager.findFragmentById(R.id.fragment_stub) == null) {
            final Fragment curFragment = new HomeFragment();
            ftrans.add(R.id.fragment_stub, curFragment)
                    .show(curFragment);
        }
        // Commit runs on every path, including when the fragment already exists and the
        // transaction is empty.
        ftrans.commit();

        reportPageStart();
    }

    @Override
    protected String getStatPageId() {
        return null;
    }

    @Override
    protected boolean shouldSkipStat() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void reportPageStart() {
        reportPageEnd();
    }

    private void reportPageEnd() {
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // setIntent replaces the stored intent, so later getIntent calls return the intent that
        // re-delivered this activity rather than the one that first created it.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The player is released while the activity is still alive, before the base class tears it
        // down.
        PlayerHolder.getInstance().destroy(this);

        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // The stat event is sent on every back press, including presses the player then consumes.
        StatHelper.reportActionEvent(this, "scream_home_back", "click_home_back");

        PlayerView mVideoView =  PlayerHolder.getInstance().getPlayerView(this);
        // True from the player means it handled the press itself, so the activity stays open.
        if(mVideoView != null && mVideoView.onBackPressed())
            return;

        exitApp();
    }

    /**
     * 退出应用
     */
    private void exitApp() {
        // The local server started in VideoHelper._Init is stopped here, before the activity
        // finishes.
        PlayerConfig.stopLocalServer();
        PlayerView.setGlobalMute(false);
        finish();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
