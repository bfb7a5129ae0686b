/*
 * Holds one reminder entry as a single public, mutable text field.
 */
package com.dalvavex.video.search.remind;

public class RemindItem {
    public String text;

    public RemindItem(String t) {
        this.text = t;
    }
}
