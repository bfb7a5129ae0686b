/*
 * Turns timestamps, durations, byte sizes and large counts into short display strings that use
 * Chinese unit words. The SimpleDateFormat instances are shared static state and are not
 * thread-safe, so the methods that use them directly are synchronized on the class. Size
 * formatting comes in two shapes. The fixed-threshold methods show bytes up to 1024, whole KB up
 * to 10240, then M, switching to G above 900 M. splitSizeWithStyle instead steps up a unit
 * whenever the value exceeds 900 and returns the number and the unit separately. Number formatting
 * uses the default locale, so the decimal separator can vary.
 */
package com.dalvavex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.Formatter;
import android.util.Pair;

import java.text.SimpleDateFormat;

/**
 * 数字格式化工具类
 */
public class NumberFormatUtils {
    /**
     * WAN_FORMAT uses %d and fits formatCount's whole-number quotient; the %s patterns take an
     * already formatted decimal string.
     */
    public class CountFormats {
        public static final String YI_FORMAT = "%1$s亿";
        public static final String WAN_FORMAT = "%1$d万";
        public static final String WAN_DECIMAL_FORMAT = "%1$s万";
    }

    private static final String ONE_DECIMAL = "%.1f";
    private static final String TWO_DECIMAL = "%.2f";
    private static final String NO_DECIMAL = "%.0f";

    /**
     * These are shared and mutable; they are read only inside the synchronized methods.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat dateShortFormat = new SimpleDateFormat("MM-dd HH:mm");
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

    /**
     * 显示具体时间
     */
    public static synchronized String formatTimestamp(long timeStamp) {
        // Only the year strings are compared: a post from this year shows as "03-05 14:20", an
        // older one also gets "yyyy-".
        long now = System.currentTimeMillis();
        String yearOfPost = yearFormat.format(timeStamp);
        String yearOfNow = yearFormat.format(now);
        boolean isYearTheSame = yearOfPost.equals(yearOfNow);
        String formattedDateString;
        if (isYearTheSame) {
            formattedDateString = dateShortFormat.format(timeStamp);
        } else {
            formattedDateString = dateTimeFormat.format(timeStamp);
        }
        return formattedDateString;
    }

    public static String formatTime(long timeStamp) {
        return formatTimestamp(timeStamp);
    }

    public static String format(long count, String wanFormat, String yiFormat) {
        return formatCount(count, wanFormat, yiFormat);
    }

    /**
     * Buckets use elapsed milliseconds, not calendar days. A delta of 150000 ms gives "2分钟前"; 30
     * hours gives "昨天" plus HH:mm; anything up to 72 hours gives "前天". Future timestamps have a
     * negative delta and land in "刚刚".
     */
    public static synchronized String formatRelativeTime(long timeStamp) {
        long now = System.currentTimeMillis();
        long delta = now - timeStamp;
        long minute = 60 * 1000;
        long hour = 3600 * 1000;
        long oneDay = hour * 24;
        long oneDayBefore = oneDay * 2;
        long twoDayBefore = oneDay * 3;
        String dateString;
        if (delta <= minute) {
            dateString = "刚刚";
        } else if (delta <= hour) {
            dateString = (delta / minute) + "分钟前";
        } else if (delta <= oneDay) {
            dateString = (delta / hour) + "小时前";
        } else if (delta <= oneDayBefore) {
            dateString = "昨天" + timeFormat.format(timeStamp);
        } else if (delta <= twoDayBefore) {
            dateString = "前天" + timeFormat.format(timeStamp);
        } else {
            String yearOfPost = yearFormat.format(timeStamp);
            String yearOfNow = yearFormat.format(now);
            boolean isYearTheSame = yearOfPost.equals(yearOfNow);
            if (isYearTheSame) {
                dateString = dateShortFormat.format(timeStamp);
            } else {
                dateString = dateTimeFormat.format(timeStamp);
            }
        }
        return dateString;
    }

    /**
     * Keeps only ASCII digits, so "1,234条" becomes "1234"; a string with no digits returns "0",
     * and null throws NullPointerException.
     */
    public static String extractDigits(String statusCount) {
        StringBuilder statusBuilder = new StringBuilder();
        int length = statusCount.length();
        for (int i = 0; i < length; i++) {
            char statusChar = statusCount.charAt(i);
            if (statusChar >= '0' && statusChar <= '9') {
                statusBuilder.append(statusChar);
            }
        }
        return statusBuilder.length() > 0 ? statusBuilder.toString() : "0";
    }

