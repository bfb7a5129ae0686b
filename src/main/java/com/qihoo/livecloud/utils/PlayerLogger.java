/*
 * Sends every player log message to two places: the Logger method of the matching severity, and
 * Logger.f for one log id created on first use, with numeric level 0 to 4 for v, d, i, w and e.
 */
package com.qihoo.livecloud.utils;

import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.Logger;

public class PlayerLogger {
	public static final String TAG = "LiveCloudPlayer";
	private static int sLogPlayerId = -1;

	/**
	 * A negative id means no logger exists yet; if createLogger itself returns a negative id, the
	 * next log call tries again.
	 */
	private static int logGetAndroidPlayerId() {
		if (sLogPlayerId < 0) {
			sLogPlayerId = LogEntry.createLogger("android_player");
		}
		return sLogPlayerId;
	}

	public static void v(String tag, String msg) {
		Logger.v(tag, msg);
		Logger.f(logGetAndroidPlayerId(), 0, tag, msg);
	}

	/**
	 * Format and arguments reach both sinks unformatted.
	 */
	public static void v(String tag, String format, Object... args) {
		Logger.v(tag, format, args);
		Logger.f(logGetAndroidPlayerId(), 0, tag, format, args);
	}

	public static void d(String tag, String msg) {
		Logger.d(tag, msg);
		Logger.f(logGetAndroidPlayerId(), 1, tag, msg);
	}

	public static void d(String tag, String format, Object... args) {
		Logger.d(tag, format, args);
		Logger.f(logGetAndroidPlayerId(), 1, tag, format, args);
	}

	public static void i(String tag, String msg) {
		Logger.i(tag, msg);
		Logger.f(logGetAndroidPlayerId(), 2, tag, msg);
	}

	public static void i(String tag, String format, Object... args) {
		Logger.i(tag, format, args);
		Logger.f(logGetAndroidPlayerId(), 2, tag, format, args);
	}

	public static void w(String tag, String msg) {
		Logger.w(tag, msg);
		Logger.f(logGetAndroidPlayerId(), 3, tag, msg);
	}

	public static void w(String tag, String format, Object... args) {
		Logger.w(tag, format, args);
		Logger.f(logGetAndroidPlayerId(), 3, tag, format, args);
	}

	public static void e(String tag, String msg) {
		Logger.e(tag, msg);
		Logger.f(logGetAndroidPlayerId(), 4, tag, msg);
	}

	public static void e(String tag, String format, Object... args) {
		Logger.e(tag, format, args);
		Logger.f(logGetAndroidPlayerId(), 4, tag, format, args);
	}
}
