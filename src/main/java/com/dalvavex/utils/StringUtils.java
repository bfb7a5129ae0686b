/*
 * Static string helpers for MIME-type normalising, URL-encoding and validity checks, whitespace
 * stripping, number parsing and extraction, stream reading, escaped splitting, case-insensitive
 * affix tests, character trimming, CJK detection and byte ellipsizing. The methods share no state;
 * trimChars composes trimLeadingChars and trimTrailingChars, and isValidUrl relies on containsCjk,
 * which tests each char with isCjkChar. Several helpers report misuse through Logger2 rather than
 * throwing.
 */
package com.dalvavex.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.Character.UnicodeBlock;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StringUtils {

    /**
     * Strips out the charset and other crud from a MIME type. This is a good
     * first step for canonicalizing a MIME type.
     * 
     * @param mimeType MIME type string from an external source.
     * @return A lowercase, trimmed, MIME type with charset and other optional
     *         parameters stripped out.
     */
    public static String stripCharset(String mimeType) {
        try {
            // Lowercasing with Locale.ENGLISH avoids locale-specific case rules; " Text/HTML;
            // charset=UTF-8" becomes "text/html". A null mimeType throws NullPointerException
            // here, which the catch turns into null.
            mimeType = mimeType.trim().toLowerCase(Locale.ENGLISH);
            final int semicolonIndex = mimeType.indexOf(';');
            if (semicolonIndex != -1) {
                mimeType = mimeType.substring(0, semicolonIndex);
            }
            return mimeType;
        } catch (NullPointerException e) {
        }
        return null;
    }

    /**
     * 判断字符串是否进行过编码
     * 
     * @param url 待检测的字符串
     * @return 是否需要编码
     */
    public static boolean isUrlEncoded(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            String decodUrl = URLDecoder.decode(url, "UTF-8");
            // A string counts as encoded when decoding changes it: "a%20b" decodes to "a b" and
            // gives true, and "a+b" also gives true because URLDecoder turns + into a space. A
            // malformed escape such as "%zz" throws IllegalArgumentException and gives false.
            return !decodUrl.equals(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isNullOrEmpty(String str) {
        if (str == null) {
            return true;
        }
        return str.length() == 0 ? true : false;
    }

    /**
     * 去除字符串中的空格、回车、换行符、制表符
     * 
     * @param str 需要做处理的字符串
     */
    public static String removeWhitespace(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // replaceAll takes regexes, but "\b" here is resolved by the Java literal to the backspace
        // character, which then matches itself rather than a word boundary.
        str = str.replaceAll("\r", "");
        str = str.replaceAll("\t", "");
        str = str.replaceAll("\b", "");
        str = str.replaceAll("\n", "");
        str = str.replaceAll(" ", "");
        return str;
    }

    /**
     * 将字符串转为int，返回默认值
     * @param val
     * @param defaultVal
     * @return
     */
    public static int parseIntOrDefault(String val, int defaultVal) {
        int retVal = defaultVal;
        try {
            // Integer.parseInt throws NumberFormatException for null as well as bad text, so both
            // return defaultVal; "12" gives 12, "1.5" gives defaultVal.
            retVal = Integer.parseInt(val);
        } catch (NumberFormatException e) {
            // do nothing
        }
        return retVal;
    }

    /**
     * 获取输入流的所有值
     * @param input
     * @return
     * @throws Exception
     */
    public static byte[] readAllBytes(InputStream input) throws Exception {
        Logger2.assertTrue(input != null);
        if (input == null) {
            return null;
        }

        byte[] byteData;
        // The stream is read in 1 KB chunks until read returns -1, so the whole content is held in
        // memory.
        byte[] data = new byte[1024];
        byte[] endData = null;

        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            int count = -1;
            while ((count = input.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, count);
            }

            byteArrayOutputStream.close();
            input.close();

            byteData = byteArrayOutputStream.toByteArray();
            endData = byteData;
        } catch (OutOfMemoryError oom) {
            System.gc();
            oom.printStackTrace();
        } finally {
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.close();
            }
            input.close();

        }
        return endData;
    }

    /**
	 * 以特定字符作为分隔符分割字符串,并且用%进行转码
	 * 
	 * @param str
	 *            原始字符串
	 * @param seperator
	 *            分隔符
	 * @return 分割并转码后的字符串数组
	 */
	public static String[] splitEscaped(String str, char seperator) {
		// An empty string gives an empty array and a null one throws NullPointerException; the
		// separator appended next makes the loop flush the last element.
		if (str.length() == 0)
			return new String[0];
		// 在最后面多补一个分隔符
		str += seperator;
		// 利用ArrayList存储分割后的字符串数组
		List<String> resultList = new ArrayList<String>();
		StringBuilder element = new StringBuilder();
		for (int i = 0; i < str.length(); i ++){
			// A backslash copies the following char literally, even a separator, but only when at
			// least two chars follow it, so a trailing backslash in the original input stays as an
			// ordinary char. Trace with ',': "a\,b,c" becomes "a\,b,c,", giving "a,b" then "c".
			if (str.charAt(i) =='\\' && i + 2 < str.length()) {
				i ++; 
				element.append(str.charAt(i));
				continue;
			}
			if (str.charAt(i) == seperator) {
				// 进行中间字符串的转码,每次遇到分隔符的时候对之前拼装的字符串进行转码操作
				resultList.add(Uri.decode(element.toString()));
				
				element.delete(0, element.length());
				continue;
			}
			element.append(str.charAt(i));
		}
		String[] retVal = new String[resultList.size()];
		return resultList.toArray(retVal);
	}
	
	public static String normalizeUtf8(String str) {
	    if (str == null){
	        return null;
	    }

	    byte[] strBytes = null;
	    try {
            // Encoding then decoding as UTF-8 turns unpaired surrogate chars into '?' while other
            // text comes back unchanged.
            strBytes = str.getBytes("UTF-8");
            return new String(strBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
	}

	/**
     * 判断一个字符串是否是以另外一个字符串开始, 不区分大小写
     * @param srcString 原字符串
     * @param subString 子字符串
     */
	public static boolean startsWithIgnoreCase(String srcString, String subString) {
        if (TextUtils.isEmpty(srcString) || TextUtils.isEmpty(subString)) {
            return false;
        }
        // Both sides are lowercased with the default locale before comparing.
        return srcString.toLowerCase().startsWith(subString.toLowerCase());
    }

	/**
	 * 去除字符串两侧包含给定字符的部分
	 * 
	 * @param source
	 * @param charsToTrim
	 * @return
	 */
	public static String trimChars(String source, String charsToTrim) {
		// Leading chars go first, then trailing ones: trimChars("--a-b--", "-") gives "a-b",
		// keeping inner matches.
		return trimTrailingChars(trimLeadingChars(source, charsToTrim), charsToTrim);
	}

	/**
	 * 去除字符串左侧包含给定字符的部分
	 * 
	 * @param source
	 * @param charsToTrim
	 * @return
	 */
	public static String trimLeadingChars(String source, String charsToTrim) {
		if (TextUtils.isEmpty(source) || TextUtils.isEmpty(charsToTrim)) {
			Logger2.assertTrue(false);
			return source;
		}

		int p = 0;
		for (p = 0; p < source.length(); p ++) {
			char ch = source.charAt(p);
			// p stops at the first char not in the set: "xxab" with "x" stops at 2 and returns
			// "ab".
			if (charsToTrim.indexOf(ch) == -1) {
				break;
			}
		}
		// When every char is in the set the loop ends at source.length() and the result is "".
		if (p == source.length()) {
			// 全部字符都是待去除的字符
			return "";
		}

		String ret = source.substring(p, source.length());
		return ret;
	}

	/**
	 * 去除字符串右侧包含给定字符的部分
	 * 
	 * @param source
	 * @param charsToTrim
	 * @return
	 */
	public static String trimTrailingChars(String source, String charsToTrim) {
		if (TextUtils.isEmpty(source) || TextUtils.isEmpty(charsToTrim)) {
			Logger2.assertTrue(false);
			return source;
		}

		int p = 0;
		// Scans from the end: "abyy" with "y" stops at 1 and returns substring(0, 2), "ab"; an
		// all-matching string ends at -1 and gives "".
		for (p = source.length() - 1; p >= 0; p --) {
			char ch = source.charAt(p);
			if (charsToTrim.indexOf(ch) == -1) {
				break;
			}
		}
		if (p < 0) {
			return "";
		}

		String ret = source.substring(0, p + 1);
		return ret;
	}

	/**
     * 判断一个字符串是否是以另外一个字符串结束, 不区分大小写
     * @param srcString 原字符串
     * @param subString 子字符串
     */
	public static boolean endsWithIgnoreCase(String srcString, String subString) {
        if (TextUtils.isEmpty(srcString) || TextUtils.isEmpty(subString)) {
            return false;
        }
        return srcString.toLowerCase().endsWith(subString.toLowerCase());
    }

	/**
	 * 判断一个字符是否属于中日韩字符范围
	 * @param c
	 * @return
	 */
	public static final boolean isCjkChar(char c) {
		UnicodeBlock ub = UnicodeBlock.of(c);
		// Besides ideographs, general punctuation, CJK symbols and halfwidth or fullwidth forms
		// also count, so an em dash or curly quote returns true while kana and Hangul blocks, not
		// listed, return false.
		if ((ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
				ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
				ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
				ub == UnicodeBlock.GENERAL_PUNCTUATION ||
				ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
				ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS ) ) {
			return true;
		}
		return false;
	}

	/**
	 * 判断一个字符串是否包含中日韩字符
	 * @param s
	 * @return
	 */
	public static final boolean containsCjk(String s) {
		if (!TextUtils.isEmpty(s)) {
			char[] ca = s.toCharArray();
			for (int i = 0; i < ca.length; i ++) {
				if (isCjkChar(ca[i])) {
					return true;
				}
			}
		}
		return false;
	}

	/**
     * 判断url是否可用
     * 
     * @param url
     * @return
     */
    public static boolean isValidUrl(String url) {
        // A URL is valid when it is non-empty, has no space and no char from isCjkChar's blocks;
        // otherwise it throws Error when Logger2.isDebug() is true and returns false when not.
        if (!TextUtils.isEmpty(url) && url.indexOf(" ") == -1 && !containsCjk(url)) {
            return true;
        }

        if (Logger2.isDebug()) {
            String msg = "UrlParamCheckInterceptor.jva url not valid " + url;
            throw new Error(msg);
        }

        return false;
    }

    /**
     * 提取包含数字的字符串中的数字部分
     * 如：a123.
     * @param local
     * @return
     */
    public static String extractNumericPart(String local) {
        String localRet = null;
        try {
            if (TextUtils.isEmpty(local)) {
                return localRet;
            }

            // ASCII letters go first, then whitespace, then one leading and one trailing dot:
            // "a123." becomes "123." and then "123". Input made only of letters leaves "", so
            // charAt(0) throws and the catch returns null.
            local = local.replaceAll("[a-zA-Z]", "");
            local = local.replaceAll("\\s*", "");

            if (local.charAt(0) == '.') {
                local = local.substring(1);
            }

            if (local.charAt(local.length() - 1) == '.') {
                local = local.substring(0, local.length() - 1);
            }

            localRet = local;
        } catch (Exception e) {
            localRet = null;
        }
        return localRet;
    }

    /**
     * 将内容转换成字符串，比如说分隔成xxxx..yyyy
     * @param bytes
     * @param maxLength
     * @param ellipsis
     * @return
     */
    public static String ellipsize(byte[] bytes, int maxLength, String ellipsis) {
        // Keeps maxLength/2 bytes from each end around the ellipsis: 10 bytes with maxLength 4
        // gives bytes 0-1, the ellipsis, then bytes 8-9. With maxLength 1 half is 0, so the result
        // is "". Bytes are decoded with the platform charset, so a multibyte char cut at the edge
        // may decode as replacement chars.
        int ellipsisLength = maxLength / 2 ;
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            if (bytes.length > maxLength && maxLength > 0 && maxLength < bytes.length) {
                sb.append(new String(bytes, 0, ellipsisLength));
                if (ellipsisLength > 0 && bytes.length > maxLength) {
                    sb.append(ellipsis);
                }
                sb.append(new String(bytes, (bytes.length - ellipsisLength), ellipsisLength));
            } else {
                sb.append(new String(bytes, 0, bytes.length));
            }
        }
        return sb.toString();
    }
    
    /**
     * null 传成 “”
     * @param str
     * @return
     */
    public static String nullToEmpty(String str) {
        if (null == str) {
            return "";
        } else {
            return str;
        }
    }
}
