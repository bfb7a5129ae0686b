/*
 * Opens MainActivity against the test video server and clicks the first list row that has a
 * detail_block. It checks that the click starts VideoDetailsActivity, and that the cover
 * transition adds an image view showing a drawable to the details window and removes it again
 * before the page shows the clicked video's title. The details activity is only created before the
 * hierarchy listener is attached; its later lifecycle steps then add and remove the cover.
 */
package com.zensato.activityTrans;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavex.video.MainActivity;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoServerTest;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.navigation.VideoNavigator;
import com.dalvavex.video.videodetails.ui.activity.VideoDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListToDetailsTransitionTest extends VideoServerTest {
    /**
     * Depth-first search that returns the first ListView in pre-order, the view itself included,
     * or null when there is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        // A view that is not a ViewGroup ends the loop at once, so leaves return null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) v).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** A list item's click opens the details page with the cover transition, which ends showing that video. */
    @Test
    public void clickingAListItemRunsTheTransitionIntoItsDetails() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls until the home list has rendered at least one row with a detail_block, meaning its
        // data arrived from the server.
        waitFor(() -> {
            ListView list = findList(home.getWindow().getDecorView());
            return list != null && list.getChildCount() > 0 && list.findViewById(R.id.detail_block) != null;
        });
        ListView list = findList(home.getWindow().getDecorView());
        View block = list.findViewById(R.id.detail_block);
        // Maps the clicked row back to its adapter item, giving the VideoResInfo whose title the
        // details page must end up showing.
        int position = list.getPositionForView(block);
        VideoResInfo video = (VideoResInfo) list.getAdapter().getItem(position);
        // Resets the navigator's static click guard, so an earlier click in the same process
        // cannot block this one.
        ReflectionHelpers.setStaticField(VideoNavigator.class, "lastClickTime", 0L); // its one-second click guard
        block.performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // Only create runs here; the listener must be on the decor view before start, postCreate
        // and resume, which run the transition.
        ActivityController<VideoDetailsActivity> controller = Robolectric.buildActivity(VideoDetailsActivity.class, intent).create();
        final VideoDetailsActivity details = controller.get();
        final List<String> cover = new ArrayList<>();
        ((ViewGroup) details.getWindow().getDecorView()).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Each direct child added to the decor view is logged as "cover shown" if it is an
                // ImageView with a drawable, otherwise as "other".
                cover.add(child instanceof ImageView && ((ImageView) child).getDrawable() != null ? "cover shown" : "other");
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                cover.add("cover removed");
            }
        });
        controller.start().postCreate(null).resume().visible();
        // The transition is over once the details title shows the clicked item's title.
        waitFor(() -> {
            TextView title = details.findViewById(R.id.tv_video_title);
            return title != null && video.title.equals(title.getText().toString());
        });
        // a snapshot of the item's cover was laid over the page, moved onto the player and taken off again
        assertEquals(Arrays.asList("cover shown", "cover removed"), cover);
        // The details list container must be visible after the transition.
        assertEquals(View.VISIBLE, details.findViewById(R.id.list_container).getVisibility());
    }
}
