/*
 * Keeps one TagsApiServiceImpl, built at class initialization, and returns that same instance from
 * each getTagsApi call.
 */
package com.welvitro.virtserver.gen.resource.api.v2.factories;

import com.welvitro.virtserver.gen.resource.api.v2.TagsApiService;
import com.welvitro.virtserver.gen.resource.api.v2.impl.TagsApiServiceImpl;

public class TagsApiServiceFactory {
    private final static TagsApiService service = new TagsApiServiceImpl();

    public static TagsApiService getTagsApi() {
        return service;
    }
}
