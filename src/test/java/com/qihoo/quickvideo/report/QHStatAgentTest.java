/*
 * Drives QHStatAgent against a local stats server, with Config's upload URLs pointed at it. Events
 * and page views are queued on the reporter's ThreadPool. Only uploadNow is expected to send them,
 * as one package holding "event" and "page" arrays and a header. Each test calls drain after an
 * agent call so that the queued work, uploads included, has run before it inspects
 * server.packages(). The other checks cover the page sequence field, keeping events across a
 * failed upload and its later network probe, and the survival ping sent through SurvivalService
 * when connectivity changes.
 */
package com.qihoo.quickvideo.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.qihoo.quickvideo.report.common.Config;
import com.qihoo.quickvideo.report.concurrent.ThreadPool;
import com.qihoo.quickvideo.report.network.SurvivalService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.stats.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class QHStatAgentTest {
    /**
     * Started fresh for each test in setUp and stopped in tearDown, so packages() holds only this
     * test's uploads.
     */
    private StatsServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StatsServer.start();
        // Both URLs point at the stub, so uploads reach it whichever of the two the reporter uses.
        Config.primaryServerUrl = server.uploadUrl();
        Config.serverUrl = server.uploadUrl();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits until the reporter's worker has run everything queued so far, uploads included. */
    private static void drain() throws Exception {
        // Blocks on an empty task queued behind the work submitted before it; get() also rethrows
        // anything that task throws.
        ThreadPool.executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
    }

    /** The records of a kind ("event", "page") with the given field value, over all packages received. */
    private int count(String kind, String field, String value) {
        // Matches are summed over every package, so a record uploaded twice counts 2. That is how
        // the tests catch duplicates.
        int n = 0;
        for (JSONObject pkg : server.packages()) {
            JSONArray list = pkg.optJSONArray(kind);
            // optJSONArray gives null when a package lacks the kind or holds something else under
            // it, so such packages add nothing.
            for (int i = 0; list != null && i < list.length(); i++) {
                // optString gives "" for a missing field and the text form of a number, so a
                // numeric seq of 0 matches "0".
                if (value.equals(list.optJSONObject(i).optString(field))) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void pageViewAndEventAreBatchedIntoOneUpload() throws Exception {
        QHStatAgent.onEvent(context, "click_play", "home_list", 1);
        QHStatAgent.onPageStart(context, "home");
        QHStatAgent.onPageEnd(context, "home");
        drain();
        // Logging alone must not upload: after the queue is drained the server has no click_play
        // record yet.
        assertEquals(0, count("event", "id", "click_play"));

        QHStatAgent.uploadNow(context);
        drain();
        // Keeps the last package that carries both arrays; it stays null if the event and page
        // view went up separately.
        JSONObject batch = null;
        for (JSONObject pkg : server.packages()) {
            if (pkg.has("event") && pkg.has("page")) {
                batch = pkg;
            }
        }
        assertNotNull(batch);
        assertEquals(1, count("event", "id", "click_play"));
        assertEquals(1, count("page", "page", "home"));
        // The header's "k" must be the app's package name, and m2 must be present and non-empty
        // (getString throws if it is missing).
        assertEquals(context.getPackageName(), batch.getJSONObject("header").getString("k"));
        assertFalse(batch.getJSONObject("header").getString("m2").isEmpty());
    }

    /** A page view record carries the sequence number it was built with. */
    @Test
    public void pageViewRecordCarriesItsSequence() throws Exception {
        QHStatAgent.onPageStart(context, "home");
        QHStatAgent.onPageEnd(context, "home");
        QHStatAgent.uploadNow(context);
        drain();
        // The first page view built in this process is expected to carry sequence 0, exactly once.
        assertEquals(1, count("page", "seq", "0"));
    }

    @Test
    public void failedUploadKeepsEventsForTheNextFlush() throws Exception {
        // While down, the stub rejects uploads and records nothing, so the event must survive the
        // failed flush to arrive later.
        server.setDown(true);
        QHStatAgent.onEvent(context, "share_click");
        QHStatAgent.uploadNow(context);
        drain();
        assertEquals(0, server.packages().size());

        server.setDown(false);
        QHStatAgent.uploadNow(context);
        drain();
        // Exactly one: the retried flush sends the kept event once and does not duplicate it.
        assertEquals(1, count("event", "id", "share_click"));
        // the failure started a network probe, whose result is stored and sent with a later flush
        for (long end = System.currentTimeMillis() + 10000; count("event", "id", "__DC_Network_Status__") == 0
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Each pass flushes again, because the probe's stored result only goes out with a
            // later upload; the loop gives up after 10 seconds.
            QHStatAgent.uploadNow(context);
            drain();
        }
        assertEquals(1, count("event", "id", "__DC_Network_Status__"));
    }

    @Test
    public void survivalPingIsSentWhenTheNetworkComesUp() throws Exception {
        // Registers the agent's connectivity listener; the broadcast below is what makes it ask
        // for SurvivalService.
        QHStatAgent.listenSurvival(context);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent started = null;
        // Idles the main looper so the broadcast is delivered, then checks whether a service start
        // was recorded, for up to about 5 seconds.
        for (long end = SystemClock.uptimeMillis() + 5000; started == null && SystemClock.uptimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Thread.sleep(20);
        }
        assertNotNull(started);
        // Robolectric only records startService, so the service is built from the recorded intent
        // and created by hand to run its ping.
        Robolectric.buildService(SurvivalService.class, started).create();
        boolean pinged = false;
        for (long end = System.currentTimeMillis() + 5000; !pinged && System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (JSONObject pkg : server.packages()) {
                // A ping is a package with integer "type" 1 and a header; optInt gives 0 when type
                // is absent, so other packages never match.
                pinged |= pkg.optInt("type") == 1 && pkg.has("header");
            }
        }
        assertTrue(pinged);
    }
}
