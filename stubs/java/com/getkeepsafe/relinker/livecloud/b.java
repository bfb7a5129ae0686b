// Stand-in for the player SDK's repackaged copy of ReLinker (com.getkeepsafe.relinker.livecloud, served by no
// registry): hands on to the real ReLinker package.
package com.getkeepsafe.relinker.livecloud;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;

public class b {
    public static void a(Context context, String library) {
        ReLinker.loadLibrary(context, library);
    }
}
