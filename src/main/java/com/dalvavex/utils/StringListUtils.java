/*
 * Joins a list of strings into one separated string and splits such a string back into a list;
 * both return an empty result for null or empty input.
 */
package com.dalvavex.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class StringListUtils {

    public final static String SEPARATOR = ";";

    public static String join(final List<String> list, final String separator) {
        StringBuffer sb = new StringBuffer();
        if (list != null && !list.isEmpty()) {
            sb.append(list.get(0));
            for (int i = 1; i < list.size(); i++) {
                sb.append(separator);
                sb.append(list.get(i));
            }
        }
        return sb.toString();
    }

    public static List<String> split(final String src, final String separator) {
        List<String> list = new ArrayList<String>();
        String[] strings;
        if (!TextUtils.isEmpty(src)) {
            // String.split treats separator as a regular expression and drops trailing empty
            // parts: "a;;b;" gives [a, , b].
            strings = src.split(separator);
            for (String string : strings) {
                list.add(string);
            }
        }
        return list;
    }

}
