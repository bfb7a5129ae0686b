/*
 * Observer hooks that HttpTask calls with each failure or response before passing it to the
 * request itself.
 */
package com.dalvavex.video.base.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public interface RequestListener {

    public void onRequestFailed(BaseRequest request, Call call, IOException e);

    public void onRequestResponse(BaseRequest request, Call call, Response response);
}
