/*
 * Holds loosely typed options keyed by string, with a chainable put. NetDataLoader reads
 * FETCH_ALL_KEY from it to decide whether paging is turned off.
 */
package com.dalvavex.video.base.dataloader;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于包含请求Url相关参数的查询参数包装类
 */
public class QueryParams {
    public static final String FETCH_ALL_KEY = "FETCH_ALL";

    private Map<String, Object> params = new HashMap<String, Object>();

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        try {
            if (params.containsKey(key)) {
                return (T) params.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public QueryParams put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public static QueryParams createFetchAll() {
        QueryParams queryParams = new QueryParams();
        queryParams.put(FETCH_ALL_KEY, true);
        return queryParams;
    }

    public static QueryParams create() {
        return new QueryParams();
    }
}
