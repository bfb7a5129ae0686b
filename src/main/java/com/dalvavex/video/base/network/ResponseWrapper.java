/*
 * Reads an OkHttp Response while tolerating null. Without a response, the body methods return null
 * and the status and length methods return 0.
 */
package com.dalvavex.video.base.network;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class ResponseWrapper {

    private final Response response;

    ResponseWrapper(Response response) {
        this.response = response;
    }

    /**
     * string() consumes the body, so only one of getBodyString or getBodyStream can be used per
     * response. A read error returns null.
     */
    public String getBodyString() {
        if (response != null) {
            try {
                return response.body().string();
            } catch (IOException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public int getStatusCode() {
        if (response != null) {
            return response.code();
        } else {
            return 0;
        }
    }

    public InputStream getBodyStream() {
        if (response != null) {
            return response.body().byteStream();
        } else {
            return null;
        }
    }

    /**
     * OkHttp reports -1 for an unknown length. A return of 0 can mean an empty body or no wrapped
     * response.
     */
    public long getContentLength() {
        if (response != null) {
            return response.body().contentLength();
        } else {
            return 0;
        }
    }
}
