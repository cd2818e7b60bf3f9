/*
 * Builds one HarApiServiceImpl when the class is initialized; getHarApi returns that same instance
 * each time, so callers share its state.
 */
package com.welvitro.virtserver.gen.resource.api.v3.factories;

import com.welvitro.virtserver.gen.resource.api.v3.HarApiService;
import com.welvitro.virtserver.gen.resource.api.v3.impl.HarApiServiceImpl;

public class HarApiServiceFactory {
   private final static HarApiService service = new HarApiServiceImpl();

   public static HarApiService getHarApi()
   {
      return service;
   }
}
