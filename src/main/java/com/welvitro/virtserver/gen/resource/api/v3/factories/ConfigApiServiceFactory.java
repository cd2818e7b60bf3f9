/*
 * Builds one ConfigApiServiceImpl during class initialization and hands back that same instance on
 * each getConfigApi call, so all callers share it.
 */
package com.welvitro.virtserver.gen.resource.api.v3.factories;

import com.welvitro.virtserver.gen.resource.api.v3.ConfigApiService;
import com.welvitro.virtserver.gen.resource.api.v3.impl.ConfigApiServiceImpl;

public class ConfigApiServiceFactory {
   private final static ConfigApiService service = new ConfigApiServiceImpl();

   public static ConfigApiService getConfigApi()
   {
      return service;
   }
}
