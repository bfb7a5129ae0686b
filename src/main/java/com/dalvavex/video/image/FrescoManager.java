/*
 * Sets up and starts Fresco with app-specific memory and disk caches, single-thread executors and
 * an HttpURLConnection network fetcher, and adds a fallback way to load its native imagepipeline
 * library. initialize must run first: it installs a SoLoaderShim handler that sends native loads
 * to loadNativeLibrary, then starts Fresco with the config from createImagePipelineConfig.
 * loadNativeLibrary tries the normal loaders and, for ABIs without 64 in the name, falls back to
 * copying libimagepipeline.so out of the installed APK into the files directory and loading it by
 * path. clearMemoryCaches reads Fresco's pipeline factory, so it needs initialize to have run.
 */
package com.dalvavex.video.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.soloader.SoLoaderShim;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.soloader.SoLoader;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.FileUtils2;
import com.dalvavex.utils.Logger;
import com.dalvavex.utils.system.property.SystemPropertyReader;
import com.dalvavex.utils.thread.NamedThreadFactory;
import com.dalvavex.video.util.StorageDirectories;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FrescoManager {
    public static final String IMAGE_PIPELINE_NAME = "imagepipeline";
    private static final String LOG_TAG = "FrescoManager";
    private static final String DISK_CACHE_DIR_NAME = "image_cache";
    public static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50MB
    public static final int MAX_DISK_CACHE_SIZE_LOW = 30 * 1024 * 1024; // 30MB
    public static final int MAX_DISK_CACHE_SIZE_VERY_LOW = 10 * 1024 * 1024; // 10MB
    private static final String NATIVE_LIB_FILE_NAME = "libimagepipeline.so";
    private static final int BUFFER_SIZE = 1024 * 1024;//1MB
    private static final int SMALL_BUFFER_SIZE = 16 * 1024;//16KB
    private static final int MAX_HEAP_BYTES = (int) Runtime.getRuntime().maxMemory();
    /**
     * A quarter of the heap limit read once at class load, e.g. a 256 MB heap gives a 64 MB
     * budget. It is used for both the live and the evicted byte totals below.
     */
    public static final int MEMORY_CACHE_BYTES = MAX_HEAP_BYTES / 4;

    private static ImagePipelineConfig createImagePipelineConfig(Context context) {
        // here, we set a smaller max entry count for Android 4.x
        MemoryCacheParams memoryCacheParams = null;
        if (Build.VERSION.SDK_INT < 21) {
            memoryCacheParams = new MemoryCacheParams(
                    MEMORY_CACHE_BYTES,    // Max total memory cache size
                    380,            // Max entries in the cache
                    MEMORY_CACHE_BYTES,    // Max total memory cache size for evicted
                    Integer.MAX_VALUE,            // Max entries in the cache for evicted
                    Integer.MAX_VALUE); // Max size of a single cache entry
        } else {
            // From API 21 up the entry count is unbounded, so only the byte budget limits the
            // cache.
            memoryCacheParams = new MemoryCacheParams(
                    MEMORY_CACHE_BYTES,    // Max total memory cache size
                    Integer.MAX_VALUE,            // Max entries in the cache
                    MEMORY_CACHE_BYTES,    // Max total memory cache size for evicted
                    Integer.MAX_VALUE,            // Max entries in the cache for evicted
                    Integer.MAX_VALUE); // Max size of a single cache entry
        }
        final MemoryCacheParams memoryCacheParams1 = memoryCacheParams;
        // Returns the same params object on each call, so the cache limits stay fixed for the life
        // of the process.
        com.facebook.common.internal.Supplier<MemoryCacheParams> supplier = new com.facebook.common.internal.Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return memoryCacheParams1;
            }
        };
        // The disk cache sits in a folder named image_cache under the app's image cache directory.
        // Fresco caps it at 50 MB, and at 30 MB or 10 MB when device storage runs low or very low.
        DiskCacheConfig diskCacheMainConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(StorageDirectories.getImageCacheDir())
                .setBaseDirectoryName(DISK_CACHE_DIR_NAME)
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_SIZE_LOW)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_SIZE_VERY_LOW)
                .build();
        // Nothing is kept for later memory events. Each trimmable is trimmed as if the app were
        // backgrounded the moment Fresco registers it, and unregistering does nothing.
        MemoryTrimmableRegistry registry = new MemoryTrimmableRegistry() {
            @Override
            public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
                trimmable.trim(MemoryTrimType.OnAppBackgrounded);
            }

            @Override
            public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {

            }
        };
        // One thread factory is shared by all five pools built below: four pipeline executors and
        // the fetcher's pool.
        NamedThreadFactory threadFactory = new NamedThreadFactory(LOG_TAG, 10);
        ExecutorSupplier executorSupplier = new PipelineExecutorSupplier(threadFactory);
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888. This halves decoded
        // bitmap memory but drops alpha.
        Bitmap.Config config = Bitmap.Config.RGB_565;
        // The fetcher shares the thread factory but gets its own two-thread pool, separate from
        // the pipeline executors.
        NetworkFetcher networkFetcher = new HttpNetworkFetcher(threadFactory);
        ImagePipelineConfig.Builder configBuilder = ImagePipelineConfig.newBuilder(context)
                .setBitmapMemoryCacheParamsSupplier(supplier)
                .setExecutorSupplier(executorSupplier)
                .setMainDiskCacheConfig(diskCacheMainConfig)
                .setMemoryTrimmableRegistry(registry)
                .setBitmapsConfig(config)
                .setNetworkFetcher(networkFetcher);
        return configBuilder.build();
    }

    public static void initialize(Context context) {
        SoLoaderShim.setHandler(new SoLoaderShim.Handler() {
            @Override
            public void loadLibrary(String libraryName) {
                // The requested name reaches loadNativeLibrary only for logging; the library
                // actually loaded is always imagepipeline.
                loadNativeLibrary(libraryName, false);
            }
        });
        Fresco.initialize(context, createImagePipelineConfig(context));
    }

    /**
     * Each call goes through Fresco's pipeline factory, so this must come after initialize.
     */
    public static void clearMemoryCaches() {
        // clear the pipeline's memory caches
        Fresco.getImagePipelineFactory().getImagePipeline().clearMemoryCaches();
        // clear decoded bitmaps
        Fresco.getImagePipelineFactory().getBitmapCountingMemoryCache().clear();
        // clear raw data
        Fresco.getImagePipelineFactory().getEncodedCountingMemoryCache().clear();
    }

    /**
     * reInit is only logged. Failures are caught and logged, never rethrown, so callers get no
     * signal if every path fails.
     */
    public static void loadNativeLibrary(String soFileName, boolean reInit) {
        String abi = SystemPropertyReader.get("ro.product.cpu.abi", "unknown");
        Logger.debug(LOG_TAG, "loadLibraryImpl: soFileName:" + soFileName + ",reInit:" + reInit + ",abi:" + abi);
        try {
            // An ABI string containing 64, e.g. arm64-v8a, uses System.loadLibrary. Anything else,
            // including the unknown default, goes through SoLoader.
            if (!TextUtils.isEmpty(abi) && abi.contains("64")) {
                System.loadLibrary("imagepipeline");
            } else {
                SoLoader.init(AppContextHolder.getContext(), false);
                SoLoader.loadLibrary("imagepipeline");
            }
        } catch (Error e) {
            Logger.error(LOG_TAG, "loadLibraryImpl: loadLibraryImpl error::", e);
            if (!TextUtils.isEmpty(abi) && !abi.contains("64")) {
                // Entries are matched by substring, so armeabi also matches entries under
                // armeabi-v7a; whichever matching entry comes first in the APK is taken.
                String targetAbi = "armeabi";
                loadSoFromApkFile(targetAbi);
            }
        }
    }

    /**
     * The library is copied out of the APK only when no copy exists yet in the files directory; an
     * existing copy is loaded without a fresh copy. Any Throwable is logged and swallowed, and
     * loadSo only feeds a log line.
     */
    private static void loadSoFromApkFile(String targetAbi) {
        Logger.debug(LOG_TAG, "getSoFromApkFile ");
        File soTarget = new File(AppContextHolder.getContext().getFilesDir(), "libimagepipeline.so");
        boolean loadSo = false;
        try {
            if (!soTarget.exists()) {
                String applicationPath = AppContextHolder.getContext().getPackageCodePath();
                // extractZipEntry writes to filesDir plus separator plus libimagepipeline.so, the
                // same path as soTarget, so the second exists check sees the new copy.
                extractZipEntry(new File(applicationPath), "libimagepipeline.so", AppContextHolder.getContext().getFilesDir().getPath(), targetAbi);
            }
            if (soTarget.exists()) {
                Logger.debug("SoLoadManager", "System.load:" + soTarget.getPath());
                System.load(soTarget.getPath());
                loadSo = true;
                Logger.debug(LOG_TAG, "loadso = " + loadSo);
            } else {
                Logger.debug("SoLoadManager", "System.load failed");
            }
        } catch (Throwable e) {
            Logger.error(LOG_TAG, "getSoFromApkFile: error:" + e);
        }
    }

    // Returns true unless extraction failed with an exception.
    public static boolean extractZipEntry(File zipFile, String targetPath, String dstPath, String zipArch) throws IOException {

        InputStream inputStream = null;
        OutputStream outputStream = null;
        ZipFile zip = null;
        File createdFile = null;
        try {
            FileUtils2.ensureDirectory(dstPath);
            // Returns true even when no entry matches, so the caller must check that the output
            // file exists.
            zip = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                // Takes the first entry whose name contains zipArch, ends with targetPath and has
                // no ../ segment; the break below ignores any later matches.
                if (entryName.contains(zipArch) && entryName.endsWith(targetPath) && !entryName.contains("../")) {
                    Logger.error(LOG_TAG, "Path = " + entry.getName());
                    inputStream = zip.getInputStream(entry);
                    // The output name comes from targetPath, not the entry path, e.g. entry
                    // lib/armeabi/libimagepipeline.so lands at dstPath/libimagepipeline.so.
                    File soFile = new File(dstPath + File.separator + targetPath);
                    boolean needCreate = false;
                    if (!soFile.exists()) {
                        FileUtils2.ensureDirectory(soFile.getParentFile().getParent());
                        needCreate = soFile.createNewFile();
                    }
                    // If the file already existed, or createNewFile returned false, nothing is
                    // copied and the file is left as it is.
                    if (needCreate) {
                        createdFile = soFile;
                        outputStream = new FileOutputStream(soFile);
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int length;
                        // Copies in 1 MB chunks until the stream reports its end.
                        while ((length = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, length);
                        }
                    }
                    break;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Only a file this call created is closed and deleted, so a partial copy is not left
            // behind to be loaded later. A file that already existed is kept.
            if (createdFile != null) {
                FileUtils2.closeQuietly(outputStream);
                createdFile.delete();
            }
            // In debug builds the exception goes on to the caller; otherwise the method falls
            // through and returns false.
            if (Logger.isDebug()) {
                throw e;
            }
        } finally {
            // Runs on success and failure alike, including after a rethrow.
            FileUtils2.closeQuietly(inputStream);
            FileUtils2.closeQuietly(outputStream);
            FileUtils2.closeQuietly(zip);
        }
        return false;
    }

    /**
     * Custom Executor based on fresco config
     */
    public static class PipelineExecutorSupplier implements ExecutorSupplier {
        private final Executor decodeExecutor;
        private final Executor ioExecutor;
        private final Executor backgroundExecutor;
        private final Executor lightweightBackgroundExecutor;

        public PipelineExecutorSupplier(ThreadFactory threadFactory) {
            // Each pool has one thread, so tasks of one kind run strictly one at a time. Local
            // reads and writes share ioExecutor and queue behind each other.
            ioExecutor = newThreadPoolExecutor(1, threadFactory);
            decodeExecutor = newThreadPoolExecutor(1, threadFactory);
            backgroundExecutor = newThreadPoolExecutor(1, threadFactory);
            lightweightBackgroundExecutor = newThreadPoolExecutor(1, threadFactory);
        }

        @Override
        public Executor forLocalStorageRead() {
            return ioExecutor;
        }

        @Override
        public Executor forLocalStorageWrite() {
            return ioExecutor;
        }

        @Override
        public Executor forDecode() {
            return decodeExecutor;
        }

        @Override
        public Executor forBackgroundTasks() {
            return backgroundExecutor;
        }

        @Override
        public Executor forLightweightBackgroundTasks() {
            return lightweightBackgroundExecutor;
        }
    }

    /**
     * Core and max are both threadNum and the queue is unbounded, so extra tasks wait instead of
     * adding threads. Because core threads may time out, idle threads exit after 8 seconds and are
     * recreated on demand.
     */
    private static ThreadPoolExecutor newThreadPoolExecutor(
            int threadNum,
            ThreadFactory threadFactory) {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                threadNum,
                threadNum,
                8000,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        return threadPoolExecutor;
    }

    /**
     * NetworkFetcher backed by HttpURLConnection
     */
    public static class HttpNetworkFetcher extends BaseNetworkFetcher<FetchState> {
        /**
         * Two threads, so at most two downloads run at once and further fetches queue.
         */
        private final ExecutorService executor;

        public static final int HTTP_TEMPORARY_REDIRECT = 307;
        public static final int HTTP_PERMANENT_REDIRECT = 308;
        /**
         * The redirects counter drops by one per hop, and a redirect that arrives at zero fails
         * with the too-many-redirects message. So at most two redirects are followed.
         */
        private static final int MAX_REDIRECTS = 2;

        public HttpNetworkFetcher(ThreadFactory threadFactory) {
            this.executor = newThreadPoolExecutor(2, threadFactory);
        }

        @Override
        public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
            return new FetchState(consumer, context);
        }

        @Override
        public void fetch(final FetchState fetchState, final Callback callback) {
            // cancel(false) succeeds only while the task is still queued. onCancellation is
            // reported only for fetches that never started; a running download is left to finish.
            final Future<?> future = executor.submit(new Runnable() {
                @Override
                public void run() {
                    doFetch(fetchState, callback);
                }
            });
            fetchState.getContext().addCallbacks(
                    new BaseProducerContextCallbacks() {
                        @Override
                        public void onCancellationRequested() {
                            if (future.cancel(false)) {
                                callback.onCancellation();
                            }
                        }
                    });
        }

        /**
         * Passes -1 as the length, which Fresco treats as unknown. The connection stays open while
         * the callback reads the stream and is disconnected only after onResponse returns. Only
         * IOException goes to onFailure; any other exception escapes on the pool thread with no
         * callback.
         */
        void doFetch(FetchState fetchState, Callback callback) {
            HttpURLConnection connection = null;
            try {
                connection = openConnectionFollowingRedirects(fetchState.getUri(), MAX_REDIRECTS);
                if (connection != null) {
                    callback.onResponse(connection.getInputStream(), -1);
                }
            } catch (IOException e) {
                callback.onFailure(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Any 2xx returns the open connection and a redirect recurses on the Location target. Any
         * other code disconnects and throws, e.g. a 404 ends the fetch through onFailure.
         */
        private HttpURLConnection openConnectionFollowingRedirects(Uri uri, int redirects) throws IOException {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            // Both 15-second timeouts are set before getResponseCode sends the request.
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            int responseCode = urlConnection.getResponseCode();
            if (isSuccessCode(responseCode)) {
                return urlConnection;
            } else if (isRedirectCode(responseCode)) {
                String nextUrl = urlConnection.getHeaderField("Location");
                urlConnection.disconnect();
                // When redirects remain, a missing Location header leaves nextUri null, which
                // fails with the invalid-redirect message.
                Uri nextUri = (nextUrl == null) ? null : Uri.parse(nextUrl);
                String originalScheme = uri.getScheme();
                if (redirects <= 0 || nextUri == null || nextUri.getScheme() == null || nextUri.getScheme().equals(originalScheme)) {
                    if (redirects == 0) {
                        throw new IOException(formatMessage("UID %s follows too many redirects", uri.toString()));
                    } else {
                        throw new IOException(
                                formatMessage(
                                        "UID %s returned %d without a valid redirect", uri.toString(), responseCode));
                    }
                }
                // Each hop opens a fresh connection with the same timeouts, so one fetch opens at
                // most three connections.
                return openConnectionFollowingRedirects(nextUri, redirects - 1);
            } else {
                urlConnection.disconnect();
                throw new IOException(
                        String.format("Image UID %s returned HTTP code %d", uri.toString(), responseCode));
            }
        }

        /**
         * Uses the device locale, unlike the plain String.format used for the non-redirect error
         * message.
         */
        private static String formatMessage(String pattern, Object... arguments) {
            return String.format(Locale.getDefault(), pattern, arguments);
        }

        private static boolean isSuccessCode(int code) {
            return code >= 200 && code < 300;
        }

        /**
         * Treats 300 Multiple Choices as a redirect, along with 301, 302, 303, 307 and 308.
         */
        private static boolean isRedirectCode(int code) {
            switch (code) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                case HTTP_TEMPORARY_REDIRECT:
                case HTTP_PERMANENT_REDIRECT:
                case HttpURLConnection.HTTP_MULT_CHOICE:
                    return true;
                default:
                    return false;
            }
        }
    }
}
