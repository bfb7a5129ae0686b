/*
 * Describes the request for one category's video stream: the constructor stores the category as a
 * required parameter and sets the target URL, and the overrides report that single required name
 * and the fixed stream base path.
 */
package com.dalvavex.video.video.category;

import com.dalvavex.video.base.dataloader.ApiUrlBuilder;

/**
 * 分类请求接口
 * 
 */
public class CategoryLoader extends ApiUrlBuilder {

	public static final String CATEGORY_KEY = "category";
	
	private String[] categoryKeys = new String[] {
			CATEGORY_KEY 
	};
	
	public static final String STREAM_PATH = "/video/app/stream/v41/";
	
	public CategoryLoader (String url, String category) {
		putRequiredParam(CATEGORY_KEY, category);
		this.url = url;
	}
	
	@Override
	protected String getApiName() {
		return tag;
	}

	@Override
	protected String[] getRequiredParamNames() {
		return categoryKeys;
	}

	@Override
	protected String getBasePath() {
		return STREAM_PATH;
	}
}
