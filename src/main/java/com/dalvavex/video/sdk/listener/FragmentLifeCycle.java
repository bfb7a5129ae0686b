/*
 * Offers an empty hook for each fragment lifecycle stage, each receiving a context and the
 * fragment. Because it is a class with empty bodies rather than an interface, a subclass overrides
 * only the stages it needs, and the rest stay silent.
 */
package com.dalvavex.video.sdk.listener;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentLifeCycle {
    public void onAttach( Context activity, Fragment fragment){}
    /**
     * savedInstanceState is null on a fresh creation with no saved state, so overrides here and in
     * the view hooks must handle null.
     */
    public void onCreate( Context context, Fragment fragment,  @Nullable Bundle savedInstanceState){}
    public void onCreateView( Context context, Fragment fragment, LayoutInflater inflater,  @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState){}
    public void onViewCreated( Context context, Fragment fragment, View view,  @Nullable Bundle savedInstanceState){}
    public void onDestroyView(Context context, Fragment fragment ){}
    public void onDestroy(Context context, Fragment fragment){}
    public void onStop(Context context, Fragment fragment){}
    public void onPause(Context context, Fragment fragment){}
    public void onDetach(Context context, Fragment fragment){}
    public void onStart(Context context, Fragment fragment){}
    public void onResume(Context context, Fragment fragment){}
}
