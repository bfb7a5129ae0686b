package com.dalvavex.utils.channel;

import java.io.IOException;
import java.util.zip.ZipFile;

/** Reads the install channel that packaging writes into the APK's zip comment. */
public class ChannelReader {

    /** The channel, null when the APK carries none, or "err:" and the reason when it cannot be read. */
    public static String readChannel(String apkPath) {
        try (ZipFile zip = new ZipFile(apkPath)) {
            String comment = zip.getComment();
            return comment == null || comment.trim().isEmpty() ? null : comment.trim();
        } catch (IOException e) {
            return "err:" + e.getMessage();
        }
    }
}
