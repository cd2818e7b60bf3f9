/*
 * Creates one TagsApiServiceImpl at class initialization and returns that same instance from every
 * getTagsApi call, shared by all callers.
 */
package com.welvitro.virtserver.gen.resource.api.v3.factories;

import com.welvitro.virtserver.gen.resource.api.v3.TagsApiService;
import com.welvitro.virtserver.gen.resource.api.v3.impl.TagsApiServiceImpl;

public class TagsApiServiceFactory {
   private final static TagsApiService service = new TagsApiServiceImpl();

   public static TagsApiService getTagsApi()
   {
      return service;
   }
}
