package com.dalvavex.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.dalvavex.utils.channel.ChannelReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AssetConfig {
	private static String cachedChannel = "-1";
	private static volatile Properties config;
	
	private static boolean logEnabled = false;

    public static boolean isLogEnabled(Context context) {
        return logEnabled ? logEnabled : "t".equalsIgnoreCase(getConfigValue(context, "l"));
    }

    public static boolean isTestServer(Context context) {
        return "t".equalsIgnoreCase(getConfigValue(context, "server"));
    }

    public static boolean isBetaVersion(Context context) {
        return "beta".equalsIgnoreCase(getConfigValue(context, "ver"));
    }

    public static String getBuildId(Context context) {
        return getConfigValue(context, "build_id");
    }

    public static String getSvnRevision(Context context) {
        return getConfigValue(context, "svn");
    }

    private static String getConfigValue(Context context, String name) {
        if (config == null) {
            synchronized (AssetConfig.class) {
                if (config == null) {
                    config = loadConfig(context, "conf");
                }
            }
        }
        return config.getProperty(name, "");
    }

    private static Properties loadConfig(Context context, String file) {
        Properties config = new Properties();
        InputStream input = null;
        try {
            input = context.getResources().getAssets().open(file);
            config.load(input);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return config;
    }

    public static String getChannel(Context context) {
        String channel;
        if (!"-1".equals(cachedChannel)) {
            channel = cachedChannel;
        } else {
            try {
                channel = ChannelReader.readChannel(context.getPackageCodePath());
                if (channel == null || !channel.matches("\\d+")) {
                    if (channel != null && channel.startsWith("err")) {
                        channel = null;
                    }
                    if (channel != null && channel.startsWith("qch_np_")) {
                        channel = channel.substring("qch_np_".length());
                    }
                    if (channel != null && channel.startsWith("qch_")) {
                        channel = channel.substring("qch_".length());
                    }
                    if (!TextUtils.isEmpty(channel)) {
                        int index = channel.indexOf("_hb");
                        if (index >= 0) {
                            String hbStr = channel.substring(index + 1, channel.length());
                            if (!TextUtils.isEmpty(hbStr)) {
                                String[] exploded = hbStr.split("_");

                                if (exploded.length >= 2 && "hb".equals(exploded[0])) {
                                    String hb = exploded[1];
                                    if (!TextUtils.isEmpty(hb)) {
                                        Prefs.putString("invitation_code", hb);
                                    }
                                }
                            }
                            channel = channel.substring(0, index);
                        }
                        if (channel != null && !channel.matches("\\d+")) {
                            throw new AndroidRuntimeException("无效的渠道号");
                        }
                    }
                }
            } catch (Throwable error) {
                // an unreadable channel falls back to the configured "cid"
                channel = null;
            }
            if (TextUtils.isEmpty(channel)) {
                channel = getConfigValue(context, "cid");
            }
            if (!TextUtils.isEmpty(channel) && channel.contains("\u0000")) {
                channel = channel.replace("\u0000", "");
            }
            cachedChannel = channel;
        }
        return channel;
    }
}
