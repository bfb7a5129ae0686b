/*
 * Integer codes for player status and for statistics events.
 */
package tv.danmaku.ijk.media.support;

public class StatusCode {
    public final static int STATUS_IDLE = 0x00;
    public final static int STATUS_LOADING = 0x01;
    public final static int STATUS_PLAYING = 0x02;
    public final static int STATUS_PAUSE = 0x03;
    public final static int STATUS_COMPLETED = 0x04;
    /**
     * Player status codes run from 0 to 4, with -1 for error.
     */
    public final static int STATUS_ERROR = -1;

    /**
     * These reuse values 1 to 4 from the status codes above, so the two groups are not
     * interchangeable.
     */
    public final static int STAT_STATUS_START = 0x01;
    public final static int STAT_STATUS_END = 0x02;
    public final static int STAT_STATUS_LOADING_START = 0x03;
    public final static int STAT_STATUS_LOADING_FINISH = 0x04;
}
