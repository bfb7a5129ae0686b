/*
 * STAND-IN for the native P2P engine (libyfnet_360). There are no peers: a task downloads its URL from
 * the CDN into the cache directory on a worker thread (counted as cdn bytes), and a small HTTP server on
 * 127.0.0.1 serves the cached bytes to the player under the task's hash, waiting for bytes still to
 * come; "Range: bytes=N-" is answered with 206. Codes: 0 ok, -5 bad parameter, -12 no such task.
 */
package com.dravilix.net;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class Yfnet {

    private static Context sContext;
    private static int sSpaceCanUseMB;

    private final Map<String, Task> mTasks = new HashMap<String, Task>();
    private File mCacheDir;
    private IYfCallBack mCallBack;
    private ServerSocket mServer;
    private boolean mUpload;

    private class Task {
        final String url;
        final String hash;
        final File file;
        volatile long total = -1;
        volatile long downloaded;
        volatile long speed;
        volatile boolean running;
        volatile boolean finished;
        int durationSec;

        Task(String url, String hash) {
            this.url = url;
            this.hash = hash;
            this.file = new File(mCacheDir, hash);
        }
    }

    public static void JSetAppContext(Context context) {
        sContext = context;
    }

    private static int SetSpaceCanUse(int mb) {
        sSpaceCanUseMB = mb;
        return 0;
    }

    public synchronized int JInit(String confDir, String cacheDir, String token, IYfCallBack callBack) {
        mCacheDir = new File(cacheDir);
        mCallBack = callBack;
        try {
            mServer = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            return -18;
        }
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = mServer.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "YfnetServe").start();
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }, "YfnetAccept");
        acceptor.setDaemon(true);
        acceptor.start();
        return 0;
    }

    public synchronized int JClear() {
        for (Task task : mTasks.values()) task.running = false;
        mTasks.clear();
        try {
            if (mServer != null) mServer.close();
        } catch (Exception ignored) {
        }
        mServer = null;
        return 0;
    }

    public synchronized int JCleanCache() {
        File[] files = mCacheDir == null ? null : mCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                Task task = mTasks.get(file.getName());
                if (task == null || !task.running) {
                    file.delete();
                    mTasks.remove(file.getName());
                }
            }
        }
        return 0;
    }

    public int JEnableUpload(boolean enable) {
        mUpload = enable;
        return 0;
    }

    public synchronized int JCreateTask(String url, String[] hash, String[] playUrl) {
        if (url == null || url.length() == 0 || mServer == null) return -5;
        String h = md5(url);
        if (!mTasks.containsKey(h)) mTasks.put(h, new Task(url, h));
        hash[0] = h;
        playUrl[0] = "http://127.0.0.1:" + mServer.getLocalPort() + "/" + h;
        return 0;
    }

    public synchronized int JRunTask(String hash) {
        final Task task = mTasks.get(hash);
        if (task == null) return -12;
        if (task.running || task.finished) return 0;
        task.running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        }, "YfnetTask").start();
        return 0;
    }

    public synchronized int JPauseTask(String hash) {
        Task task = mTasks.get(hash);
        if (task == null) return -12;
        task.running = false;
        return 0;
    }

    public synchronized int JSetVideoDuration(String hash, int durationSec) {
        Task task = mTasks.get(hash);
        if (task == null) return -12;
        task.durationSec = durationSec;
        return 0;
    }

    public synchronized int JGetTaskInfo(String hash, YFTaskInfo[] info) {
        Task task = mTasks.get(hash);
        if (task == null) return -12;
        YFTaskInfo i = info[0];
        i.totalSize = Math.max(task.total, 0);
        i.cdnDownSize = task.downloaded;
        i.p2pDownSize = 0;
        i.downSpeed = task.speed;
        i.cdnDownSpeed = task.speed;
        i.p2pDownSpeed = 0;
        i.continuousCacheSize = task.downloaded;
        return 0;
    }

    public synchronized long JGetContinuousCacheSizeFromPos(String hash, long pos) {
        Task task = mTasks.get(hash);
        return task == null ? 0 : Math.max(0, task.downloaded - pos);
    }

    private void download(Task task) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
            if (task.downloaded > 0) conn.setRequestProperty("Range", "bytes=" + task.downloaded + "-");
            InputStream in = conn.getInputStream();
            if (task.total < 0) task.total = task.downloaded + conn.getContentLength();
            OutputStream out = new FileOutputStream(task.file, task.downloaded > 0);
            byte[] buffer = new byte[16 * 1024];
            long tick = System.currentTimeMillis();
            long bytesInTick = 0;
            int n;
            while (task.running && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                synchronized (task) {
                    task.downloaded += n;
                    task.notifyAll();
                }
                bytesInTick += n;
                long now = System.currentTimeMillis();
                if (now - tick >= 1000) {
                    task.speed = bytesInTick * 1000 / (now - tick);
                    tick = now;
                    bytesInTick = 0;
                }
            }
            out.close();
            in.close();
            if (task.running) {
                task.finished = true;
                task.total = task.downloaded;
                if (mCallBack != null) mCallBack.CallBack(0, task.hash);
            }
        } catch (Exception ignored) {
        } finally {
            task.running = false;
            task.speed = 0;
            synchronized (task) {
                task.notifyAll();
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            StringBuilder head = new StringBuilder();
            int c;
            while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0) head.append((char) c);
            String[] lines = head.toString().split("\r\n");
            String path = lines[0].split(" ")[1];
            long from = 0;
            for (String line : lines) {
                if (line.toLowerCase().startsWith("range: bytes=")) {
                    from = Long.parseLong(line.substring(13, line.indexOf('-')).trim());
                }
            }
            Task task;
            synchronized (this) {
                task = mTasks.get(path.substring(1));
            }
            OutputStream out = socket.getOutputStream();
            if (task == null) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
                return;
            }
            JRunTask(task.hash);
            synchronized (task) {
                while (task.total < 0 && task.running) task.wait(100);
            }
            long total = Math.max(task.total, 0);
            out.write(((from > 0 ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + (total - 1) + "/" + total + "\r\n"
                    : "HTTP/1.1 200 OK\r\n") + "Content-Length: " + (total - from) + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            RandomAccessFile file = null;
            long pos = from;
            byte[] buffer = new byte[16 * 1024];
            while (pos < total) {
                synchronized (task) {
                    while (task.downloaded <= pos && task.running) task.wait(100);
                }
                if (task.downloaded <= pos) break;
                if (file == null) file = new RandomAccessFile(task.file, "r");
                file.seek(pos);
                int n = file.read(buffer, 0, (int) Math.min(buffer.length, task.downloaded - pos));
                if (n <= 0) break;
                out.write(buffer, 0, n);
                pos += n;
            }
            if (file != null) file.close();
            out.flush();
        } catch (Exception ignored) {
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(s.hashCode());
        }
    }
}
