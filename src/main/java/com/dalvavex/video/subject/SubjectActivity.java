/*
 * Serves a subject page: it reads the subject id from the launching intent, treats the page as
 * valid only when that id is non-empty, builds a SubjectFragment for it and passes activity
 * results on to that fragment.
 */
package com.dalvavex.video.subject;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dalvavex.utils.Logger;
import com.dalvavex.video.base.PlayerActivity;

public class SubjectActivity extends PlayerActivity{
    public static final String QID_EXTRA = "qid";

    private String mQid;
    private SubjectFragment fragment;

    @Override
    protected boolean isFragmentPageValid() {
        // The id is stored here as a side effect, because createFragment reads mQid later;
        // TextUtils.isEmpty rejects both a missing extra and a zero-length one.
        mQid = getIntent().getStringExtra(QID_EXTRA);
        Logger.debug("BaseFragmentActivity","onCreate: mQid:" + mQid);
        return !TextUtils.isEmpty(mQid);
    }

    @Override
    protected Fragment createFragment() {
        fragment = SubjectFragment.newInstance(mQid);
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // fragment stays null until createFragment has run; passing results on lets
        // SubjectFragment apply offline results to its video list.
        if(fragment!=null){
            fragment.onActivityResult(requestCode,resultCode,data);
        }
    }
}
