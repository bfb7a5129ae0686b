/*
 * Wraps SharedPreferences with typed put, get, remove, clear and contains helpers that choose the
 * storage call from the runtime type of the value or default. Overloads without a file name use
 * the "share_data" file, and those ending in Default also take their Context from
 * AppContextHolder; every lookup goes through PrefsStore.getSharedPreferences in MODE_PRIVATE.
 * Writes are committed with apply through applyEditor, so they reach memory at once and disk in
 * the background with no success result.
 */
package com.dalvavex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import com.dalvavex.prefs.PrefsStore;

import java.util.Map;
import java.util.Set;

public class SharedPrefsUtils {
	/**
	 * File used by every overload that takes no file name, including the Default variants.
	 */
	private final static String DEFAULT_PREFS_NAME = "share_data";
	@SuppressWarnings("unused")
	private final static String TAG = "SPUtils";
	
	public static void applyEditor(Editor defaultEditor) {
	    // apply updates the in-memory map immediately and writes to disk asynchronously without
	    // reporting failure.
	    defaultEditor.apply();
    }

	public static void putDefault(String key, Object data) {
		put(AppContextHolder.getContext(), key, data);
	}
	
	public static void put(Context context, String key, Object data) {
		putInFile(DEFAULT_PREFS_NAME, context, key, data);
	}
	
	public static void putInFile(String fileName, Context context, String key, Object data) {
		Editor editor = PrefsStore.getSharedPreferences(context, fileName, 
				Context.MODE_PRIVATE).edit();
		// Dispatch follows the boxed runtime type; a Double, Short or any other unlisted non-null
		// type matches no branch, nothing is written, and the empty edit is still applied.
		if (data instanceof String) {
			editor.putString(key, (String) data);
		} else if (data instanceof Integer) {
			editor.putInt(key, (Integer) data);
		} else if (data instanceof Boolean) {
			editor.putBoolean(key, (Boolean) data);
		} else if (data instanceof Float) {
			editor.putFloat(key, (Float) data);
		} else if (data instanceof Long) {
			editor.putLong(key, (Long) data);
		} else if (data instanceof Set<?>) {
			// Below Honeycomb (API 11), where putStringSet does not exist, a Set value is not
			// stored.
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				editor.putStringSet(key, (Set<String>) data);
			}
		} else if (data == null) {
			editor.remove(key);
		}
		applyEditor(editor);
	}

	public static Object getDefault(String key, Object defValue) {
		return get(AppContextHolder.getContext(), key, defValue);
	}
	
	public static Object get(Context context, String key, Object defValue) {
		return getFromFile(DEFAULT_PREFS_NAME, context, key, defValue);
	}
	
	public static Object getFromFile(String fileName, Context context, String key, Object defValue) {
		SharedPreferences sharedPreferences = PrefsStore.getSharedPreferences(
				context, fileName, Context.MODE_PRIVATE);
		
		// The default's type picks the getter, so it must match the stored type: reading a key
		// stored as int with a String default makes SharedPreferences throw ClassCastException. A
		// null default reads the key as a String, and any other default type returns null without
		// reading.
		if (defValue instanceof String) {
			return sharedPreferences.getString(key, (String) defValue);
		} else if (defValue instanceof Integer) {
			return sharedPreferences.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Boolean) {
			return sharedPreferences.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Float) {
			return sharedPreferences.getFloat(key, (Float) defValue);
		} else if (defValue instanceof Long) {
			return sharedPreferences.getLong(key, (Long) defValue);
		} else if (defValue == null) {
			return sharedPreferences.getString(key, null);
		}
		return null;
	}

	public static String getString(String fileName, Context context, String key, String defValue){
		return (String) getFromFile(fileName, context, key, (Object) defValue);
	}
	
	public static void putString(String fileName, Context context, String key, String value){
		putInFile(fileName, context, key, (Object) value);
	}

	public static int getInt(String fileName, Context context, String key, int defValue){
		// An int default boxes to Integer, so getFromFile takes the getInt branch and the cast
		// holds.
		return (Integer) getFromFile(fileName, context, key, (Object) defValue);
	}
	
	public static void putInt(String fileName, Context context, String key, int value){
		putInFile(fileName, context, key, (Object) value);
	}
	
	public static int getInt(Context context, String key, int defValue){
		return getInt(DEFAULT_PREFS_NAME, context, key, defValue);
	}
	
	public static void putInt(Context context, String key, int value){
		putInt(DEFAULT_PREFS_NAME, context, key, value);
	}

	public static long getLong(String fileName, Context context, String key,
                               long defValue) {
		Object data = getFromFile(fileName, context, key, (Object) defValue);
		// Returns 0, not defValue, whenever the result is not a Long.
		if(data != null && data instanceof Long){
			return (Long) data;
		}else{
			return 0;
		}
	}
	
	public static void putLong(String fileName, Context context, String key, long value){
		putInFile(fileName, context, key, (Object) value);
	}
	
	public static void removeDefault(String key) {
		remove(AppContextHolder.getContext(), key);
	}
	
	public static void remove(Context context, String key) {
		removeFromFile(DEFAULT_PREFS_NAME, context, key);
	}
	
	public static void removeFromFile(String fileName, Context context, String key) {
		Editor editor = PrefsStore.getSharedPreferences(context, fileName, 
				Context.MODE_PRIVATE).edit();
		// Removes one key from the named file; removeKeyFromFile does the same but returns true
		// regardless of outcome.
		editor.remove(key);
		applyEditor(editor);
	}

	public static void clear(Context context) {
		Editor editor = PrefsStore.getSharedPreferences(
				context, DEFAULT_PREFS_NAME, Context.MODE_PRIVATE).edit();
		// Empties only the default file; clearFile empties a named one.
		editor.clear();
		applyEditor(editor);
	}
	
	public static void clearFile(Context context, String fileName) {
		Editor editor = PrefsStore.getSharedPreferences(
				context, fileName, Context.MODE_PRIVATE).edit();
		editor.clear();
		applyEditor(editor);
	}

	public static boolean containsDefaultKey(String key) {
		return containsKey(AppContextHolder.getContext(), key);
	}
	
	public static boolean containsKey(Context context, String key) {
	    return PrefsStore.getSharedPreferences(
	            context, DEFAULT_PREFS_NAME, Context.MODE_PRIVATE).contains(key);
    }
	
	public static boolean containsKeyInFile(Context context, String fileName, String key) {
	    return PrefsStore.getSharedPreferences(
	            context, fileName, Context.MODE_PRIVATE).contains(key);
    }


	public static Map<String, ?> getAll2(Context context) {
		return getAllFromFile(context, SharedPrefsUtils.DEFAULT_PREFS_NAME);
	}

	public static Map<String, ?> getAllFromFile(Context context, String sharedFileName) {
		// Returns whatever SharedPreferences.getAll yields for the named file, with values of
		// mixed types.
		return PrefsStore.getSharedPreferences(context, sharedFileName, Context.MODE_PRIVATE).getAll();
	}

	public static boolean removeKeyFromFile(Context context, String sharedFileName, String key) {
		SharedPreferences sp = PrefsStore.getSharedPreferences(context, sharedFileName, Context.MODE_PRIVATE);
		sp.edit().remove(key).apply();
		return true;
	}

	public static SharedPreferences.Editor getEditor(String sharedFileName, Context context) {
		SharedPreferences sp = PrefsStore.getSharedPreferences(context, sharedFileName, Context.MODE_PRIVATE);
		// The editor is not committed here; changes take effect only once the caller applies or
		// commits it, for example through applyEditor.
		return sp.edit();
	}
}
