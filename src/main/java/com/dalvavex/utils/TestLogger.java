/*
 * Logging entry points whose bodies are empty, so calls to them produce no output and record
 * nothing in the startTimes map.
 */
package com.dalvavex.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于记录测试时间使用
 *
 */
public class TestLogger {
	private final static String TAG = "TestUtil";

	private final static boolean DEBUG = false;
	private static final Map<String, Long> startTimes = new ConcurrentHashMap<String, Long>();

	public static void logMessage(String eventKey, String... messages) {
	}
	
	public static void logTime(long time) {
	}
	

	public static void logEvent(String eventKey, String... messages) {
	}
}
