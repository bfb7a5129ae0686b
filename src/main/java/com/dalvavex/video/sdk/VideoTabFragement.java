/*
 * HomeFragment subclass that adds no behavior; onCreate only forwards to the superclass.
 */
package com.dalvavex.video.sdk;

import android.os.Bundle;

import com.dalvavex.video.home.HomeFragment;

public class VideoTabFragement extends HomeFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
