/*
 * Holds static null-tolerant shortcuts for visibility, text, images and clicks, plus fade-in and
 * fade-out helpers built on each view's ViewPropertyAnimator. inject() fills fields marked with
 * @ViewInject by reflection, using a ViewFinder over a root view.
 */
package tv.danmaku.ijk.media.support.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

/** Null-safe view shortcuts and the @ViewInject field binder. */
public class ViewHelper {

    /**
     * This is the fade length in milliseconds for both animIn and animOut.
     */
    private static final long ANIM_DURATION = 300;

    /** Fills every @ViewInject field of target (and its superclasses) with the view found by id name in root. */
    public static void inject(Object target, View root) {
        ViewFinder finder = new ViewFinder(root);
        // The loop walks from the runtime class up to, but not including, Object, so annotated
        // fields in superclasses are filled as well, private ones included.
        for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // The finder's result is assigned as returned. A view of the wrong type for
                    // the field makes field.set throw, and that exception is wrapped below.
                    field.set(target, finder.findViewByName(inject.value(), inject.parent()));
                } catch (Exception e) {
                    // The first failure stops injection, and fields assigned before it keep their
                    // views.
                    throw new IllegalStateException("inject " + field.getName() + " failed", e);
                }
            }
        }
    }

    public static void gone(View view) {
        if (view != null) view.setVisibility(View.GONE);
    }

    public static void visible(View view) {
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    public static void invisible(View view) {
        if (view != null) view.setVisibility(View.INVISIBLE);
    }

    public static void text(View view, CharSequence text) {
        // An instanceof check is false for null, so null views and views of other types are
        // silently ignored here and in image().
        if (view instanceof TextView) ((TextView) view).setText(text);
    }

    public static void image(View view, int resId) {
        if (view instanceof ImageView) ((ImageView) view).setImageResource(resId);
    }

    public static void clicked(View view, View.OnClickListener listener) {
        if (view != null) view.setOnClickListener(listener);
    }

    /** Fades the view in; endAction runs when the fade ends. */
    public static void animIn(View view, final Runnable endAction) {
        if (view == null) return;
        // This cancel drops a pending animOut, whose end action would otherwise set the view GONE
        // after this fade-in. ViewPropertyAnimator does not run withEndAction runnables on cancel.
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        // The fade starts from the current alpha, so an opaque view shows no fade. The start delay
        // is reset because a ViewPropertyAnimator keeps the delay a previous animOut set.
        android.view.ViewPropertyAnimator animator = view.animate().alpha(1f).setDuration(ANIM_DURATION).setStartDelay(0);
        if (endAction != null) animator.withEndAction(endAction);
        animator.start();
    }

    public static void animIn(View... views) {
        for (View view : views) animIn(view, null);
    }

    /** Fades the view out after delay ms and hides it; endAction runs afterwards. */
    public static void animOut(final View view, int delay, final Runnable endAction) {
        if (view == null) return;
        view.animate().cancel();
        // The view becomes GONE only when the fade finishes. If animIn or animCancel cancels it
        // first, neither GONE nor endAction happens.
        view.animate().alpha(0f).setDuration(ANIM_DURATION).setStartDelay(delay).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                if (endAction != null) endAction.run();
            }
        }).start();
    }

    public static void animOut(View... views) {
        for (View view : views) animOut(view, 0, null);
    }

    public static void animCancel(View view) {
        if (view == null) return;
        view.animate().cancel();
        // Visibility is left as it is; only the alpha is restored to fully opaque.
        view.setAlpha(1f);
    }
}
