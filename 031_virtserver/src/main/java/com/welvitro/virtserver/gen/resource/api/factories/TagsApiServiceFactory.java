/*
 * Holds one TagsApiServiceImpl, created at class initialization, and returns that same instance
 * from every getTagsApi call.
 */
package com.welvitro.virtserver.gen.resource.api.factories;

import com.welvitro.virtserver.gen.resource.api.TagsApiService;
import com.welvitro.virtserver.gen.resource.api.impl.TagsApiServiceImpl;

public class TagsApiServiceFactory {
   private final static TagsApiService service = new TagsApiServiceImpl();

   public static TagsApiService getTagsApi()
   {
      return service;
   }
}
