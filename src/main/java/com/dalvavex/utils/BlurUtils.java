/*
 * Produces a blurred copy of a bitmap with RenderScript's intrinsic blur, after an optional
 * downscale. blur() shrinks the image by a ratio and redraws it as ARGB_8888 in scaleBitmap, then
 * hands it to renderScriptBlur. renderScriptBlur copies its input into a mutable bitmap, runs the
 * blur through input and output allocations, and writes the result into that copy. The two static
 * handlers are shared and are installed on each new RenderScript context that has none set.
 * Callers must expect null on API 16 or lower, on a listed device model, or when RenderScript
 * throws.
 */
package com.dalvavex.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;

/**
 * 图片模糊工具类
 */
@TargetApi(11)
public class BlurUtils {
    /**
     * Only defers to the default behaviour; it is set only when the context has no message handler
     * of its own.
     */
    private static RenderScript.RSMessageHandler messageHandler = new RenderScript.RSMessageHandler() {
        @Override
        public void run() {
            super.run();
        }
    };

    /**
     * Also only defers to the default; set only when the context has no error handler yet.
     */
    private static RenderScript.RSErrorHandler errorHandler = new RenderScript.RSErrorHandler() {
        @Override
        public void run() {
            super.run();
        }
    };

    /**
     * Each entry is compared, lowercased, as a substring of the lowercased model string.
     */
    private static final String[] unsupportedDevices = new String[] {
            "huawei+g750",
            "Coolpad+8297D",
    };

    /**
     * 毛玻璃效果
     *
     * @param radius    模糊半径
     */
    @TargetApi(11)
    public static Bitmap renderScriptBlur(Context context, Bitmap original, int radius, boolean recycled) {
        // The early null tells the caller that no blur is available here, not that the input was
        // bad.
        if (Build.VERSION.SDK_INT <= 16 || isUnsupportedDevice()) {
            return null;
        }
        Bitmap bitmap = null;
        RenderScript rs = null;
        try {
            // The copy is mutable and keeps the original's config, so it can receive output.copyTo
            // while the input stays unchanged.
            bitmap = original.copy(original.getConfig(), true);
            rs = RenderScript.create(context);
            if (rs != null) {
                if (rs.getMessageHandler() == null) {
                    rs.setMessageHandler(messageHandler);
                }
                if (rs.getErrorHandler() == null) {
                    rs.setErrorHandler(errorHandler);
                }
                Allocation input = Allocation.createFromBitmap(rs, original, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                // The output takes the input's type, so its size matches the bitmap copy that
                // copyTo fills.
                Allocation output = Allocation.createTyped(rs, input.getType());
                // U8_4 means four bytes per pixel, which matches the ARGB_8888 bitmaps that
                // scaleBitmap produces.
                ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                // ScriptIntrinsicBlur accepts radii only in (0, 25]; any other value throws a
                // RuntimeException subclass, which the catch below turns into a null result.
                blurScript.setRadius(radius);
                blurScript.setInput(input);
                blurScript.forEach(output);
                output.copyTo(bitmap);
                return bitmap;
            }
        } catch (RuntimeException e) {
        } finally {
            // The context is destroyed in every case, including after the successful return.
            if (rs != null) {
                rs.destroy();
            }
        }
        // Reached when create returned null or a RuntimeException was caught.
        return null;
    }

    /**
     * With ratio 4, a 400x300 bitmap becomes 100x75 before blurring, so the same radius spreads
     * over a larger share of the image; a null bitmap returns null.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius, float radiusRatio) {
        if (bitmap == null) {
            return bitmap;
        }
        float ratio = radiusRatio;
        Bitmap resultBitmap = scaleBitmap(bitmap, ratio);
        return renderScriptBlur(context, resultBitmap, radius, true);
    }

    /**
     * Sizes are truncated: 401/4 gives 100. A ratio larger than a side yields 0, which
     * createScaledBitmap rejects by throwing IllegalArgumentException.
     */
    private static Bitmap scaleBitmap(Bitmap original, float radiusRatio) {
        float ratio = radiusRatio;
        int width = (int) (original.getWidth() / ratio);
        int height = (int) (original.getHeight() / ratio);

        // Filtering is off, so pixels are sampled rather than averaged while scaling.
        Bitmap blurTemplate = Bitmap.createScaledBitmap(original, width, height, false);
        // The redraw onto a new ARGB_8888 bitmap gives the blur a four-byte-per-pixel input,
        // whatever the source config was.
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(blurTemplate, 0, 0, paint);
        return resultBitmap;
    }

    /**
     * An empty or null model string counts as supported.
     */
    private static boolean isUnsupportedDevice() {
        String encodedModel = DeviceInfo.getEncodedModel();
        if (TextUtils.isEmpty(encodedModel)) {
            return false;
        }
        for (String model : unsupportedDevices) {
            if (encodedModel.toLowerCase().contains(model.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
