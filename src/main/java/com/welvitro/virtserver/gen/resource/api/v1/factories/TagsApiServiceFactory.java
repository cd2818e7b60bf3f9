/*
 * Creates one TagsApiServiceImpl at class initialization and returns that single shared instance
 * from every getTagsApi call.
 */
package com.welvitro.virtserver.gen.resource.api.v1.factories;

import com.welvitro.virtserver.gen.resource.api.v1.TagsApiService;
import com.welvitro.virtserver.gen.resource.api.v1.impl.TagsApiServiceImpl;

public class TagsApiServiceFactory {

    private final static TagsApiService service = new TagsApiServiceImpl();

    public static TagsApiService getTagsApi()
    {
        return service;
    }
}
