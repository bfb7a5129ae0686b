/*
 * Single-fragment screen for one media publisher, chosen by the "qid" extra. A missing or empty
 * qid makes the page invalid. A valid qid is passed to MediaPublisherFragment, which also receives
 * this activity's results.
 */
package com.dalvavex.video.mediapublisher;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.base.SingleFragmentActivity;

public class MediaPublisherActivity extends SingleFragmentActivity {
    public static final String EXTRA_QID = "qid";
    private String qid;
    private MediaPublisherFragment fragment;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_media_publisher);
    }

	@Override
	protected boolean isFragmentPageValid() {
		Intent intent = getIntent();
		// qid is stored here, and createFragment relies on this check having run first.
		qid = intent.getStringExtra(EXTRA_QID);
        Logger2.debug("BaseFragmentActivity", "onCreate: mQid:" + qid);

		return (!TextUtils.isEmpty(qid));
	}

	@Override
	protected Fragment createFragment() {
        // The reference is kept so results can be forwarded to it.
        fragment = MediaPublisherFragment.newInstance(qid);
		return fragment;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded by hand to the stored fragment; if no fragment was created, they
        // are not forwarded.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
