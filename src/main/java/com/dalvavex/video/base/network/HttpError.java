/*
 * Exception carrying an integer error code, which defaults to -500000 when a constructor does not
 * set one. It also carries an optional title and detail that stay empty strings rather than null.
 */
package com.dalvavex.video.base.network;

import android.text.TextUtils;

public class HttpError extends Exception {
    public int code = -500000;
    private String errorTitle = "";
    private String errorDetail = "";

    public HttpError(String errorMessage) {
        super(errorMessage);
    }

    public HttpError(String errorMessage, int code) {
        super(errorMessage);
        this.code = code;
    }

    /**
     * A null or empty title or detail keeps the empty-string default, so getErrorTitle and
     * getErrorDetail never return null.
     */
    public HttpError(String errorMessage, int code, String errorTitle, String errorDetail) {
        super(errorMessage);
        this.code = code;
        if (!TextUtils.isEmpty(errorTitle)) {
            this.errorTitle = errorTitle;
        }
        if (!TextUtils.isEmpty(errorDetail)) {
            this.errorDetail = errorDetail;
        }
    }

    public HttpError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HttpError(Throwable throwable) {
        super(throwable);
    }

    public HttpError(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
