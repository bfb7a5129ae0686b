package com.qihoo.quickvideo.qhdeviceid;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

class FileUtils {
    private static String cacheDir = null;

    static String getCacheDir() {
        if (cacheDir == null) {
            String expath = Environment.getExternalStorageDirectory().getAbsolutePath();
            cacheDir = (expath + "/360/").replace("//", "/");
        }

        File f = new File(cacheDir);
        if (!f.exists()) {
            f.mkdirs();
        }

        return cacheDir;
    }

    static String readEncryptedFile(String filePath) {
        String dir = getCacheDir();
        if (TextUtils.isEmpty(dir)) {
            return "";
        }

        File file = new File(dir, filePath);
        if (!file.exists()) {
            return "";
        }

        if (file.length() > 1024 * 100) {
            Log.w("FileUtils", "超出大小限制:" + (1024 * 100));
            file.delete();
            return "";
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileInputStream fis = null;
        int len = 0;
        try {
            fis = new FileInputStream(file);
            byte[] buf = new byte[1024];
            while ((len = fis.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return AesUtil.decrypt("360datacentersdk", out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            closeQuietly(fis);
            closeQuietly(out);
        }

        return "";
    }

    static boolean writeEncryptedFile(String filePath, String content) {
        String dir = getCacheDir();

        if (TextUtils.isEmpty(dir)) {
            return false;
        }

        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(dir, filePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (null == content) {
            content = "";
        }
        FileOutputStream fos = null;
        try {
            byte[] bytes = AesUtil.encrypt("360datacentersdk", content);
            fos = new FileOutputStream(file, false);
            fos.write(bytes);
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
        }

        return false;
    }

    static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {

        }
    }

    static String readJsonValue(String filePath, String key) {
        try {
            String content = FileUtils.readEncryptedFile(filePath);
            if (TextUtils.isEmpty(content)) {
                return "";
            }

            JSONObject json = new JSONObject(content);
            if (json.has(key)) {
                return json.getString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return "";
    }

    static synchronized boolean writeJsonValue(String filePath, String key,
                                               String value) {
        try {
            String content = FileUtils.readEncryptedFile(filePath);
            JSONObject json = null;
            if (TextUtils.isEmpty(content)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(content);
            }
            json.put(key, value);

            return writeEncryptedFile(filePath, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
