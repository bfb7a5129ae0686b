/*
 * Serves as both the shared registry and the base class of preprocessors. The singleton's process
 * runs each registered preprocessor in registration order, and subclasses override process to
 * change the request.
 */
package com.dalvavex.video.base.network.preprocess;

import com.dalvavex.video.base.network.BaseRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 请求发出前依次交给已注册的预处理器
 */
public class RequestPreprocessor {
    private static final RequestPreprocessor instance = new RequestPreprocessor();
    /**
     * A copy-on-write list, so register or reset can run while process is iterating.
     */
    private final List<RequestPreprocessor> preprocessors = new CopyOnWriteArrayList<>();

    public static RequestPreprocessor getInstance() {
        return instance;
    }

    public void reset() {
        preprocessors.clear();
    }

    public void register(RequestPreprocessor preprocessor) {
        preprocessors.add(preprocessor);
    }

    public void process(BaseRequest request) {
        for (RequestPreprocessor preprocessor : preprocessors) {
            preprocessor.process(request);
        }
    }
}
