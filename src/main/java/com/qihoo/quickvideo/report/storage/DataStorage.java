/*
 * Keeps report records as one small JSON file each in a private directory and hands them out
 * oldest first for upload. The save, record and store paths wrap their input in an envelope and
 * pass it to write, which writes a .tmp file and renames it to .rec, so pending, which lists only
 * .rec names, never sees a half-written file. readNext builds one package from the oldest files
 * and remembers them in current; removeCurrent deletes exactly those, so it belongs after the
 * readNext whose bytes were sent.
 */
package com.qihoo.quickvideo.report.storage;

import android.content.Context;

import com.qihoo.quickvideo.report.QHStatAgent;
import com.qihoo.quickvideo.report.common.JsonUtil;
import com.qihoo.quickvideo.report.common.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Records waiting for upload, one file each in files/qhstat/, named so they sort in save order.
 * readNext() gives the oldest package: a stored whole package (header and type) alone, or else up
 * to MAX_BATCH records grouped by kind ({"event":[..],"page":[..],..}); removeCurrent() deletes
 * what readNext() gave, after it was sent.
 */
public class DataStorage {
    /**
     * Cap on records merged into one package; readNext stops as soon as current reaches it.
     */
    public static final int MAX_BATCH = 100;

    /**
     * Null until init runs; write calls init itself when it is still null.
     */
    private static File dir;
    /**
     * Counter added to each file name so records written in the same millisecond still get
     * distinct names that sort in write order; the modulo wraps it at 1000000.
     */
    private static long seq;
    /**
     * Files behind the last readNext result, kept so removeCurrent deletes only what was sent.
     */
    private static List<File> current = new ArrayList<File>();

    public static synchronized void init(Context context) {
        dir = new File(context.getApplicationContext().getFilesDir(), "qhstat");
        dir.mkdirs();
    }

    public static synchronized boolean isInitialized() {
        return dir != null;
    }

    /**
     * Keeps one record of kind ("event", "page", "session", "social") under session sid (may be null).
     */
    public static synchronized void save(Context context, String kind, String sid, JSONObject data) {
        // The envelope {"kind":..,"data":..} is what readNext later groups by kind.
        JSONObject rec = new JSONObject();
        try {
            rec.put("kind", kind);
            rec.put("data", data);
            // The sid goes into the caller's data object, not the envelope; rec holds that same
            // object, so the sid still appears in what is written.
            if (sid != null) {
                data.put("sid", sid);
            }
        } catch (Throwable ex) {
            Utils.log("DataStorage", "", ex);
        }
        write(context, rec);
    }

    /**
     * Keeps a custom event (isMessage false) or a session message (true).
     */
    public static void record(Context context, JSONObject event, boolean isMessage, QHStatAgent.DataUploadLevel level) {
        // Only isMessage picks the kind, and no session id is attached.
        save(context, isMessage ? "session" : "event", null, event);
    }

    /**
     * Keeps a whole package of the given type that is sent on its own.
     */
    public static synchronized void store(Context context, JSONObject header, long type, QHStatAgent.DataUploadLevel level) {
        // Envelope {"package":{"header":..,"type":..}}; readNext sends the inner object unchanged
        // as a package of its own.
        JSONObject pkg = new JSONObject();
        try {
            pkg.put("header", header);
            pkg.put("type", type);
            write(context, new JSONObject().put("package", pkg));
        } catch (Throwable ex) {
            Utils.log("DataStorage", "", ex);
        }
    }

    private static void write(Context context, JSONObject rec) {
        if (dir == null) {
            init(context);
        }
        // Example: time 1234567890123 and seq 42 give "1234567890123-000042"; fixed widths make
        // name order equal write order.
        String name = String.format(Locale.US, "%013d-%06d", System.currentTimeMillis(), seq++ % 1000000);
        File tmp = new File(dir, name + ".tmp");
        try {
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                out.write(rec.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            tmp.renameTo(new File(dir, name + ".rec"));
        } catch (Throwable ex) {
            Utils.log("DataStorage", name, ex);
            // On failure the temp file is removed and the record is dropped.
            tmp.delete();
        }
    }

    private static File[] pending() {
        // A null dir or an unlistable directory yields an empty array.
        File[] files = dir == null ? null : dir.listFiles();
        List<File> recs = new ArrayList<File>();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".rec")) {
                    recs.add(f);
                }
            }
        }
        File[] sorted = recs.toArray(new File[0]);
        // All files share one directory, so path order is name order, i.e. save order.
        Arrays.sort(sorted);
        return sorted;
    }

    public static synchronized byte[] readNext(Context context) {
        // Clearing first means a readNext that no removeCurrent follows forgets its files, which
        // stay on disk and are read again next time.
        current.clear();
        JSONObject doc = new JSONObject();
        for (File f : pending()) {
            JSONObject rec;
            try {
                rec = new JSONObject(read(f));
            } catch (Throwable ex) {
                // an unreadable record is handed on alone, as an empty package, to be removed
                Utils.log("DataStorage", f.getName(), ex);
                // If records were already collected, the batch ends before the bad file, which
                // comes first on the next call.
                if (current.isEmpty()) {
                    current.add(f);
                }
                break;
            }
            JSONObject pkg = rec.optJSONObject("package");
            if (pkg != null) {
                // A package goes out only when it is the oldest file; otherwise it just ends the
                // batch of records before it.
                if (current.isEmpty()) {
                    current.add(f);
                    doc = pkg;
                }
                break;
            }
            // Records without a kind count as "event".
            String kind = rec.optString("kind", "event");
            JSONArray list = doc.optJSONArray(kind);
            if (list == null) {
                list = new JSONArray();
                JsonUtil.put(doc, kind, list);
            }
            // Example: files event d1, page d2, event d3 give {"event":[d1,d3],"page":[d2]}, with
            // all three in current.
            list.put(rec.opt("data"));
            current.add(f);
            if (current.size() >= MAX_BATCH) {
                break;
            }
        }
        // An empty array means nothing was pending.
        if (current.isEmpty()) {
            return new byte[0];
        }
        return doc.toString().getBytes(Charset.forName("UTF-8"));
    }

    public static synchronized void removeCurrent(Context context) {
        // Deletes the files behind the last readNext, then forgets them, so a second call does
        // nothing.
        for (File f : current) {
            f.delete();
        }
        current.clear();
    }

    private static String read(File f) throws Exception {
        FileInputStream in = new FileInputStream(f);
        try {
            // Buffer sized from the file length; the loop is needed because read may return fewer
            // bytes than asked, and it stops early at end of stream.
            byte[] buf = new byte[(int) f.length()];
            int n = 0;
            while (n < buf.length) {
                int r = in.read(buf, n, buf.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(buf, 0, n, "UTF-8");
        } finally {
            in.close();
        }
    }
}
