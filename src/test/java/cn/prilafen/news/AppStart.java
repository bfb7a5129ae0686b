/*
 * Starts the app in Robolectric against three local servers: news, video and stats. It first
 * rewrites the app's static host and URL fields to point at those servers, then builds
 * MainActivity. It then pumps the main looper, prints every visible text in the window and saves
 * the rendered window as a PNG.
 */
package cn.prilafen.news;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.prilafen.news.wangfei.activity.MainActivity;
import cn.prilafen.news.wangfei.utils.CommonUtil;

import com.dalvavex.video.base.url.UrlUtils;
import com.qihoo.quickvideo.report.common.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubs.news.NewsServer;
import stubs.stats.StatsServer;
import stubs.video.VideoServer;

/**
 * The app's start in Robolectric (not a test; run it with the README's start command): starts the stand-in
 * servers, points the app's hosts at them, launches the launcher, prints the texts the main screen shows and
 * saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        NewsServer news = NewsServer.start();
        // These host fields are static and are all assigned before the activity is built.
        CommonUtil.webUrl = news.baseUrl();
        CommonUtil.webserver = news.apiUrl();
        CommonUtil.weblogo = news.baseUrl() + "/logo.png";
        VideoServer video = VideoServer.start();
        UrlUtils.defaultScheme = UrlUtils.SCHEME_HTTP;
        UrlUtils.setApiHost(video.host());
        StatsServer stats = StatsServer.start();
        Config.primaryServerUrl = stats.uploadUrl();
        Config.serverUrl = stats.uploadUrl();
        System.out.println("Stand-ins: news " + news.baseUrl() + ", video " + video.baseUrl() + ", stats " + stats.baseUrl());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // This takes 200 rounds of 10 ms, about two seconds of real time. The sleep lets the
        // network threads deliver replies, and idleMainLooper runs the callbacks they posted.
        for (int i = 0; i < 200; i++) { // the news tab's first replies
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        View root = controller.get().getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Main screen shows:" + texts);
        // The size comes from Robolectric's layout under the configured qualifiers (360x640 dp at
        // xhdpi, scale 2). Bitmap.createBitmap throws if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if target/ does not exist.
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped along with its whole subtree. Only each view's own
        // flag is checked.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; each other text goes on its own indented line, in tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
