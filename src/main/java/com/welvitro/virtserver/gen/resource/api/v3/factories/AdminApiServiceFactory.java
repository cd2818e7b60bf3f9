/*
 * Creates one AdminApiServiceImpl when the class is initialized and returns that same instance to
 * every caller, so its state is shared.
 */
package com.welvitro.virtserver.gen.resource.api.v3.factories;

import com.welvitro.virtserver.gen.resource.api.v3.AdminApiService;
import com.welvitro.virtserver.gen.resource.api.v3.impl.AdminApiServiceImpl;

public class AdminApiServiceFactory {
   private final static AdminApiService service = new AdminApiServiceImpl();

   public static AdminApiService getAdminApi()
   {
      return service;
   }
}
