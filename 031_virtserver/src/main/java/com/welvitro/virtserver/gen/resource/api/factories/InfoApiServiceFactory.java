/*
 * Holds one InfoApiServiceImpl, created at class initialization, and returns that same instance
 * from every getInfoApi call.
 */
package com.welvitro.virtserver.gen.resource.api.factories;

import com.welvitro.virtserver.gen.resource.api.InfoApiService;
import com.welvitro.virtserver.gen.resource.api.impl.InfoApiServiceImpl;

public class InfoApiServiceFactory {
   private final static InfoApiService service = new InfoApiServiceImpl();

   public static InfoApiService getInfoApi()
   {
      return service;
   }
}
