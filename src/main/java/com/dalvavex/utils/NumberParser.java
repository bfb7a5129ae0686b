/*
 * Shared UI helpers. Log names of objects go through a resolver that can be swapped at runtime.
 * Color, drawable and layout-listener calls pick the API-level-appropriate framework method. A
 * context check unwraps wrappers to find the underlying activity. A process check asks the
 * ActivityManager whether the app still has any task.
 */
package com.dalvavex.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Small helpers the UI code shares: number parsing, resource access across API levels,
 * view tweaks and readable names of objects for logs.
 */
public class NumberParser {

    private static final String TAG = "NumberParser";

    /** Turns an object (a task, a listener) into something readable for logs. */
    public interface Resolver {
        Object resolve(Object object);
    }

    /**
     * Volatile, so a resolver installed on one thread is seen by threads that call parse later.
     */
    private static volatile Resolver resolver;

    /**
     * Replaces the installed resolver. Passing null brings back the class-name fallback in parse.
     */
    public static void setExecutor(Resolver r) {
        resolver = r;
    }

    public static Object parse(Object object) {
        // Reads the field once, so a concurrent setExecutor(null) between the check and the call
        // cannot cause a NullPointerException.
        Resolver r = resolver;
        return r != null ? r.resolve(object) : getClassName(object);
    }

    public static String getClassName(Object object) {
        // For example, a String argument yields "java.lang.String".
        return object == null ? "null" : object.getClass().getName();
    }

    public static long parseLong(String value) {
        return NumberUtils.parseLong(value);
    }

    public static int getColor(Resources resources, int id) {
        // From API 23 the theme-aware overload is used with no theme. Older levels use the
        // one-argument form.
        return Build.VERSION.SDK_INT >= 23 ? resources.getColor(id, null) : resources.getColor(id);
    }

    public static Drawable getDrawable(Resources resources, int id) {
        // Same split as getColor, but the theme overload exists from API 21.
        return Build.VERSION.SDK_INT >= 21 ? resources.getDrawable(id, null) : resources.getDrawable(id);
    }

    public static Drawable loadDrawable(Resources resources, int id) {
        return getDrawable(resources, id);
    }

    public static void setImageDrawable(ImageView view, Drawable drawable) {
        // A null view is ignored rather than throwing.
        if (view != null) {
            view.setImageDrawable(drawable);
        }
    }

    public static void setViewDrawable(ImageView view, Drawable drawable) {
        setImageDrawable(view, drawable);
    }

    /** Darkens the image by a black layer of the given opacity (0..1). */
    public static void setDimAlpha(ImageView view, float alpha) {
        // For alpha 0.5 the cast gives (int) 127.5 = 127, a black layer at about half opacity.
        // SRC_ATOP draws it only over the image's non-transparent pixels.
        view.setColorFilter(Color.argb((int) (alpha * 255), 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
    }

    public static void removeOnGlobalLayoutListener(ViewTreeObserver observer,
                                                    ViewTreeObserver.OnGlobalLayoutListener listener) {
        // API 16 renamed the removal method, so older levels call the earlier name.
        if (Build.VERSION.SDK_INT >= 16) {
            observer.removeOnGlobalLayoutListener(listener);
        } else {
            observer.removeGlobalOnLayoutListener(listener);
        }
    }

    /** True when the context is gone or belongs to a finishing/destroyed activity. */
    public static boolean isContextInvalid(Context context) {
        // Activity is itself a ContextWrapper, so the loop stops on reaching one instead of
        // unwrapping it further.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            // A null base or a wrapper that returns itself ends the walk, so the loop cannot spin
            // forever.
            if (base == null || base == context) {
                break;
            }
            context = base;
        }
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // isDestroyed only exists from API 17. Before that only isFinishing is checked.
            return activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
        }
        // Non-activity contexts, such as the application context, count as valid.
        return false;
    }

    /** True when the app has no task (so no activity) left. */
    public static boolean isActivitiesEmpty() {
        ActivityManager am = (ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager is treated the same as having no tasks.
        return am == null || am.getAppTasks().isEmpty();
    }

    public static void beforeKillSelf() {
        Logger2.info(TAG, "process is about to kill itself");
    }
}