    /**
     * 流量格式化为 以B,KB,M,G 包含两位小数
     */
    @SuppressLint("DefaultLocale")
    public static String formatSizeTwoDecimals(long bytes) {
        // Whole KB are truncated, so 5000 bytes gives "4KB". Above 10240 bytes the value is in
        // megabytes: 20000 bytes gives "0.02M". 1 GiB gives 1024 M, which is above 900, so it
        // becomes "1.00G".
        if (bytes <= 1024) {
            return bytes + "B";
        }

        if (bytes <= 10240) {
            return bytes / 1024 + "KB";
        }

        float shortSize = bytes * 1.F / (1024 * 1024);
        boolean isG = shortSize > 1024 - 124;
        String unit;
        if (isG) {
            shortSize /= 1024;
            unit = "G";
        } else {
            unit = "M";
        }

        String format;
        if (shortSize < 1) {
            format = String.format(TWO_DECIMAL, shortSize);
        } else if (shortSize < 10) {
            format = String.format(TWO_DECIMAL, shortSize);
        } else if (shortSize < 100) {
            format = String.format(TWO_DECIMAL, shortSize);
        } else {
            format = String.format(TWO_DECIMAL, shortSize);
        }

        return format + unit;
    }

    /**
     * 流量格式化为 以M,G 包含1位小数
     *
     * @return:320.5M ,1.9G
     */
    public static String formatSizeOneDecimal(long bytes) {
        // Same thresholds with one decimal: 20000 bytes gives "0.0M", and 1 GiB gives "1.0G".
        if (bytes <= 1024) {
            return bytes + "B";
        }

        if (bytes <= 10240) {
            return bytes / 1024 + "KB";
        }

        float shortSize = bytes * 1.F / (1024 * 1024);
        boolean isG = shortSize > 1024 - 124;
        String unit;
        if (isG) {
            shortSize /= 1024;
            unit = "G";
        } else {
            unit = "M";
        }

        String format;
        if (shortSize < 1) {
            format = String.format(ONE_DECIMAL, shortSize);
        } else if (shortSize < 10) {
            format = String.format(ONE_DECIMAL, shortSize);
        } else if (shortSize < 100) {
            format = String.format(ONE_DECIMAL, shortSize);
        } else {
            format = String.format(ONE_DECIMAL, shortSize);
        }

        return format + unit;
    }

    /**
     * Fewer decimals as the value grows: 5.5 gives "5.50M", 55.5 gives "55.5M", 555.5 gives
     * "556M".
     */
    public static String formatSizeAdaptive(long bytes) {
        if (bytes <= 1024) {
            return bytes + "B";
        }

        if (bytes <= 10240) {
            return bytes / 1024 + "KB";
        }

        // bytes > 10KB
        float shortSize = bytes * 1.F / (1024 * 1024);
        boolean isG = shortSize > 1024 - 124;
        String unit;
        if (isG) {
            shortSize /= 1024;
            unit = "G";
        } else {
            unit = "M";
        }

        String format;
        if (shortSize < 1) {
            format = String.format(TWO_DECIMAL, shortSize);
        } else if (shortSize < 10) {
            format = String.format(TWO_DECIMAL, shortSize);
        } else if (shortSize < 100) {
            format = String.format(ONE_DECIMAL, shortSize);
        } else {
            format = String.format(NO_DECIMAL, shortSize);
        }

        return format + unit;
    }

    /**
     * Input is in seconds: 3725 gives h=1, m=2, s=5, so "01:02:05"; 125 gives "02:05", with no
     * hour field.
     */
    public static String formatDuration(int duration) {
        int s = duration % 60;
        int m = (duration / 60) % 60;
        int h = duration / 3600;

        String timeStr;
        if (h > 0) {
            timeStr = String.format("%02d:%02d:%02d", h, m, s);
        } else {
            timeStr = String.format("%02d:%02d", m, s);
        }
        return timeStr;
    }

    /**
     * Exactly 86400 is not above a day, so it prints "24小时0分0秒"; 3725 gives "1小时2分5秒".
     */
    public static String formatSeconds(int duration) {
        String timeStr;
        if (duration > 24 * 3600) {
            timeStr = "超过一天";
        } else if (duration < 60) {
            timeStr = duration + "秒";
        } else if (duration < 3600) {
            int min = duration / 60;
            int sec = duration % 60;
            timeStr = min + "分" + sec + "秒";
        } else {
            int hour = duration / 3600;
            int min = (duration % 3600) / 60;
            int sec = duration % 3600 % 60;
            timeStr = hour + "小时" + min + "分" + sec + "秒";
        }
        return timeStr;
    }

