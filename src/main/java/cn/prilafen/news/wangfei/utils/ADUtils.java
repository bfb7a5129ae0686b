/*
 * Holds advertising settings as mutable static fields: an app id and placement ids that default to
 * empty strings, and counts and positions that default to 1.
 */
package cn.prilafen.news.wangfei.utils;

public class ADUtils {

    public static String APPID = "";
    public static int ITEMS_PER_AD = 1;
    public static int FIRST_AD_POSITION = 1;
    public static String CONTENT_AD_POS_ID = "";

    public static String SplashPosID = "";
    public static String NativeExpressPosID = "";
    public static String BannerPosID = "";
    public static String InterteristalPosID = "";
    public static String NativePosID = "";
    public static String NativeExpressSupportVideoPosID = "";
    public static String NativeVideoPosID = "";

    public static int AD_COUNT = 1;
}
