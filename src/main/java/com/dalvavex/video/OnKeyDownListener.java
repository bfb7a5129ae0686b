/*
 * Declares a callback for key-down events, given the key code and its KeyEvent.
 */
package com.dalvavex.video;

import android.view.KeyEvent;

public interface OnKeyDownListener {
    boolean onKeyDown(final int keyCode, final KeyEvent event);
}
