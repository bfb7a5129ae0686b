/*
 * Appends a signature via HttpHelper.signUrlWithSecret, only to JsonRequests that enable signing.
 */
package com.dalvavex.video.base.network.preprocess;

import com.dalvavex.video.base.network.BaseRequest;
import com.dalvavex.video.base.network.HttpHelper;
import com.dalvavex.video.base.network.request.JsonRequest;

/**
 * 需要签名的请求追加 sign 参数
 */
public class ParamsPreprocessor extends RequestPreprocessor {
    @Override
    public void process(BaseRequest request) {
        if (request instanceof JsonRequest && ((JsonRequest) request).isSignEnabled()
                && !request.getUrl().contains("&sign=")) {
            request.setUrl(HttpHelper.signUrlWithSecret(request.getUrl()));
        }
    }
}
