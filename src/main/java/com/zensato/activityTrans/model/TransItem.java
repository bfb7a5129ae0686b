package com.zensato.activityTrans.model;

import android.graphics.Rect;

/** What a transition carries from the list to the next screen: where the cover was on screen and its image. */
public class TransItem {
    private final Rect startRect;
    private final String imageUrl;

    public TransItem(Rect startRect, String imageUrl) {
        this.startRect = startRect;
        this.imageUrl = imageUrl;
    }

    public Rect getStartRect() {
        return startRect;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
