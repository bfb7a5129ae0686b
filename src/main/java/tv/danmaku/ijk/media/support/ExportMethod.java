/*
 * Integer codes for three export triggers: share, menu and double click.
 */
package tv.danmaku.ijk.media.support;

public class ExportMethod {
    public static final int METHOD_SHARE = 1;
    public static final int METHOD_MENU = 2;
    public static final int METHOD_DOUBLE_CLICK = 3;

}
