package com.zensato.activityTrans.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** What a transition carries from the list to the next screen: where the cover was on screen, its image and a snapshot of it. */
public class TransItem {
    private final Rect startRect;
    private final String imageUrl;
    private final Bitmap snapshot;

    public TransItem(Rect startRect, String imageUrl, Bitmap snapshot) {
        this.startRect = startRect;
        this.imageUrl = imageUrl;
        this.snapshot = snapshot;
    }

    public Bitmap getSnapshot() {
        return snapshot;
    }

    public Rect getStartRect() {
        return startRect;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
