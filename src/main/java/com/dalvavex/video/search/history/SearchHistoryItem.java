/*
 * Holds one row of the search history list: its text, whether it is a normal, "more" or clear-all
 * row, and whether it is shown. The two-argument constructor makes a normal row.
 */
package com.dalvavex.video.search.history;

public class SearchHistoryItem {
    public boolean visible = true;
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_MORE = 1;
    public static final int TYPE_CLEAR_ALL = 2;
    public String text;
    public int type;

    public SearchHistoryItem(String text, int type, boolean visible) {
        this.text = text;
        this.type = type;
        this.visible = visible;
    }

    public SearchHistoryItem(String text, boolean visible) {
        this(text, TYPE_NORMAL, visible);
    }
}
