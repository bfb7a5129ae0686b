/*
 * Keeps a process-wide history of up to ten videos, dropping the oldest on overflow, with every
 * access synchronized on the list. pop discards the current top and returns the entry beneath it,
 * which stays as the new top; for example [A, B, C] pops to [A, B] and returns B.
 */
package com.dalvavex.video.videodetails.ui.fragment;

import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.ArrayList;

public class VideoHistoryStack {

    private static final int MAX_SIZE = 10;

    private static final ArrayList<VideoResInfo> items;

    static {
        items = new ArrayList<>();
    }

    public static VideoResInfo pop() {
        VideoResInfo ret = null;
        synchronized (items) {
            int index = items.size() - 2;
            int next = items.size() - 1;
            // With a single entry, pop returns null and leaves that entry in place, matching
            // hasPrevious being false.
            if (index >= 0) {
                items.remove(next);
                ret = items.get(index);
            } else {
                ret = null;
            }
        }
        return ret;
    }

    public static void push(VideoResInfo info) {
        synchronized (items) {
            if (items.size() >= MAX_SIZE) {
                items.remove(0);
            }
            items.add(info);
        }
    }

    public static boolean hasPrevious() {
        synchronized (items) {
            return items.size() >= 2;
        }
    }

    public static void clear() {
        synchronized (items) {
            items.clear();
        }
    }

    public static boolean contains(VideoResInfo info) {
        synchronized (items) {
            return items.contains(info);
        }
    }
}
