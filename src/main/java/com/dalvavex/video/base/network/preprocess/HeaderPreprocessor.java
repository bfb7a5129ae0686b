/*
 * Adds the User-Agent header from UserAgentHelper to every request, under the header name kept in
 * HttpClient.
 */
package com.dalvavex.video.base.network.preprocess;

import com.dalvavex.video.base.network.BaseRequest;
import com.dalvavex.video.base.network.HttpClient;
import com.dalvavex.video.base.network.UserAgentHelper;

/**
 * 为请求加上 User-Agent 头
 */
public class HeaderPreprocessor extends RequestPreprocessor {
    @Override
    public void process(BaseRequest request) {
        request.addHeader(HttpClient.userAgentHeader, UserAgentHelper.getUserAgent());
    }
}
