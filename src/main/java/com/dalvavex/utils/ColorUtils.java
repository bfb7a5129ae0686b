/*
 * Edits packed ARGB colour ints by writing their channels out as two-digit hex, changing them, and
 * parsing the string back with Color.parseColor. adjustAlpha replaces the alpha channel, and
 * blendColors interpolates all four channels between two colours.
 */
package com.dalvavex.utils;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtils {
    public ColorUtils() {
    }

    /**
     * Keeps the RGB channels and sets alpha to factor times 255, truncated. For 0xFF336699 and
     * factor 0.5, alpha 127 gives "#7f336699".
     */
    public static int adjustAlpha(int color, float factor) {
        int[] comps = splitRgb(color);
        String colorStr = componentsToHex(comps);
        if (TextUtils.isEmpty(colorStr)) {
            return color;
        } else {
            int alpha = (int)(factor * 255.0F);
            String alphaStr = toHexByte(alpha);
            colorStr = '#' + alphaStr + colorStr;
            alpha = Color.parseColor(colorStr);
            return alpha;
        }
    }

    public static int blendColors(int src, int dst, float factor) {
        // Factors of 1 or more return dst unchanged, and factors under 0.01 return src.
        if(factor >= 1.0F) {
            return dst;
        } else if(factor < 0.01F) {
            return src;
        } else {
            try {
                int[] srcColor = splitArgb(src);
                int[] dstColor = splitArgb(dst);
                int[] retColor = new int[4];
                String colorStr = "#";

                for(int i = 0; i < 4; ++i) {
                    // Linear step per channel in A, R, G, B order, truncated. Black to white at
                    // 0.5 gives 127 per colour channel, "#ff7f7f7f".
                    retColor[i] = (int)((float)srcColor[i] + (float)(dstColor[i] - srcColor[i]) * factor);
                    colorStr = colorStr + toHexByte(retColor[i]);
                }

                src = Color.parseColor(colorStr);
                return src;
            } catch (Exception e) {
                // If parsing fails, the source colour is returned.
                return src;
            }
        }
    }

    private static String componentsToHex(int[] components) {
        String colorStr = "";

        for(int i = 0; i < components.length; ++i) {
            colorStr = colorStr + toHexByte(components[i]);
        }

        return colorStr;
    }

    /**
     * Gives two lowercase hex digits for 0 to 255, so 5 becomes "05".
     */
    private static String toHexByte(int i) {
        String colorStr = i == 0?"00":Integer.toHexString(i);
        if(colorStr.length() == 1) {
            colorStr = '0' + colorStr;
        }

        return colorStr;
    }

    private static int[] splitRgb(int color) {
        int[] components = new int[3];
        // %08x writes the int as eight unsigned hex digits, so a negative colour still splits
        // cleanly. The first two digits (alpha) are skipped here.
        String colorStr = String.format("%08x", color);
        components[0] = Integer.parseInt(colorStr.substring(2, 4), 16);
        components[1] = Integer.parseInt(colorStr.substring(4, 6), 16);
        components[2] = Integer.parseInt(colorStr.substring(6, colorStr.length()), 16);

        return components;
    }

    private static int[] splitArgb(int color) {
        int[] components = new int[4];
        String colorStr = String.format("%08x", color);
        components[0] = Integer.parseInt(colorStr.substring(0, 2), 16);
        components[1] = Integer.parseInt(colorStr.substring(2, 4), 16);
        components[2] = Integer.parseInt(colorStr.substring(4, 6), 16);
        components[3] = Integer.parseInt(colorStr.substring(6, colorStr.length()), 16);

        return components;
    }
}
