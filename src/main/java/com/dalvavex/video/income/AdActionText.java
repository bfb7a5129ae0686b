/*
 * Picks the label for an ad's action button. Download-type ads get a label chosen by their
 * download status, and every other ad gets the view-details label, resolved through the
 * application context.
 */
package com.dalvavex.video.income;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.video.R;
import com.dalvavex.video.sdk.IncomeData;

public class AdActionText {

    /**
     * Length of ACTION_TEXT_IDS. Valid status values are 0 through 6.
     */
    public static final int STATUS_COUNT = 7;
    /**
     * Indexed directly by download status, so the order must follow the status codes: 0 is
     * download now and 6 is open app.
     */
    private static int[] ACTION_TEXT_IDS = {
            R.string.ad_downloadimedately,
            R.string.ad_downloading,
            R.string.ad_pause,
            R.string.ad_install,
            R.string.ad_downloadfail,
            R.string.ad_cancel,
            R.string.ad_openapp,
    };

    public static String getActionText(IncomeData ad) {
        // A null ad gives an empty label instead of throwing.
        if (ad == null) {
            return "";
        }
        int incomeType = ad.getIncomeType();
        int downloadStatu = ad.getDownloadStatus();
        if (!isDownloadType(incomeType)) {
            return AppContextHolder.getContext().getString(R.string.ad_viewdetail);
        }
        // A status outside 0 to 6, such as -1 or 7, falls back to the view-details label instead
        // of indexing past the array.
        if (downloadStatu >= 0 && downloadStatu < STATUS_COUNT) {
            return AppContextHolder.getContext().getString(ACTION_TEXT_IDS[downloadStatu]);
        } else {
            return AppContextHolder.getContext().getString(R.string.ad_viewdetail);
        }
    }

    public static boolean isDownloadType(int type) {
        if (type == BaseIncomeAd.TYPE_DOWNLOAD) {
            return true;
        }
        return false;
    }
}
