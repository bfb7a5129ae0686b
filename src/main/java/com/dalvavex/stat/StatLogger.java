package com.dalvavex.stat;

/** The same as {@link com.dalvavex.log.StatLogger}, under the name some callers use. */
public class StatLogger extends com.dalvavex.log.StatLogger {
}
