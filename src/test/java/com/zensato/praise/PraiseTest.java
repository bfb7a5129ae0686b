/*
 * Checks the praise widgets' toggle animations by running the main looper one task at a time and
 * sampling scale. PraiseView must pop its icon to about 1.4× and back to 1, switch its selector
 * between the checked and normal drawables, and tell its listener true, then false.
 * PraiseScaleView must run its frame animation to the last frame and reset to collection_0 when
 * toggled off. A click on VideoRefreshView must peak at about 1.5× and leave it with no vertical
 * offset.
 */
package com.zensato.praise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalvavex.video.R;
import com.dalvavex.video.video.VideoRefreshView;
import com.zensato.praise.view.PraiseScaleView;
import com.zensato.praise.view.PraiseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PraiseTest {
    /** Runs the main looper frame by frame until nothing is scheduled; returns the view's largest scale meanwhile. */
    private static float peakScale(View view) {
        // Runs one task at a time, so each animation frame's scale can be sampled instead of only
        // the end state.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        float peak = view.getScaleX();
        // The shadow looper reports Duration.ZERO when nothing is scheduled, which ends the loop.
        while (!looper.getNextScheduledTaskTime().equals(Duration.ZERO)) {
            looper.runOneTask();
            peak = Math.max(peak, view.getScaleX());
        }
        return peak;
    }

    /** Praising checks the icon with its pop animation and tells the listener; praising again takes it back.
     *  The scale variant plays its frames up to the full icon. The floating refresh button plays the praise effect. */
    @Test
    public void praiseTogglesWithItsAnimation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // The selector is given through an attribute set, the way a layout would pass
        // drawableSelector.
        PraiseView praise = new PraiseView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.drawableSelector, "@drawable/blog_praise_selector").build());
        root.addView(praise);
        final List<Boolean> told = new ArrayList<>();
        // Records every value the listener receives, in order.
        praise.setOnPraisCheckedListener(told::add);
        ImageView icon = (ImageView) praise.getChildAt(0);
        // Lets pending main-looper work finish before toggling, so it cannot take part in the pop
        // animation.
        shadowOf(Looper.getMainLooper()).idle();

        praise.toggle();
        // Sampling is per task, so the peak is checked within 0.02 of 1.4; the icon must then
        // settle back to 1.
        assertEquals(1.4f, peakScale(icon), 0.02f);
        assertEquals(1f, icon.getScaleX(), 0.001f);
        // getCurrent is the selector's active drawable; after the first toggle it must come from
        // the checked resource.
        assertEquals(R.drawable.blog_praise_checked, shadowOf(icon.getDrawable().getCurrent()).getCreatedFromResId());

        praise.toggle();
        assertEquals(R.drawable.blog_praise_normal, shadowOf(icon.getDrawable().getCurrent()).getCreatedFromResId());
        assertEquals(Arrays.asList(true, false), told);

        PraiseScaleView scale = new PraiseScaleView(activity);
        root.addView(scale);
        scale.toggle();
        ImageView star = (ImageView) scale.getChildAt(0);
        AnimationDrawable frames = (AnimationDrawable) star.getDrawable();
        assertTrue(frames.isRunning());
        peakScale(star);
        // peakScale runs the frame animation to its end, so the current drawable must be its last
        // frame.
        assertSame(frames.getFrame(frames.getNumberOfFrames() - 1), frames.getCurrent());
        scale.toggle();
        assertEquals(R.drawable.collection_0, shadowOf(star.getDrawable()).getCreatedFromResId());

        VideoRefreshView refresh = new VideoRefreshView(activity);
        // Given a 100×100 size before the looper idles, so the view is laid out when it is
        // clicked.
        root.addView(refresh, 100, 100);
        shadowOf(Looper.getMainLooper()).idle();
        refresh.performClick();
        assertEquals(1.5f, peakScale(refresh), 0.02f);
        // The click effect must leave the view at its original vertical position.
        assertEquals(0f, refresh.getTranslationY(), 0.001f);
    }
}
