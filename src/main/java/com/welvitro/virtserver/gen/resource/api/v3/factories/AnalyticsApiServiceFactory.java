/*
 * Holds a single AnalyticsApiServiceImpl built at class initialization; every getAnalyticsApi call
 * returns that one object, shared by all callers and threads.
 */
package com.welvitro.virtserver.gen.resource.api.v3.factories;

import com.welvitro.virtserver.gen.resource.api.v3.AnalyticsApiService;
import com.welvitro.virtserver.gen.resource.api.v3.impl.AnalyticsApiServiceImpl;

public class AnalyticsApiServiceFactory {
   private final static AnalyticsApiService service = new AnalyticsApiServiceImpl();

   public static AnalyticsApiService getAnalyticsApi()
   {
      return service;
   }
}
