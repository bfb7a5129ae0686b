// Stand-in for the Tencent GDT ad SDK (com.qq.e, served by no registry): the error its listeners receive.
package com.qq.e.comm.util;

public class AdError {
    /** The code the SDK gives when it has no ad to show. */
    public static final int NO_AD = 5004;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
