/*
 * Hosts one fragment from createFragment inside common_content_layout of a wrapper layout, with
 * page stats switched off. onCreate sets the layout and then adds the fragment, or finishes at
 * once when isFragmentPageValid returns false.
 */
package com.dalvavex.video.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dalvavex.video.R;

/**
 * 单独的Fragment Activity
 */
public abstract class SingleFragmentActivity extends ScrollbackBaseActivity {

    @Override
    protected boolean shouldSkipStat() {
        return true;
    }

    @Override
    protected String getStatPageId() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFragmentPageValid()) {
            initContentView();
            addFragment();
        } else {
            finish();
        }
    }

    protected void addFragment() {
        Fragment fragment = createFragment();
        // A null fragment leaves the container empty; replace swaps out any fragment already in
        // it.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.common_content_layout, fragment).commit();
        }
    }

    protected void initContentView() {
        setContentView(R.layout.common_single_tab_wrapper);
    }

    protected boolean isFragmentPageValid() {
        return true;
    }

    protected abstract Fragment createFragment();
}
