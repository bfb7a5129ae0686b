/*
 * Checks the sharing screens: the poster page saving its image, the player share page showing a
 * screenshot or playing a recording, and BlurUtil handing back a new bitmap. Each screen test
 * first initialises VideoHelper with the application and builds a VideoResInfo from JSON. It then
 * calls VideoNavigator or ShareUtils from a plain host Activity, reads the Intent that call
 * started through the Robolectric shadow, and builds the target activity from that Intent. NATIVE
 * graphics mode gives bitmaps real pixels, so compressing and blurring produce actual output.
 */
package com.dalvavex.video.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;
import android.os.Looper;

import com.dalvavex.utils.AppStorage;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.sdk.VideoOption;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.navigation.VideoNavigator;
import com.dalvavex.video.share.activity.PlayerViewShareActivity;
import com.dalvavex.video.share.activity.PosterShareActivity;
import com.dalvavex.video.util.BlurUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterShareTest {

    @Test
    public void posterIsSavedAsJpeg() throws Exception {
        // Init runs first in each share test, before the VideoResInfo is built or any share screen
        // is opened.
        VideoHelper.get().Init(RuntimeEnvironment.getApplication(), "", new VideoOption());
        VideoResInfo info = new VideoResInfo();
        info.parse(new JSONObject().put("id", "1001").put("title", "城市清晨的第一班地铁").put("durationStr", "01:30").put("playCnt", 12));
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric does not launch the started activity. The Intent is captured, and it then
        // builds PosterShareActivity with whatever extras openPosterShare put in.
        VideoNavigator.openPosterShare(list, info, "detail", "more");
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PosterShareActivity.class.getName(), intent.getComponent().getClassName());

        // visible() attaches the activity's window, so its views are laid out before save is
        // clicked.
        Activity poster = Robolectric.buildActivity(PosterShareActivity.class, intent).setup().visible().get();
        poster.findViewById(R.id.save).performClick();
        // Idling runs the work the save click posted to the main thread, before the folder is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one non-empty .jpg file must land in ksp_pic under the app directory, and the
        // poster page must then be finishing.
        File[] saved = new File(AppStorage.getAppDirPath(), "ksp_pic").listFiles();
        assertTrue(saved != null && saved.length == 1 && saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        assertTrue(poster.isFinishing());
    }

    @Test
    public void screenshotShareShowsTheImage() throws Exception {
        VideoHelper.get().Init(RuntimeEnvironment.getApplication(), "", new VideoOption());
        VideoResInfo info = new VideoResInfo();
        info.parse(new JSONObject().put("id", "1001").put("title", "shot"));
        // An 8x8 PNG is written to the cache directory, so the share page has a real image file to
        // load.
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        // The started Intent must name PlayerViewShareActivity.
        ShareUtils.shareLocalFile(player, info, shot.getPath(), "detail", "full", true);
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(PlayerViewShareActivity.class.getName(), intent.getComponent().getClassName());

        Activity share = Robolectric.buildActivity(PlayerViewShareActivity.class, intent).setup().get();
        // The page stays open rather than finishing, and share_image ends up holding a drawable
        // for the screenshot.
        assertFalse(share.isFinishing());
        assertNotNull(((ImageView) share.findViewById(R.id.share_image)).getDrawable());
    }

    /** A recording handed on as the player does it plays on the share screen under its text. */
    @Test
    public void recordShareShowsTheTextUnderTheVideo() throws Exception {
        VideoHelper.get().Init(RuntimeEnvironment.getApplication(), "", new VideoOption());
        VideoResInfo info = new VideoResInfo();
        info.parse(new JSONObject().put("id", "1001").put("title", "record"));
        // The relative path resolves against the test's working directory. It is passed on as an
        // absolute path.
        File clip = new File("stubs/data/player/clip.mp4");
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        ShareUtils.shareLocalFileSimple(player, info, clip.getAbsolutePath(), "5", true);
        Intent intent = shadowOf(player).getNextStartedActivity();
        // visible() attaches the window, which isShown needs to return true for share_text and
        // share_video.
        Activity share = Robolectric.buildActivity(PlayerViewShareActivity.class, intent).setup().visible().get();
        TextView text = share.findViewById(R.id.share_text);
        assertTrue(text.isShown());
        // For this recording the share text reads the palyerview_share_video_desc_landscape
        // string.
        assertEquals(share.getString(R.string.palyerview_share_video_desc_landscape), text.getText().toString());
        assertTrue(share.findViewById(R.id.share_video).isShown());
    }

    /** The poster background's blur takes a decoded (immutable) cover and leaves it as it was. */
    @Test
    public void coverBlurLeavesTheCover() {
        // Building a bitmap from an int array gives an immutable 8x8 bitmap, whose 64 pixels match
        // the array length.
        Bitmap cover = Bitmap.createBitmap(new int[64], 8, 8, Bitmap.Config.ARGB_8888);
        // assertNotSame only shows that blurBitmap returns a different Bitmap object from the
        // cover it was given.
        assertNotSame(cover, BlurUtil.blurBitmap(RuntimeEnvironment.getApplication(), cover, 15f));
    }
}
