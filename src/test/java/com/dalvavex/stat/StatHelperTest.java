/*
 * Points the statistics reporter's upload URLs at a local StatsServer, reports events through
 * StatHelper, forces an upload and reads the uploaded packages back. It checks that reportOnce
 * keeps one of two identical calls and that each event's props carry the given fields. Empty
 * arguments must leave their keys out.
 */
package com.dalvavex.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.qihoo.quickvideo.report.QHStatAgent;
import com.qihoo.quickvideo.report.common.Config;
import com.qihoo.quickvideo.report.concurrent.ThreadPool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.stats.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class StatHelperTest {

    @Test
    public void eventsReachTheReporterWithTheirFieldsAndReportOnceOnlyOnce() throws Exception {
        // The server is stopped in the finally block so a failed assertion does not leave it
        // running.
        StatsServer server = StatsServer.start();
        try {
            // Both static URLs in Config are set, because the reporter reads global state that
            // persists for the rest of the run.
            Config.primaryServerUrl = server.uploadUrl();
            Config.serverUrl = server.uploadUrl();
            Context context = RuntimeEnvironment.getApplication();
            StatHelper.reportOnce(context, "scream_show", "v1", "show", "detail");
            // A second identical reportOnce call is dropped, so exactly one "scream_show" event
            // reaches the server.
            StatHelper.reportOnce(context, "scream_show", "v1", "show", "detail");
            // The null and empty arguments add no keys: the props end up with "ext" but neither
            // "label" nor "refer".
            StatHelper.reportVideoEventFull(context, "scream_play", "v2", "fastplay", null, "", "e1");
            QHStatAgent.uploadNow(context);
            // Submitting an empty task and blocking on get() waits until the pool has run this
            // task. On an executor that runs tasks in order, the work queued before it has
            // finished too.
            ThreadPool.executor.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();

            List<JSONObject> shows = events(server, "scream_show");
            assertEquals(1, shows.size());
            JSONObject props = shows.get(0).getJSONObject("props");
            assertEquals("v1", props.getString("vid"));
            assertEquals("show", props.getString("action"));
            assertEquals("detail", props.getString("label"));
            JSONObject play = events(server, "scream_play").get(0).getJSONObject("props");
            assertEquals("e1", play.getString("ext"));
            assertFalse(play.has("label") || play.has("refer"));
        } finally {
            server.stop();
        }
    }

    /**
     * Scans every uploaded package's "event" array and collects the entries whose "id" matches.
     * Packages without that array are skipped, and an unknown id gives an empty list.
     */
    private static List<JSONObject> events(StatsServer server, String id) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject pkg : server.packages()) {
            JSONArray list = pkg.optJSONArray("event");
            for (int i = 0; list != null && i < list.length(); i++) {
                if (id.equals(list.optJSONObject(i).optString("id"))) {
                    found.add(list.optJSONObject(i));
                }
            }
        }
        return found;
    }
}
