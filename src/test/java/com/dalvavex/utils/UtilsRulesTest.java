/*
 * Unit checks for assorted helpers, each test exercising one group: number formatting and parsing,
 * reading a channel string from an APK's zip comment, and digest, DES and RSA. Others cover
 * per-file preferences, delayed and removable executors, a file lock, bitmap and thumbnail
 * conversion, and query-string building. TemporaryFolder gives each test a fresh directory for the
 * files it writes.
 */
package com.dalvavex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import cn.prilafen.news.wxapi.Util;

import com.dalvavex.config.CloudConfig;
import com.dalvavex.utils.channel.ChannelReader;
import com.dalvavex.utils.crypto.RSAUtil;
import com.dalvavex.utils.des.DesUtil;
import com.dalvavex.utils.thread.BackgroundExecutor;
import com.dalvavex.utils.thread.MainThreadExecutor;
import com.dalvavex.utils.thread.TaskExecutor;
import com.dalvavex.video.base.dataloader.ApiUrlBuilder;
import com.dalvavex.video.base.url.UrlUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    /**
     * TemporaryFolder creates a new directory before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void formattingAndParsing() throws Exception {
        // 65 s is 1 min 5 s, which gives "01:05". 3661 s is 1 h 1 min 1 s, and the hour field
        // appears only when it is nonzero.
        assertEquals("01:05", NumberFormatUtils.formatDuration(65));
        assertEquals("01:01:01", NumberFormatUtils.formatDuration(3661));
        // 123456 / 10000 = 12, with the remainder dropped, so the 万 pattern gives "12万". The 亿
        // pattern is for larger values.
        assertEquals("12万", NumberFormatUtils.format(123456, "%1$d万", "%1$s亿"));
        assertEquals(42, NumberParser.parseLong("42"));
        // Text that is not a whole number parses to 0 rather than throwing.
        assertEquals(0, NumberParser.parseLong("4x"));

        File apk = tmp.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            // The channel is stored as the zip archive comment, which readChannel returns as is.
            zip.setComment("qch_1001_hb_AB12");
        }
        assertEquals("qch_1001_hb_AB12", ChannelReader.readChannel(apk.getPath()));
        File plain = tmp.newFile("plain.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(plain))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
        }
        // An archive without a comment gives null, while a missing file gives a string starting
        // with "err" instead of an exception.
        assertNull(ChannelReader.readChannel(plain.getPath()));
        assertTrue(ChannelReader.readChannel(new File(tmp.getRoot(), "none.apk").getPath()).startsWith("err"));
    }

    @Test
    public void digestDesAndRsa() throws Exception {
        // The expected digest is 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtil.digest("abc"));
        String key = DesUtil.generateRandomKey();
        // The random key is eight lowercase hex characters, and encrypting then decrypting with it
        // returns the input.
        assertTrue(key.matches("[0-9a-f]{8}"));
        assertEquals("hello video", DesUtil.decrypt(key, DesUtil.encrypt(key, "hello video")));
        // RSA output is as long as the key's modulus, so 128 bytes means a 1024-bit key.
        assertEquals(128, RSAUtil.encrypt(key.getBytes()).length);
    }

    @Test
    public void prefsKeepValuesPerFile() {
        Prefs.putString(Prefs.INVITATION_CODE, "AB12");
        Prefs.putLong(Prefs.HOME_FRESH_PULL_TIME, 5L);
        assertEquals("AB12", Prefs.getString(Prefs.INVITATION_CODE, ""));
        assertEquals(5L, Prefs.getLong(Prefs.HOME_FRESH_PULL_TIME, 0L));
        // After removeKey, reading the key returns the caller's default.
        Prefs.removeKey(Prefs.INVITATION_CODE);
        assertEquals("", Prefs.getString(Prefs.INVITATION_CODE, ""));

        // CloudConfig values are per file. The same key read from another file gives that call's
        // default, 0, and a boolean that was never stored gives its default, true.
        CloudConfig.putInt("app_globel_config_file", "entry_activity_count", 3);
        assertEquals(3, CloudConfig.getInt("app_globel_config_file", "entry_activity_count", 0));
        assertEquals(0, CloudConfig.getInt("cloud_config_file", "entry_activity_count", 0));
        assertTrue(CloudConfig.getBoolean("cloud_config_file", "auto_play", true));
    }

    @Test
    public void executorsKeepDelaysAndRemovals() throws Exception {
        final List<String> ran = new CopyOnWriteArrayList<>();
        Runnable removed = new Runnable() {
            @Override
            public void run() {
                ran.add("removed");
            }
        };
        // A task posted with a delay is pending until it runs. Removing it before its 100 ms pass
        // means it never runs.
        TaskExecutor.getInstance().postDelayed(removed, 100);
        assertTrue(TaskExecutor.getInstance().contains(removed));
        TaskExecutor.getInstance().remove(removed);
        assertFalse(TaskExecutor.getInstance().contains(removed));

        // "late" waits 150 ms and "soon" runs at once on the background executor. "main" runs on
        // the main looper, which Robolectric only drains when idled.
        BackgroundExecutor.runDelayed(new Runnable() {
            @Override
            public void run() {
                ran.add("late");
            }
        }, 150);
        BackgroundExecutor.runDelayed(new Runnable() {
            @Override
            public void run() {
                ran.add("soon");
            }
        }, 0);
        MainThreadExecutor.get().execute(new Runnable() {
            @Override
            public void run() {
                ran.add("main");
            }
        });
        // Polls for up to 3 s, idling the main looper every 20 ms, until the three expected tasks
        // have run.
        for (long end = System.currentTimeMillis() + 3000; ran.size() < 3 && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The extra 150 ms is longer than the removed task's 100 ms delay, so it would have run by
        // now if removal had failed.
        Thread.sleep(150);
        assertEquals(3, ran.size());
        assertTrue(ran.indexOf("soon") < ran.indexOf("late"));
        assertTrue(ran.contains("main"));
        assertFalse(ran.contains("removed"));
    }

    /** A second lock on the same file in this process waits for the first one's release without spinning the CPU. */
    @Test
    public void aSecondLockOnTheFileWaitsWithoutSpinning() throws Exception {
        File file = new File(tmp.getRoot(), "data");
        // Two lock objects on the same file act as two holders within one process.
        final InterProcessLock first = new InterProcessLock("first", file);
        final InterProcessLock second = new InterProcessLock("second", file);
        first.lock("test");
        Thread waiter = new Thread(() -> {
            second.lock("test");
            second.unlock("test");
        });
        waiter.start();
        // After 500 ms the waiter should be blocked. Its CPU time, converted from nanoseconds to
        // milliseconds, must stay under 100, which shows it waited without busy-looping.
        Thread.sleep(500);
        long cpuMillis = ManagementFactory.getThreadMXBean().getThreadCpuTime(waiter.getId()) / 1000000;
        first.unlock("test");
        // The waiter can only finish after the first lock is released. If it is still alive after
        // 5 s, it never got the lock.
        waiter.join(5000);
        assertFalse(waiter.isAlive());
        assertTrue("waited with " + cpuMillis + " ms of CPU", cpuMillis < 100);
    }

    @Test
    public void drawableWithoutSizeBecomesABitmap() {
        // The layer has no intrinsic size, so the conversion must fall back to a 1-pixel-wide
        // bitmap instead of failing.
        Bitmap bitmap = BitmapUtils.drawableToBitmap(new LayerDrawable(new Drawable[] {new ColorDrawable(Color.RED)}));
        assertEquals(1, bitmap.getWidth());
    }

    /** A share thumbnail from a large image (decoded subsampled) still covers the size asked for. */
    @Test
    public void shareThumbnailOfALargeImageHasTheRequestedSize() throws Exception {
        File image = tmp.newFile("photo.png");
        // A 1000×500 PNG, large enough to be decoded subsampled. With crop set, the thumbnail must
        // still come out at exactly 150×150.
        ImageIO.write(new BufferedImage(1000, 500, BufferedImage.TYPE_INT_RGB), "png", image);
        Bitmap thumb = Util.extractThumbNail(image.getPath(), 150, 150, true);
        assertEquals(150, thumb.getWidth());
        assertEquals(150, thumb.getHeight());
    }

    /**
     * A minimal builder with API name "test" and the given base path. With no names passed, it has
     * no required parameters.
     */
    private static ApiUrlBuilder apiBuilder(final String basePath, final String... requiredParamNames) {
        return new ApiUrlBuilder() {
            @Override
            protected String getApiName() {
                return "test";
            }

            @Override
            protected String[] getRequiredParamNames() {
                return requiredParamNames;
            }

            @Override
            protected String getBasePath() {
                return basePath;
            }
        };
    }

    @Test
    public void apiQueryValuesAreEncoded() throws Exception {
        ApiUrlBuilder builder = apiBuilder("/search", "q");
        builder.putRequiredParam("q", "a&b c");
        // The value is form-encoded: "&" becomes %26 and the space becomes "+", so it cannot split
        // the query.
        assertTrue(builder.getFullUrl().endsWith("/search?q=a%26b+c"));
    }

    @Test
    public void apiOptionalParamsAreKeptWithoutRequiredOnes() throws Exception {
        ApiUrlBuilder builder = apiBuilder("/list");
        builder.putOptionalParam("page", 2);
        // Optional parameters are still appended when the builder has no required ones.
        assertTrue(builder.getFullUrl().endsWith("/list?page=2"));
    }

    @Test
    public void replacingAParameterKeepsTheOthersEncoded() {
        // Only m changes, from 1 to 2. The url parameter keeps its %26 and %3D escapes instead of
        // being decoded.
        assertEquals("http://h.example/p?url=a%26b%3Dc&m=2",
                UrlUtils.appendQueryParam("http://h.example/p?url=a%26b%3Dc&m=1", "m", "2"));
    }
}
