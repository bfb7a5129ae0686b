/*
 * Records which video ids have started and checks each later status call against that record.
 * start adds a non-empty id to the set, and reStatError removes a matching id and returns false.
 * If no matching start is pending, reStatError sends a play error to the callback and returns
 * true. The set is guarded by its own lock, and the report call runs outside that lock.
 */
package tv.danmaku.ijk.media;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class CheckError {
    private final Set<String> videoIdSet = new HashSet<>();

    private CheckErrorReport mCheckErrorReport = null;

    public CheckError(CheckErrorReport checkErrorReport) {
        mCheckErrorReport = checkErrorReport;
    }

    public void start(String videoId) {
        synchronized (videoIdSet) {
            if (!TextUtils.isEmpty(videoId)) {
                videoIdSet.add(videoId);
            }
        }
    }

    /**
     * Example: start("a") then reStatError("a") returns false, and a second reStatError("a")
     * reports an error. A null or empty id is never stored, so it always reports.
     */
    public boolean reStatError(String videoId) {
        boolean reportErroer = true;
        synchronized (videoIdSet) {
            if (videoIdSet.contains(videoId)) {
                videoIdSet.remove(videoId);
                reportErroer = false;
            }
        }

        if (reportErroer) {
            if (mCheckErrorReport != null) {
                mCheckErrorReport.reportError("scream_error", videoId, "play_error", "", "check_error");
            }
        }
        return reportErroer;
    }

    public interface CheckErrorReport {
        void reportError(String from, String vid, String funcid, String description, String status);
    }
}
