/*
 * Assembles request URLs for the API. Subclasses supply the endpoint path and the names of the
 * required parameters, and callers fill in required and optional values. getFullUrl then joins the
 * scheme, the shared static host, the base path and a URL-encoded query string. A non-empty url
 * set through setUrl bypasses all of this. Scheme and host are static and so shared by every
 * builder; the scheme drops to plain http on API level 19 and below unless an instance override is
 * set. Files and a file list are stored alongside but take no part in the URL.
 */
package com.dalvavex.video.base.dataloader;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class ApiUrlBuilder {
    protected static String scheme = "https";
    protected static String httpScheme = "http";  // 4.4及以下使用http
    protected static String host = "k-api.video.example";

    public static final String CLIENT_VERSION = "15";

    static {
        // Runs once when the class loads, so the downgrade to http applies to every builder and to
        // getHostUrl.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
            scheme = httpScheme;
        }
    }

    protected String url;
    protected final String tag = getClass().getSimpleName();
    private String path;
    /**
     * Keyed by identity, so a value is found only when it is looked up with the same String
     * instance. Callers must therefore reuse the exact strings returned by getRequiredParamNames;
     * equal string literals are interned and do match.
     */
    private IdentityHashMap<String, String> requiredParams; // Must-Value，参加接口网址拼接
    /**
     * Also identity-keyed, so two distinct but equal key strings stay as two entries and both
     * appear in the query. Null values are allowed here and are skipped when the query is built.
     */
    private IdentityHashMap<String, String> optionalParams; // May-Null，参加接口网址拼接
    private Map<String, File> files;
    private List<File> fileList;
    /**
     * Empty means the static scheme is used; see getScheme.
     */
    private String schemeOverride = "";
    private String deviceIdKey = "iid";

    public ApiUrlBuilder() {
        requiredParams = new IdentityHashMap<String, String>();
        optionalParams = new IdentityHashMap<String, String>();
        files = new HashMap<String, File>();
        fileList = new ArrayList<File>();
        init();
    }

    /**
     * Drops the pair silently if either side is null, so a missing value only shows up later as
     * MissingRequiedParameterException from buildQuery.
     */
    public void putRequiredParam(String key, String value) {
        if (key != null && value != null) {
            requiredParams.put(key, value);
        }
    }

    public void putRequiredParam(String key, int value) {
        if (key != null) {
            requiredParams.put(key, String.valueOf(value));
        }
    }

    /**
     * Unlike the required variant, a null value is stored. It replaces any earlier value under the
     * same key instance, and buildQuery then skips it.
     */
    public void putOptionalParam(String key, String value) {
        if (key != null) {
            optionalParams.put(key, value);
        }
    }

    public void putOptionalParam(String key, int value) {
        if (key != null) {
            optionalParams.put(key, String.valueOf(value));
        }
    }

    /**
     * Merges into the existing map, overwriting entries with equal keys; a null map is ignored.
     */
    public void addFiles(Map<String, File> files) {
        if (files != null) {
            this.files.putAll(files);
        }
    }

    protected abstract String getApiName();

    protected abstract String[] getRequiredParamNames();

    /**
     * api path
     */
    protected abstract String getBasePath();

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * A non-empty url short-circuits getFullUrl and getUrlWithoutQuery, which then return it
     * unchanged.
     */
    void setUrl(String url) {
        this.url = url;
    }
    public void setFileList(List<File> fileList) {
        this.fileList = fileList;
    }

    /**
     * 请求中的必填参数
     */
    public IdentityHashMap<String, String> getRequiredParams() {
        // Returns the live map, so changes made by the caller affect the next URL built.
        return requiredParams;
    }

    /**
     * 请求中的非必填参数
     */
    public IdentityHashMap<String, String> getOptionalParams() {
        return optionalParams;
    }

    public String getPath() {
        return path;
    }

    public Map<String, File> getFiles() {
        return files;
    }

    public List<File> getFileList() {
        return fileList;
    }

    private void init(){
    }
    /**
     * Required names come first, in the order getRequiredParamNames gives them, then optional
     * entries with non-null values in the map's unspecified order. Values are URL-encoded as UTF-8
     * but keys are not. For example, required id=7 plus optional q="a b" gives id=7&q=a+b.
     */
    protected String buildQuery() throws MissingRequiedParameterException, UnsupportedEncodingException {
        StringBuffer buffer = new StringBuffer();
        String[] rmp = getRequiredParamNames();
        if (rmp != null && rmp.length != 0){
            if(rmp.length > 0) {
                // The first pair is written before the loop so that each later pair can be
                // prefixed with &.
                buffer.append(rmp[0]);
                buffer.append("=");
                buffer.append(URLEncoder.encode(getRequiredValue(rmp[0]), "UTF-8"));
                for (int i = 1; i < rmp.length; i++) {
                    buffer.append("&");
                    buffer.append(rmp[i]);
                    buffer.append("=");
                    buffer.append(URLEncoder.encode(getRequiredValue(rmp[i]), "UTF-8"));
                }
            }
        }

        if(optionalParams != null && optionalParams.size() > 0){
            for(Map.Entry<String, String> e: optionalParams.entrySet()){
                if (e.getValue() == null) {
                    continue;
                }
                // Needed because there may be no required parameters, in which case the first
                // optional pair must not start with &.
                if (buffer.length() > 0) {
                    buffer.append("&");
                }
                buffer.append(e.getKey());
                buffer.append("=");
                buffer.append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }

        // Null rather than an empty string tells getFullUrl not to add a question mark.
        return buffer.length() > 0 ? buffer.toString() : null;
    }

    public void setSchemeOverride(String schemeOverride) {
        this.schemeOverride = schemeOverride;
    }

    public String getFullUrl() throws MissingRequiedParameterException, UnsupportedEncodingException {
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        String query = buildQuery();
        String full;
        if (query == null){
            full = "";
        } else {
            full = "?" + query;
        }

        return getScheme() + "://" + host + getBasePath() + full;
    }

    private String getScheme() {
        return TextUtils.isEmpty(schemeOverride) ? scheme : schemeOverride;
    }

    /**
     * Uses only the static scheme and ignores any instance override.
     */
    public static String getHostUrl() {
        return scheme + "://" + host;
    }

    /**
     * Builds the same prefix as getFullUrl but never calls buildQuery, so missing required
     * parameters do not make it throw.
     */
    public String getUrlWithoutQuery() throws MissingRequiedParameterException, UnsupportedEncodingException {
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return getScheme() + "://" + host + getBasePath();
    }

    /**
     * Null means the key was never put or was put with a null value; the exception names both the
     * key and getApiName().
     */
    private String getRequiredValue(String key) throws MissingRequiedParameterException {
        String val = requiredParams.get(key);
        if(val == null){
            throw new MissingRequiedParameterException(key, getApiName());
        }
        return val;
    }

    private String getOptionalValue(String key){
        return optionalParams.get(key);
    }

    public static void setHost(String h) {
        if (h.startsWith("http://")) {
            host = h.substring("http://".length(), h.length());
        } else if (h.startsWith("https://")) {
            host = h.substring("https://".length(), h.length());
        } else {
            host = h;
        }
    }
}
