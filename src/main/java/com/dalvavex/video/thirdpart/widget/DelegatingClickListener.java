/*
 * Click listener that forwards each click to a replaceable delegate and ignores clicks while no
 * delegate is set.
 */
package com.dalvavex.video.thirdpart.widget;

import android.view.View;

public class DelegatingClickListener implements View.OnClickListener {
    protected View.OnClickListener delegate;

    public void setDelegate(View.OnClickListener listener) {
        delegate = listener;
    }

    @Override
    public void onClick(View v) {
        if (delegate != null) {
            delegate.onClick(v);
        }
    }
}
