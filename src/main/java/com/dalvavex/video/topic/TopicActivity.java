/*
 * Hosts a TopicFragment created from the launching intent's extras and hands every activity result
 * on to it after the base handling.
 */
package com.dalvavex.video.topic;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dalvavex.video.base.PlayerActivity;

public class TopicActivity extends PlayerActivity {


    /**
     * Kept only so results can be forwarded; null until createFragment runs.
     */
    TopicFragment fragment;

    @Override
    protected Fragment createFragment() {
        fragment = TopicFragment.newInstance(getIntent().getExtras());
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
