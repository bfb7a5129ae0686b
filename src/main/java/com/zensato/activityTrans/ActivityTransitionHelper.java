package com.zensato.activityTrans;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import com.zensato.activityTrans.model.TransItem;

/** Starts an activity whose content grows out of a view of the current one (see ActivityTransManager.start). */
public class ActivityTransitionHelper {

    public static void startActivity(Activity activity, Intent intent, View fromView, String imageUrl) {
        ActivityTransManager.getInstance().setPending(createItem(fromView, imageUrl));
        activity.startActivity(intent);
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
        return new TransItem(rect, imageUrl);
    }
}
