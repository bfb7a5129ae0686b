/*
 * Blurs bitmaps with either the RenderScript blur intrinsic or a two-pass stack blur done in Java.
 * blurBitmap clamps the radius and uses the intrinsic for radii up to 6 on API levels above 16. In
 * every other case it calls boxBlurBitmap. Both paths work on a mutable ARGB_8888 copy, so a new
 * bitmap is returned and the input pixels are not written.
 */
package com.dalvavex.video.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurUtil {

    /**
     * Divisor applied to both dimensions before blurring. At 1, the working copy keeps the source
     * size.
     */
    public static final int SAMPLE_SCALE = 1;

    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        // Out-of-range radii, including zero and negatives, become 25, the largest radius
        // ScriptIntrinsicBlur accepts.
        if (radius <= 0 || radius > 25.f) {
            radius = 25.f;
        }

        Bitmap blurredBitmap;
        // ScriptIntrinsicBlur needs API 17, hence the SDK check. Radii above 6 go to the Java path
        // even when the intrinsic is available.
        if (radius <= 6.f && Build.VERSION.SDK_INT > 16) {
            // copy yields a mutable ARGB_8888 bitmap. Its layout matches the U8_4 element, and
            // copyTo can overwrite it with the result.
            final Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / SAMPLE_SCALE, bitmap.getHeight() / SAMPLE_SCALE, false).copy(Bitmap.Config.ARGB_8888, true);

            RenderScript rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, scaleBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(rs, input.getType());
            //noinspection deprecation
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(radius);
            script.setInput(input);
            script.forEach(output);
            output.copyTo(scaleBitmap);
            // The result is already in scaleBitmap, so the context can be destroyed to release its
            // native resources.
            rs.destroy();
            blurredBitmap = scaleBitmap;
        } else {
            blurredBitmap = boxBlurBitmap(bitmap, radius);
        }

        return blurredBitmap;
    }


    /**
     * Runs a horizontal pass and then a vertical stack-blur pass. Each output channel is a
     * weighted average of the pixels within the radius, with weights rising linearly toward the
     * centre, and edge pixels are repeated past the borders. Alpha is kept from the source. The
     * fractional part of radius is dropped, so a radius below 1 returns null.
     */
    public static Bitmap boxBlurBitmap(final Bitmap originBitmap, final float radius) {
        final Bitmap outBitmap = Bitmap.createScaledBitmap(originBitmap, originBitmap.getWidth() / SAMPLE_SCALE, originBitmap.getHeight() / SAMPLE_SCALE, false).copy(Bitmap.Config.ARGB_8888, true);

        int divsum;
        int w = 0;
        int h = 0;
        int x, y, i, rsum, gsum, bsum, p, yp, yw = 0, yi = 0;
        int p1, p2;
        int wm, hm, wh, rbs;
        int vmin[];
        int[] pix;

        // Window length is 2r+1, for example 7 for radius 3. It also sizes the circular stack of
        // channel values.
        final int radius2x = (int)radius + (int)(radius) + 1;
        if ((int) radius < 1)
            return (null);

        w = outBitmap.getWidth();
        h = outBitmap.getHeight();

        wh = w * h;
        pix = new int[wh];
        outBitmap.getPixels(pix, 0, w, 0, 0, w, h);

        wm = w - 1;
        hm = h - 1;
        int[] r1 = new int[wh];
        int[] g1 = new int[wh];
        int[] b1 = new int[wh];;

        vmin = new int[Math.max(w, h)];

        // The weights r+1-|i| sum to (r+1)^2, so divsum equals that, and dv maps a weighted sum
        // straight to its average. Example: radius 3 gives weights 1,2,3,4,3,2,1, divsum 16, a
        // 4096-entry table, and dv[2560] = 160.
        divsum = (radius2x + 1) >> 1;
        divsum *= divsum;
        int[] dv = new int[256 * divsum];
        for (i = 0; i < 256 * divsum; i++) {
            dv[i] = (i / divsum);
        }

        int[][] stack = new int[radius2x][3];
        int stackpointer;
        int stackstart;
        int[] sir;
        int rbs1;
        int r1out;
        int r1in;
        int g1out;
        int g1in;
        int b1out;
        int b1in;
        yi = 0;

        rbs1 = (int)radius + 1;

        // Horizontal pass: writes per-pixel channel averages into r1, g1 and b1, while pix stays
        // the row source.
        for (y = 0; y < h; y++) {
            rsum = gsum = bsum = rbs = 0;

            r1in = g1in = b1in = 0;
            r1out = g1out = b1out = 0;
            r1in = g1in = b1in = 0;

            // Primes the window around x = 0. Indices are clamped to [0, wm], so the left edge
            // pixel fills the negative side. The out sums hold the centre and left half, and the
            // in sums hold the right half.
            for (i = -(int)radius; i <= radius; i++) {
                p = pix[yi + Math.min(wm, Math.max(i, 0))];
                sir = stack[i + (int)radius];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                rbs = rbs1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;

                if (i > 0) {
                    r1in += sir[0];
                    g1in += sir[1];
                    b1in += sir[2];
                } else {
                    r1out += sir[0];
                    g1out += sir[1];
                    b1out += sir[2];
                }
            }
            stackpointer = (int)radius;

            // Each step first emits the current average and then slides the window by one pixel.
            // It removes the leaving half's sum and replaces the oldest stack slot with the pixel
            // radius+1 ahead, clamped to the last column. The slot now at the centre then moves
            // from the in sums to the out sums.
            for (x = 0; x < w; x++) {
                r1[yi] = dv[rsum];
                g1[yi] = dv[gsum];
                b1[yi] = dv[bsum];

                rsum -= r1out;
                gsum -= g1out;
                bsum -= b1out;

                stackstart = stackpointer - (int)radius + radius2x;
                sir = stack[stackstart % radius2x];

                r1out -= sir[0];
                g1out -= sir[1];
                b1out -= sir[2];

                // The clamped look-ahead columns are the same on every row, so they are computed
                // once on row 0 and reused.
                if (y == 0) {
                    vmin[x] = Math.min(x + (int)radius + 1, wm);
                }
                p = pix[yw + vmin[x]];

                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                r1in += sir[0];
                g1in += sir[1];
                b1in += sir[2];

                rsum += r1in;
                gsum += g1in;
                bsum += b1in;

                stackpointer = (stackpointer + 1) % radius2x;
                sir = stack[(stackpointer) % radius2x];

                r1out += sir[0];
                g1out += sir[1];
                b1out += sir[2];

                r1in -= sir[0];
                g1in -= sir[1];
                b1in -= sir[2];

                yi++;
            }
            yw += w;
        }
        // Vertical pass: runs the same sliding window down each column of r1, g1 and b1 and writes
        // the results back into pix.
        for (x = 0; x < w; x++) {
            g1in=b1in=r1in = 0;
            yp = -(int) radius * w;
            r1out=g1out=b1out = 0;
            g1out=b1out=r1out = 0;
            rsum=gsum = bsum = 0;
            for (i = -(int)radius; i <= radius; i++) {
                // A negative yp clamps to row 0, which repeats the top pixel above the image.
                yi = Math.max(0, yp)+ x;

                sir = stack[i + (int)radius];

                sir[0] = r1[yi];
                sir[1] = g1[yi];
                sir[2] = b1[yi];

                rbs = rbs1 - Math.abs(i);

                rsum += r1[yi] * rbs;
                gsum += g1[yi] * rbs;
                bsum += b1[yi] * rbs;

                if (i > 0) {
                    r1in += sir[0];
                    g1in += sir[1];
                    b1in += sir[2];
                } else {
                    r1out += sir[0];
                    g1out += sir[1];
                    b1out += sir[2];
                }

                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackpointer = (int) radius;
            for (y = 0; y < h; y++) {
                p2 = dv[rsum];
                p1 = dv[gsum];
                // Keeps the source alpha byte and packs the blurred red, green and blue into the
                // pixel.
                pix[yi] = (0xff000000 & pix[yi]) | (p2 << 16) | (p1 << 8) | dv[bsum];

                rsum -= r1out;
                gsum -= g1out;
                bsum -= b1out;

                stackstart = stackpointer - (int)radius + radius2x;
                sir = stack[stackstart % radius2x];

                r1out -= sir[0];
                g1out -= sir[1];
                b1out -= sir[2];

                if (x == 0) {
                    // Here vmin holds row offsets (row times w) of the clamped look-ahead row.
                    // They are computed on column 0 and reused for later columns.
                    vmin[y] = Math.min(y + rbs1, hm) * w;
                }
                p = x + vmin[y];
                sir[0] = r1[p];
                sir[1] = g1[p];
                sir[2] = b1[p];

                r1in += sir[0];
                g1in += sir[1];
                b1in += sir[2];

                rsum += r1in;
                gsum += g1in;
                bsum += b1in;

                stackpointer = (stackpointer + 1) % radius2x;
                sir = stack[stackpointer];

                r1out += sir[0];
                g1out += sir[1];
                b1out += sir[2];

                r1in -= sir[0];
                g1in -= sir[1];
                b1in -= sir[2];

                yi += w;
            }
        }

        outBitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return (outBitmap);
    }


}
