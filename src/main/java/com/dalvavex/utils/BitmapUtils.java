/*
 * Static helpers for Android bitmaps: measuring their memory, decoding files and resources,
 * turning drawables and views into bitmaps, encoding to PNG or to files, rotating by EXIF
 * orientation, copying, and pulling frames from video. File and resource decoding first reads only
 * the bounds, then gets a sample size from roundSampleSize and computeRawSampleSize. Copying goes
 * through resizeBitmap and createBitmapSafely. Much of the code catches OutOfMemoryError and tries
 * once more, sometimes after System.gc(). Failure comes back as null or, from resizeBitmap, as the
 * input bitmap itself, which callers test by identity.
 */
package com.dalvavex.utils;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class BitmapUtils {
    /**
     * Option value: Get the closest sync frame that is on or before the time
     *
     * @see #extractFrameAtTime(String, int)
     */
    private static final int OPTION_CLOSEST_SYNC = 2;

    /**
     * 获取bitmap的点阵数据字节大小
     *
     * @param bitmap
     * @return 如果Bitmap为空或者无效的大小，则返回0
     */
    public static int getBitmapByteCount(Bitmap bitmap) {
        int bitmapSize = 0;
        if (bitmap == null) {
            return bitmapSize;
        }

        try {
            // getAllocationByteCount (API 19+) counts the whole allocated buffer, which can exceed
            // the current size of a reused bitmap. getByteCount (API 12+) counts the current size,
            // and older systems get row bytes times height.
            if (Build.VERSION.SDK_INT >= 19) {
                bitmapSize = bitmap.getAllocationByteCount();
            } else if (Build.VERSION.SDK_INT >= 12) {
                bitmapSize = bitmap.getByteCount();
            } else {
                bitmapSize = bitmap.getRowBytes() * bitmap.getHeight();
            }
        } catch (Exception e) {
            // 出错时返回0
        }
        return bitmapSize;
    }

    /**
     * 从文件中加载图片并加以采样
     *
     * @param pic       文件
     * @param maxLength 最大长度
     * @param maxSize   最大空间
     */
    public static Bitmap decodeSampledFile(File pic, int maxLength, int maxSize) {
        if (pic == null) {
            return null;
        }

        if (!pic.exists()) {
            return null;
        }

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = null;
        // If either limit is zero or negative, options stays null and the file is decoded at full
        // size.
        if (maxLength > 0 && maxSize > 0) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pic.getPath(), options);

            // Example: maxLength 800 and maxSize 600 give a target side of 600 and a budget of
            // 480000 pixels. For a 4000x3000 image computeRawSampleSize returns 5, roundSampleSize
            // raises it to 8, and the decode comes out at 500x375.
            options.inSampleSize = roundSampleSize(options, Math.min(maxLength, maxSize), maxLength * maxSize);
            options.inJustDecodeBounds = false;
            // These two flags only take effect on older Android versions; newer ones ignore them.
            options.inInputShareable = true;
            options.inPurgeable = true;
        }

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(pic.getPath(), options);
        } catch (OutOfMemoryError e1) {
            // 重试一次
            try {
                bitmap = BitmapFactory.decodeFile(pic.getPath(), options);
            } catch (OutOfMemoryError e2) {
                // A second failure is printed and null is returned.
                e2.printStackTrace();
            }
        }
        // Also null when the file cannot be decoded at all.
        return bitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Returns the drawable's own bitmap, not a copy, so recycling the result affects the
        // drawable too.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Drawables without an intrinsic size report -1 and are drawn into a 1x1 bitmap instead.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        // Only opaque drawables get RGB_565, which has no alpha channel and half the memory per
        // pixel; everything else gets ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888 : Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 从资源文件中加载图片并加以采样
     *
     * @param resources 资源
     * @param resId     资源标识
     * @param maxLength 最大长度
     * @param maxSize   最大空间
     */
    public static Bitmap decodeSampledResource(Resources resources, int resId, int maxLength, int maxSize) {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = null;
        // Same two-pass decode as decodeSampledFile, reading the resource instead of a file.
        if (maxLength > 0 && maxSize > 0) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, resId, options);


            options.inSampleSize = roundSampleSize(options, Math.min(maxLength, maxSize), maxLength * maxSize);
            options.inJustDecodeBounds = false;
            options.inInputShareable = true;
            options.inPurgeable = true;
        }

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(resources, resId, options);
        } catch (OutOfMemoryError e1) {
            // 重试一次
            try {
                bitmap = BitmapFactory.decodeResource(resources, resId, options);
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
            }
        }
        return bitmap;
    }

    public static Bitmap decodeResourceSafely(Resources resources, int resId, int maxLength, int maxSize) {
        Bitmap bitmap = null;

        // Tries a full-size decode with default options first. Any Throwable, or a null result,
        // falls back to the sampled decode with the given limits.
        try {
            Options options = new Options();
            bitmap = BitmapFactory.decodeResource(resources, resId, options);
        } catch (OutOfMemoryError e) {
            return decodeSampledResource(resources, resId, maxLength, maxSize);
        } catch (Throwable e) {
            return decodeSampledResource(resources, resId, maxLength, maxSize);
        }

        if (bitmap == null) {
            bitmap = decodeSampledResource(resources, resId, maxLength, maxSize);
        }
        return bitmap;
    }

    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean autoRecycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            // PNG is lossless, so the encoder ignores the quality value.
            bitmap.compress(CompressFormat.PNG, 100, baos);
            return baos.toByteArray();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Recycled in finally, after the bytes were copied out and also when encoding failed,
            // so with autoRecycle true the caller must not use the bitmap afterwards.
            if (autoRecycle) {
                bitmap.recycle();
            }
        }

        return null;
    }

    /**
     * Up to 8 the raw size is raised to the next power of two (5 becomes 8). Above 8 it is rounded
     * up to a multiple of 8 (13 becomes 16, 17 becomes 24).
     */
    private static int roundSampleSize(Options options, int targetSize, int totalPixels) {
        int initialSize = computeRawSampleSize(options, targetSize, totalPixels);
        int roundSize = 1;
        if (initialSize <= 8) {
            while (roundSize < initialSize) {
                roundSize <<= 1;
            }
        } else {
            roundSize = (initialSize + 7) / 8 * 8;
        }

        return roundSize;
    }

    public static int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within the requested size keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int widthRatio = width / reqWidth;
            // Integer division, and the smaller ratio keeps both sides at or above the request.
            // For example, 4000x3000 for 1000x1000 gives ratios 4 and 3 and a sample size of 3.
            final int heightRatio = height / reqHeight;

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
        }

        return inSampleSize < 1 ? 1 : inSampleSize;
    }

    /**
     * Passing -1 for either limit means there is no limit of that kind.
     */
    private static int computeRawSampleSize(Options options, int targetSize, int totalPixels) {
        final double w = options.outWidth;
        final double h = options.outHeight;
        // Smallest factor that brings the pixel count within totalPixels; with no budget it is 1.
        final int lowerBound = (totalPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / totalPixels));
        // Largest factor that keeps the shorter scaled side at or above targetSize; with no target
        // it is capped at 128.
        final int upperBound = (targetSize == -1) ? 128 : (int) Math.min(Math.floor(w / targetSize), Math.floor(h / targetSize));

        // When the two ranges do not overlap, the pixel budget takes precedence over the side
        // target.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // With both limits present and overlapping, the largest allowed factor is chosen, giving
        // the smallest decode that still meets targetSize.
        if ((totalPixels == -1) && (targetSize == -1)) {
            return 1;
        } else if (targetSize == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }


    /**
     * 保存图片到指定的文件
     *
     * @param bitmap   要保存的图片
     * @param filePath 文件路径
     * @param quality  100表示最好质量 [0-100]
     * @param format   格式
     */
    public static boolean saveBitmap(Bitmap bitmap, File filePath, int quality, CompressFormat format) {
        // Fails without writing whenever external storage is not mounted, even if filePath points
        // elsewhere.
        if (bitmap == null || filePath == null || !Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return false;
        }

        boolean result = false;
        //如果文件目录不存在，则创建
        FileUtils2.ensureDir(filePath.getParentFile().getPath());
        //生成文件
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(filePath);
            // The result is compress's own return value. An IOException from opening, writing or
            // flushing turns it into false, and the stream is closed in every case.
            result = bitmap.compress(format, quality, fileOutputStream);
            fileOutputStream.flush();
        } catch (IOException e) {
            result = false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    if (Logger2.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * capture the bitmap to sdcard path
     */
    public static void saveBitmapToSdcard(Bitmap bitmap, String path, int quality) {
        // path is relative to the external storage root and is always written as PNG; the success
        // flag from saveBitmap is dropped.
        saveBitmap(bitmap, new File(Environment.getExternalStorageDirectory()
                .getPath()
                + "/" + path), quality, CompressFormat.PNG);
    }

    /**
     * 截屏并构成bitmap
     *
     * @param view 要截屏的控件
     */
    public static Bitmap captureViewBitmap(View view) {
        // Captures at ARGB_8888 on the first attempt; a retry may produce an ARGB_4444 copy.
        // Returns null on failure or OutOfMemoryError.
        return captureViewBitmapSafely(view, false);
    }

    private static Bitmap captureViewBitmapSafely(View view, boolean forceHighQuality) {
        try {
            return drawViewToBitmap(view, 1, forceHighQuality);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private static Bitmap drawViewToBitmap(View view, int attempts, boolean forceHighQuality) {
        // The caching flag, background colour and quality are saved here and restored on every
        // exit path below, so the view is left as it was found.
        boolean oldWillNotCacheDrawing = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);

        int oldColor = view.getDrawingCacheBackgroundColor();
        // Colour 0 is transparent. A cache built earlier with another background colour is
        // destroyed so the rebuild uses the transparent one.
        view.setDrawingCacheBackgroundColor(0);
        int oldQuality = view.getDrawingCacheQuality();
        if (oldColor != 0) {
            view.destroyDrawingCache();
        }
        // The second attempt trades quality for memory by asking for a low-quality cache.
        if (attempts > 1) {
            view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        }

        view.buildDrawingCache();
        Bitmap originalBitmap = view.getDrawingCache();
        if (originalBitmap == null || originalBitmap.isRecycled()) {
            view.setDrawingCacheQuality(oldQuality);
            view.setWillNotCacheDrawing(oldWillNotCacheDrawing);
            view.setDrawingCacheBackgroundColor(oldColor);

            // At most two attempts: the first failure runs GC and recurses with attempts set to 2,
            // and a second failure returns null.
            if (attempts < 2) {
                runGc();

                return drawViewToBitmap(view, attempts + 1, forceHighQuality);
            } else {
                return null;
            }
        }

        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        // ARGB_8888 on the first attempt or when high quality is forced, otherwise ARGB_4444.
        Bitmap.Config preferredConfig = !forceHighQuality && attempts != 1 ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888;
        Bitmap cloned = resizeBitmap(originalBitmap, width, height, preferredConfig);
        // resizeBitmap hands back the cache bitmap itself when it ran out of memory. That bitmap
        // belongs to the view and is released by destroyDrawingCache below, so a plain copy is
        // made instead.
        if (cloned == originalBitmap) {
            cloned = copyBitmapSafely(originalBitmap);
        }

        view.destroyDrawingCache();
        view.setDrawingCacheQuality(oldQuality);
        view.setWillNotCacheDrawing(oldWillNotCacheDrawing);
        view.setDrawingCacheBackgroundColor(oldColor);

        return cloned;
    }

    public static Bitmap rotateBitmapByExif(String path, Bitmap bitmap) throws IOException, OutOfMemoryError {
        ExifInterface exif = new ExifInterface(path);
        // Orientation values other than the three rotations, including the mirrored ones and a
        // missing tag, leave the image unrotated.
        int result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED);
        float rotateValue;
        switch (result) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotateValue = 180f;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotateValue = 90f;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotateValue = 270f;
                break;
            default:
                rotateValue = 0f;
                break;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotateValue, bitmap.getWidth(), bitmap.getHeight());
        Bitmap reviewingBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the source itself when nothing changes. The input is recycled
        // only when a new bitmap was made, so callers must keep using the returned bitmap.
        if (bitmap != reviewingBitmap) {
            bitmap.recycle();
            bitmap = reviewingBitmap;
        }
        return bitmap;
    }

    private static void runGc() {
        System.gc();
    }

    /**
     * One retry after GC; a second OutOfMemoryError propagates to the caller.
     */
    private static Bitmap copyBitmapSafely(Bitmap original) {
        Bitmap cloned = null;
        try {
            cloned = Bitmap.createBitmap(original);
        } catch (OutOfMemoryError e) {
            runGc();
            cloned = Bitmap.createBitmap(original);
        }
        return cloned;
    }

    public static Bitmap cloneBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // getConfig can return null for some formats, and resizeBitmap then falls back to
        // ARGB_4444.
        Bitmap.Config config = bitmap.getConfig();
        try {
            Bitmap cloned = resizeBitmap(bitmap, width, height, config);
            // Returns null rather than the input when resizeBitmap fell back to it, so the result
            // is never the same object as the argument.
            return cloned == bitmap ? null : cloned;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            runGc();
        } catch (Exception e) {
        }
        return null;
    }

    private static Bitmap resizeBitmap(Bitmap bitmap, int desWidth, int desHeight, Bitmap.Config preferredConfig) {
        Bitmap newbm = null;
        try {
            Bitmap.Config config = preferredConfig == null ? Bitmap.Config.ARGB_4444 : preferredConfig;
            newbm = createBitmapSafely(desWidth, desHeight, config);

            // Keeps the source density so the copy is scaled the same way when drawn.
            newbm.setDensity(bitmap.getDensity());
            Canvas canvas = new Canvas(newbm);
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setAntiAlias(true);
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dst = new Rect(0, 0, desWidth, desHeight);
            // Scales the whole source into the destination size with dithering and anti-aliasing.
            canvas.drawBitmap(bitmap, src, dst, paint);
            return newbm;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // On OutOfMemoryError, including a second failure inside createBitmapSafely, the input
            // itself is returned, and callers detect this by identity.
            return bitmap;
        }
    }

    /**
     * Same one-retry-after-GC pattern as copyBitmapSafely.
     */
    private static Bitmap createBitmapSafely(int width, int height, Config config) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            runGc();
            bitmap = Bitmap.createBitmap(width, height, config);
        }
        return bitmap;
    }

    @SuppressLint("NewApi")
    public static Bitmap extractFrameAtTime(String path, int timeUs) {
        Bitmap b = null;
        // timeUs is in microseconds, and OPTION_CLOSEST_SYNC makes the retriever return a sync
        // frame near that time rather than the exact frame.
        MediaMetadataRetriever metaRetr = new MediaMetadataRetriever();
        try {
            // Uses the overload that takes request headers, passing an empty map.
            metaRetr.setDataSource(path, new HashMap<String, String>());
            b = metaRetr.getFrameAtTime(timeUs, OPTION_CLOSEST_SYNC);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // release runs in finally so the retriever is freed on every path.
            try {
                metaRetr.release();
            } catch (Exception ex) { // release() declares IOException since API 29
                // Ignore failures while cleaning up.
            }
        }
        return b;
    }

    @SuppressLint("NewApi")
    public static Bitmap extractFrame(String path) {
        Bitmap b = null;
        MediaMetadataRetriever metaRetr = new MediaMetadataRetriever();
        try {
            metaRetr.setDataSource(path);
            // No time is given, so the retriever chooses which frame to return.
            b = metaRetr.getFrameAtTime();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                metaRetr.release();
            } catch (Exception ex) { // release() declares IOException since API 29
                // Ignore failures while cleaning up.
            }
        }
        return b;
    }
}
