/*
 * Captures the source view's on-screen rect and a bitmap of it into a TransItem, hands it to
 * ActivityTransManager, starts the activity and turns off the window animation.
 */
package com.zensato.activityTrans;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.zensato.activityTrans.model.TransItem;

/** Starts an activity whose content grows out of a view of the current one (see ActivityTransManager.start). */
public class ActivityTransitionHelper {

    public static void startActivity(Activity activity, Intent intent, View fromView, String imageUrl) {
        // The item must be pending before the activity starts so its start call finds it.
        ActivityTransManager.getInstance().setPending(createItem(fromView, imageUrl));
        activity.startActivity(intent);
        // Zero animations switch off the default window transition so only the cover moves.
        activity.overridePendingTransition(0, 0);
    }

    public static void startActivityForResult(Activity activity, Intent intent, View fromView, String imageUrl, int requestCode) {
        ActivityTransManager.getInstance().setPending(createItem(fromView, imageUrl));
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    private static TransItem createItem(View fromView, String imageUrl) {
        Rect rect = new Rect();
        fromView.getGlobalVisibleRect(rect);
        Bitmap snapshot = null;
        // A view not yet laid out gets no snapshot and the item carries a null bitmap, though its
        // rect is still taken.
        if (fromView.getWidth() > 0 && fromView.getHeight() > 0) {
            snapshot = Bitmap.createBitmap(fromView.getWidth(), fromView.getHeight(), Bitmap.Config.ARGB_8888);
            // draw renders the view at its own size from its own origin, independent of its place
            // on screen.
            fromView.draw(new Canvas(snapshot));
        }
        return new TransItem(rect, imageUrl, snapshot);
    }
}
