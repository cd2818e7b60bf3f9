/*
 * Keeps a single InfoApiServiceImpl, created at class initialization, and returns it from every
 * getInfoApi call, so callers share it.
 */
package com.welvitro.virtserver.gen.resource.api.v3.factories;

import com.welvitro.virtserver.gen.resource.api.v3.InfoApiService;
import com.welvitro.virtserver.gen.resource.api.v3.impl.InfoApiServiceImpl;

public class InfoApiServiceFactory {
   private final static InfoApiService service = new InfoApiServiceImpl();

   public static InfoApiService getInfoApi()
   {
      return service;
   }
}
