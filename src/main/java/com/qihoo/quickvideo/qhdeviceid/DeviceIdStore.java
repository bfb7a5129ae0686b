package com.qihoo.quickvideo.qhdeviceid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * ID Store
 */
public class DeviceIdStore {

    private List<IdSource> sources = new LinkedList<>();
    private String cachedId = null;

    synchronized void addSource(IdSource source) {
        sources.add(source);
    }

    void sortSources() {
        Collections.sort(sources, new Comparator<IdSource>() {

            @Override
            public int compare(IdSource lhs, IdSource rhs) {
                return comparePriority(lhs, rhs);
            }

            public int comparePriority(IdSource lhs, IdSource rhs) {
                return (rhs.priority - lhs.priority);
            }

        });
    }

    boolean needsRefresh(Context ctx, QHDevice.DataType type) {
        long now = System.currentTimeMillis();
        long lastTime = QHDevice.getPrefLong(ctx, "LastTime_" + type.name(), 0);
        long appId = 4 * 60 * 60 * 1000;//每4小时更新一次存贮id

        return (now - lastTime) >= appId;
    }

    synchronized String getId() {
        if (this.cachedId != null) {
            return this.cachedId;
        }
        for (IdSource source : sources) {
            try {
                String id = source.read();
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                this.cachedId = id;
                return cachedId;
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    synchronized Map<String, String> getIdsBySource() {
        Map<String, String> sourceData = new HashMap<>();

        for (IdSource source : sources) {
            try {
                String id = source.read();
                if (TextUtils.isEmpty(id)) {
                    sourceData.put(source.storageName, "");
                    continue;
                }
                sourceData.put(source.storageName, id);
            } catch (Exception ignored) {
            }
        }
        return sourceData;
    }

    synchronized void setId(String id) {
        if (id == null || id.length() == 0) {
            return;
        }

        this.cachedId = id;
        for (IdSource source : sources) {
            try {
                source.write(this.cachedId);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Abstract Class for persistence mechanism
     */
    abstract static class IdSource implements Comparable<Object> {
        public String storageName = null;
        /**
         * original data
         */
        String cachedValue = null;
        /*
         * higher comes first
         */
        int priority = 0;

        Context context;
        /**
         * whether an existing, different value is overwritten
         */
        boolean writeOnChange;

        private IdSource() {
        }

        /**
         * @return false if the value was not written
         */
        public abstract boolean write(String decodedValue);

        public abstract String read();

        @Override
        public int compareTo(Object another) {
            if (another instanceof IdSource) {
                int ao = ((IdSource) another).priority;
                return ao - this.priority; // high priority comes first
            }
            return 0;
        }
    }

    /**
     * storage implement by sharedpreferences
     */
    static class PrefsSource extends IdSource {

        private final int mode;
        private final String prefKey;

        PrefsSource(Context context, boolean writeOnChange, String fileName) {
            super();
            this.writeOnChange = writeOnChange;
            this.context = context;
            priority = 4;
            prefKey = fileName;
            storageName = "sharedpref";

            if (Build.VERSION.SDK_INT < 23) {
                mode = Context.MODE_WORLD_WRITEABLE;
            } else {
                mode = Context.MODE_PRIVATE;
            }
        }

        @Override
        public boolean write(String decodedValue) {
            read();
            if (!TextUtils.isEmpty(cachedValue)
                    && (!writeOnChange || cachedValue.equals(decodedValue))) {
                return false;
            }
            SharedPreferences.Editor editor = context
                    .getSharedPreferences("QH_DeviceSDK",
                            mode).edit();
            if (!editor.putString(prefKey, decodedValue).commit()) {
                return false;
            }
            return true;
        }

        @Override
        public String read() {
            SharedPreferences prefs = context.getSharedPreferences(
                    "QH_DeviceSDK", mode);
            return cachedValue = prefs.getString(prefKey, "");
        }

    }

    /**
     * storage implement by settings.system
     */
    static class SettingsSource extends IdSource {

        private final String settingKey;

        SettingsSource(Context context, boolean writeOnChange, String settingsKey) {
            super();
            this.writeOnChange = writeOnChange;
            this.context = context;
            priority = 3;
            this.settingKey = settingsKey;
            storageName = "setting";
        }

        @Override
        public boolean write(String decodedValue) {
            read();
            if (!TextUtils.isEmpty(cachedValue)
                    && (!writeOnChange || cachedValue.equals(decodedValue))) {
                return false;
            }
            return Settings.System.putString(context.getContentResolver(), settingKey,
                    decodedValue);
        }

        @Override
        public String read() {
            try {
                cachedValue = Settings.System.getString(
                        context.getContentResolver(), settingKey);
            } catch (Exception ignored) {
            }
            return cachedValue;
        }
    }

    /**
     * Sdcard file source,supply json type and normal text type file storage
     */
    static class SdcardSource extends IdSource {

        private final String filePath;
        private final String jsonKey;

        SdcardSource(boolean writeOnChange, String filePath, String jsonKey) {
            super();
            this.filePath = filePath;
            this.jsonKey = jsonKey;
            this.writeOnChange = writeOnChange;
            priority = 2;
            storageName = "sdcard";
        }

        @Override
        public boolean write(String decodedValue) {
            read();
            if (!TextUtils.isEmpty(cachedValue)
                    && (!writeOnChange || cachedValue.equals(decodedValue))) {
                return false;
            }

            try {
                if (TextUtils.isEmpty(jsonKey)) {
                    FileUtils.writeEncryptedFile(filePath, decodedValue);
                } else {
                    FileUtils.writeJsonValue(filePath, jsonKey, decodedValue);
                }
            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        public String read() {
            try {
                if (TextUtils.isEmpty(jsonKey)) {
                    cachedValue = FileUtils.readEncryptedFile(filePath);
                } else {
                    cachedValue = FileUtils.readJsonValue(filePath, jsonKey);
                }
            } catch (Exception e) {
                return "";
            }
            return cachedValue;
        }
    }

}
