/*
 * Stores a caller-supplied URL in the inherited url field and reports an empty base path and no
 * required parameter names to ApiUrlBuilder.
 */
package com.dalvavex.video.videodetails.loader;

import com.dalvavex.video.base.dataloader.ApiUrlBuilder;

public class RawUrlLoader extends ApiUrlBuilder {

    public static final String EMPTY_PATH = "";

    private String[] paramKeys = {};

    public RawUrlLoader(String url) {
        super();
        this.url = url;
    }

    @Override
    protected String getBasePath() {
        return EMPTY_PATH;
    }

    @Override
    protected String[] getRequiredParamNames() {
        return paramKeys;
    }

    @Override
    protected String getApiName() {
        return tag;
    }
}
