/*
 * Interface for any object that can supply a View on request.
 */
package com.dalvavex.video.thirdpart.widget;

import android.view.View;

public interface ViewProvider {
    View getView();
}
