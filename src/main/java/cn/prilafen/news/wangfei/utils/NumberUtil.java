package cn.prilafen.news.wangfei.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Input checks (mobile number, e-mail, codes) and time stamp formatting.
 */
public class NumberUtil {

    /** A mainland mobile number: 11 digits starting with 1 and 3-9. */
    public static boolean checkCellPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static boolean checkEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** Only digits and letters, at least one. */
    public static boolean checkNumANDletters(String str) {
        return str != null && str.matches("[0-9A-Za-z]+");
    }

    /** A time stamp in seconds, formatted with the pattern. */
    public static String TimeStamp2Date(String timestamp, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(timestamp) * 1000));
    }
}