    /**
     * 15999 gives 15999/10000 = 1, passed to wanFormat (for example "1万"). From 100000000 up, the
     * value in units of 1e8 is formatted to two decimals as a float before yiFormat. Negative
     * counts fall into the first branch.
     */
    public static String formatCount(long count, String wanFormat, String yiFormat) {
        String formattedCount;
        if (count < 10000) {
            formattedCount = String.valueOf(count);
        } else if (count >= 10000 && count < 100000000) {
            formattedCount = String.format(wanFormat, count / 10000);
        } else {
            String countStr = String.format(TWO_DECIMAL, count * 1.f / 100000000);
            formattedCount = String.format(yiFormat, countStr);
        }
        return formattedCount;
    }

    /**
     * 15999 gives 1.5999, which becomes "1.6" and then, with WAN_DECIMAL_FORMAT, "1.6万". The float
     * division limits precision for very large counts.
     */
    public static String formatCountOneDecimal(long count, String wanDecimalFormat, String yiDecimalFormat) {
        String formattedCount;
        if (count < 10000) {
            formattedCount = String.valueOf(count);
        } else if (count >= 10000 && count < 100000000) {
            String countStr = String.format(ONE_DECIMAL, count * 1.f / 10000);
            formattedCount = String.format(wanDecimalFormat, countStr);
        } else {
            String countStr = String.format(TWO_DECIMAL, count * 1.f / 100000000);
            formattedCount = String.format(yiDecimalFormat, countStr);
        }
        return formattedCount;
    }

    /**
     * 格式化文件，文件大小字母使用缩写
     *
     */
    public static String formatSize(Context context, long bytes) {
        return formatSizeWithUnit(context, bytes, false);
    }

    /**
     * Joins the number and the unit with no space between them.
     */
    public static String formatSizeWithUnit(Context context, long bytes, boolean unitUseSimpleStyle) {
        Pair<String, String> sizeWithUnit = splitSizeWithStyle(bytes, unitUseSimpleStyle);
        return sizeWithUnit.first + sizeWithUnit.second;
    }

    public static Pair<String, String> splitSize(long bytes) {
        return splitSizeWithStyle(bytes, false);
    }

    /**
     * A unit step happens at anything above 900, not at 1024. For example, 1000000 bytes is 976.56
     * KB, which is above 900, so it becomes 0.95 and gives ("0.95", "MB"), or "M" in simple style.
     * Values below 1 always get two decimals. Simple style uses one decimal below 100 and none
     * from 100 up; the full style uses two.
     */
    public static Pair<String, String> splitSizeWithStyle(long bytes, boolean unitUseSimpleStyle) {
        float finalSize = bytes;

        // 值转换
        String units = "B";
        if (finalSize > 900) {
            units = unitUseSimpleStyle ? "K" : "KB";
            finalSize = finalSize / 1024;
        }

        if (finalSize > 900) {
            units = unitUseSimpleStyle ? "M" : "MB";
            finalSize = finalSize / 1024;
        }
        if (finalSize > 900) {
            units = unitUseSimpleStyle ? "G" : "GB";
            finalSize = finalSize / 1024;
        }
        if (finalSize > 900) {
            units = unitUseSimpleStyle ? "T" : "TB";
            finalSize = finalSize / 1024;
        }
        if (finalSize > 900) {
            units = unitUseSimpleStyle ? "P" : "PB";
            finalSize = finalSize / 1024;
        }

        // 保留位数
        String resultSize;
        if (finalSize < 1) {
            resultSize = String.format(TWO_DECIMAL, finalSize);
        } else if (finalSize < 100) {
            resultSize = String.format(unitUseSimpleStyle ? ONE_DECIMAL : TWO_DECIMAL, finalSize);
        } else {
            resultSize = String.format(unitUseSimpleStyle ? NO_DECIMAL : TWO_DECIMAL, finalSize);
        }
        return new Pair<String, String>(resultSize, units);
    }

    /**
     * 对 {@link android.text.format.Formatter#formatFileSize(Context, long)} 的结果去掉字母 B
     */
    public static String formatSizeWithoutB(Context context, long bytes) {
        // Formatter gives localized text, for example "1.5 MB". replaceAll removes every "B"
        // character, leaving "1.5 M".
        String formatStringWithB = Formatter.formatFileSize(context, bytes);
        String formatString = formatStringWithB.replaceAll("B", "");
        return formatString;
    }
}
