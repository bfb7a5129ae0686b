/*
 * Keeps a process-wide queue of image URLs and fetches them through ImageLoader.fetchBitmap, with
 * at most MAX_CONCURRENT fetches in flight. prefetch queues a batch and starts up to five fetches.
 * Each finished or failed fetch posts to TaskExecutor, which lowers pendingCount and starts the
 * next queued URL, so the queue drains by itself. pendingUrls works as a stack: each batch comes
 * out in its given order, but a later batch is served before earlier leftovers.
 */
package com.dalvavex.video.prefetch;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.dalvavex.utils.thread.TaskExecutor;
import com.dalvavex.video.image.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 图片预取缓存
 */

public class ImagePrefetcher {
    public static final int MAX_CONCURRENT = 5;
    private static final ImagePrefetcher INSTANCE = new ImagePrefetcher();
    AtomicInteger pendingCount = new AtomicInteger(0);
    List<String> pendingUrls = Collections.synchronizedList(new ArrayList<String>());

    public static ImagePrefetcher getInstance() {
        return INSTANCE;
    }

    public void prefetch(List<String> urls) {
        enqueue(urls);
        // prefetchNext returns true even when the queue is empty, so this loop ends early only
        // when five fetches are already running.
        for (int i = 0; i < MAX_CONCURRENT; i++) {
            if (prefetchNext()) {

            } else {
                return;
            }
        }
    }

    protected void loadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The increment happens inside synchronized prefetchNext right after its limit check, so
        // in-flight fetches never exceed five.
        pendingCount.getAndIncrement();
        ImageLoader.fetchBitmap(url, new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                onImageDone();
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // A failure also counts as done, so a bad URL still frees its slot.
                onImageDone();
            }
        });
    }

    protected void onImageDone() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                pendingCount.getAndDecrement();
                prefetchNext();
            }
        });
    }

    protected synchronized boolean prefetchNext() {
        if (pendingCount.get() >= MAX_CONCURRENT) {
            return false;
        }
        String url = dequeue();
        if (!TextUtils.isEmpty(url)) {
            loadImage(url);
        }
        return true;
    }

    synchronized void enqueue(List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        // Pushing from the end stores [a, b, c] as c, b, a, and dequeue then returns a, b, c; null
        // or empty entries are skipped and duplicates are kept and fetched twice.
        for (int i = urls.size() - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(urls.get(i))) {
                pendingUrls.add(urls.get(i));
            }
        }
    }

    synchronized String dequeue() {
        if (pendingUrls.isEmpty()) {
            return null;
        }
        String url = pendingUrls.get(pendingUrls.size() - 1);
        pendingUrls.remove(pendingUrls.size() - 1);
        return url;
    }
}
