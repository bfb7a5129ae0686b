/*
 * Shared error codes as public constants: three six-digit codes held as strings, and nine negative
 * ints that step down by one from -500000 to -500008.
 */
package com.dalvavex.video.base;

public class ErrorCodes {
    public static final String ERROR_CODE_STR_1 = "200002";
    public static final String ERROR_CODE_STR_2 = "200003";
    public static final String ERROR_CODE_STR_3 = "200004";

    public static final int ERROR_CODE_1 = -500000;
    public static final int ERROR_CODE_2 = -500001;
    public static final int ERROR_CODE_3 = -500002;
    public static final int ERROR_CODE_4 = -500003;
    public static final int ERROR_CODE_5 = -500004;
    public static final int ERROR_CODE_6 = -500005;
    public static final int ERROR_CODE_7 = -500006;
    public static final int ERROR_CODE_8 = -500007;
    public static final int ERROR_CODE_9 = -500008;
}
