/*
 * Settings object for the SDK, built through Builder, which rejects missing required fields and
 * fills defaults before copying everything into the config. Once built, only networkType, userId
 * and businessId can change, and QHVCSdk updates networkType on every network change. The URL
 * getters read the shared QHVCServerAddress and return an empty string when it is null.
 */
package com.qihoo.livecloud.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.livecloud.tools.NetUtil;

public class QHVCSdkConfig {

    private Context context;
    private String businessId;
    private String appVersion;
    private String machineId;
    private String systemVersion;
    private String networkType;
    private String userId;

    private QHVCServerAddress serverAddress;
    private DebugUtils debugUtils;


    /**
     * A fresh Builder has no business id, so build throws IllegalArgumentException with "need
     * business id!" here.
     */
    public static QHVCSdkConfig createDefault(Context context) {
        return new Builder(context).build();
    }

    /**
     * Copies the builder's fields with no checks; only build runs the validation and defaults, so
     * calling this directly can leave serverAddress null and required ids empty.
     */
    public QHVCSdkConfig(Builder builder) {
        this.context = builder.context;
        this.businessId = builder.businessId;
        this.appVersion = builder.appVersion;
        this.machineId = builder.machineId;
        this.systemVersion = builder.systemVersion;
        this.networkType = builder.networkType;
        this.userId = builder.userId;
        this.debugUtils = builder.debugUtils;
        // The address object is shared, not copied, so later setters on it change what the URL
        // getters return.
        this.serverAddress = builder.serverAddress;
    }

    public Context getContext() {
        return context;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getMachineId() {
        return machineId;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getUserId() {
        return userId;
    }

    public DebugUtils getDebugUtils() {
        return debugUtils;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    /**
     * Returns an empty string rather than null when no address is set, so callers can concatenate
     * safely.
     */
    public String getScheduleUrl() {
        return serverAddress != null ? serverAddress.getSchedule() : "";
    }

    public String getStatUrl() {
        return serverAddress != null ? serverAddress.getStat() : "";
    }

    public String getMergeUrl() {
        return serverAddress != null ? serverAddress.getMerge() : "";
    }

    public String getMicUrl() {
        return serverAddress != null ? serverAddress.getMic() : "";
    }

    public String getFeedbackUrl() {
        return serverAddress != null ? serverAddress.getFeedback() : "";
    }

    public String getControlUrl() {
        return serverAddress != null ? serverAddress.getControl() : "";
    }

    @Override
    public String toString() {
        return "QHVCSdkConfig{" +
                "businessId='" + businessId + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", machineId='" + machineId + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", networkType='" + networkType + '\'' +
                ", userId='" + userId + '\'' +
                ", serverAddress=" + serverAddress +
                ", debugUtils=" + debugUtils +
                '}';
    }

    public static class Builder {
        /**
         * Default endpoints, used only when the caller supplies no server address at all.
         */
        private static final String scheduleUrl = "http://schedule.media-sdk.example/";
        private static final String statUrl = "http://stat.media-sdk.example/vc.gif";
        private static final String mergeUrl = "http://feedback.media-sdk.example/meg.gif";
        private static final String micUrl = "http://feedback.media-sdk.example/mic.gif";
        private static final String feedbackUrl = "http://feedback.media-sdk.example/fb.gif";
        private static final String controlUrl = "http://control.media-sdk.example/";

        private Context context;
        private String businessId;
        private QHVCServerAddress serverAddress;
        private String appVersion;
        private String machineId;
        /**
         * Defaults to the running OS release string; setSystemVersion may replace it with
         * anything, including null, since it is never checked.
         */
        private String systemVersion = Build.VERSION.RELEASE;
        private String networkType;
        private String userId;
        private DebugUtils debugUtils;


        public Builder(Context context) {
            // Only the application context is kept; a null context throws NullPointerException
            // here.
            this.context = context.getApplicationContext();
        }


        public Builder setBusinessId(String businessId) {
            this.businessId = businessId;
            return this;
        }

        public Builder setServerAddress(QHVCServerAddress serverAddress) {
            this.serverAddress = serverAddress;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setMachineId(String machineId) {
            this.machineId = machineId;
            return this;
        }

        public Builder setSystemVersion(String systemVersion) {
            this.systemVersion = systemVersion;
            return this;
        }

        public Builder setNetworkType(String networkType) {
            this.networkType = networkType;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setDebugUtils(DebugUtils debugUtils) {
            this.debugUtils = debugUtils;
            return this;
        }


        /**
         * Checks run in order business id, app version, machine id, and the first missing one sets
         * the message; for example with both app version and machine id unset the error is "need
         * app version!". TextUtils.isEmpty treats null and "" alike.
         */
        private void initEmptyFieldsWithDefaultValues() {
            if (TextUtils.isEmpty(businessId)) {
                throw new IllegalArgumentException("need business id!");
            }

            if (TextUtils.isEmpty(appVersion)) {
                throw new IllegalArgumentException("need app version!");
            }

            if (TextUtils.isEmpty(userId)) {
                // userId is optional and becomes an empty string rather than null.
                userId = "";
            }

            if (TextUtils.isEmpty(machineId)) {
                throw new IllegalArgumentException("need machine id!");
            }

            if (TextUtils.isEmpty(networkType)) {
                // Network type is sampled once at build time and afterwards kept current by
                // QHVCSdk's listener.
                networkType = NetUtil.getNetworkTypeName(context);
            }

            if (serverAddress == null) {
                // The default replaces the whole address; a caller's address is never merged with
                // defaults, so any null field in it stays null.
                serverAddress = new QHVCServerAddress(scheduleUrl, statUrl, mergeUrl, micUrl, feedbackUrl, controlUrl);
            }
        }

        /**
         * Defaults are written into the builder itself, so a second build reuses the values filled
         * in by the first.
         */
        public QHVCSdkConfig build() {
            initEmptyFieldsWithDefaultValues();
            return new QHVCSdkConfig(this);
        }
    }
}
