package com.dalvavex.utils;

/** The same log as {@link Logger2}, under the name some callers use. */
public class Logger extends Logger2 {
}
