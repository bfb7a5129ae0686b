package com.dalvavex.prefs;

/** The same as {@link PrefsStore}, under the name some callers use. */
public class PrefsProvider extends PrefsStore {
}
