/*
 * Two-value gender enum, stored in the gender field of SocialUser.
 */
package com.qihoo.quickvideo.report.social;

public enum GENDER {
    /**
     * 男性
     */
    MALE,
    /**
     * 女性
     */
    FEMALE
}
