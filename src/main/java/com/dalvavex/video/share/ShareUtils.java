/*
 * Opens the player share screen for an existing local file, then asks the media scanner to index
 * that file. The two entry points differ only in what they pass to openPlayerShare. shareLocalFile
 * passes label, refer and false; shareLocalFileSimple passes an empty string, label and true. Both
 * return silently for a null context, an empty path or a file that does not exist.
 */
package com.dalvavex.video.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.navigation.VideoNavigator;

import java.io.File;

public class ShareUtils {

    public final static int SHARE_MODE_FIRST = 0;
    public final static int SHARE_MODE_SECOND = 1;
    public final static int SHARE_MODE_THIRD = 2;

    public static void shareLocalFile(Context context, VideoResInfo resInfo, String filePath, String label, String refer, boolean isVideo) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        VideoNavigator.openPlayerShare(context, resInfo, label, refer, false, filePath, isVideo);
        scanMediaFile(context, filePath);
    }

    public static void shareLocalFileSimple(Context context, VideoResInfo resInfo, String filePath, String label, boolean isVideo) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }

        VideoNavigator.openPlayerShare(context, resInfo, "", label, true, filePath, isVideo);
        scanMediaFile(context, filePath);
    }

    private static void scanMediaFile(Context context, String mediaPath) {
        // From KitKat on, a scan request for the single file is broadcast. Earlier releases get a
        // media-mounted broadcast for the whole external storage root instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.parse("file://" + mediaPath));
            context.sendBroadcast(intent);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }
}
