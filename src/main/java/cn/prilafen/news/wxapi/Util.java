package cn.prilafen.news.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Helpers for WeChat share messages: a bitmap as PNG bytes, a thumbnail from an image file.
 */
public class Util {

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /** The image at path scaled (keeping its aspect) to cover width x height, cropped to it when crop is set. */
    public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        double scale = crop ? Math.max(width / (double) options.outWidth, height / (double) options.outHeight)
                : Math.min(width / (double) options.outWidth, height / (double) options.outHeight);
        int w = (int) (options.outWidth * scale), h = (int) (options.outHeight * scale);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, (int) (1 / scale));
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, w), Math.max(1, h), true);
        if (!crop) {
            return scaled;
        }
        return Bitmap.createBitmap(scaled, Math.max(0, (scaled.getWidth() - width) / 2),
                Math.max(0, (scaled.getHeight() - height) / 2), Math.min(width, scaled.getWidth()),
                Math.min(height, scaled.getHeight()));
    }
}
