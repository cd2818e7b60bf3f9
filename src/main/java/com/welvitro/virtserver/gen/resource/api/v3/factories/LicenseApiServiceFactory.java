/*
 * Holds a single LicenseApiServiceImpl built when the class is initialized and returns that one
 * instance from every getLicenseApi call, shared by all callers.
 */
package com.welvitro.virtserver.gen.resource.api.v3.factories;

import com.welvitro.virtserver.gen.resource.api.v3.LicenseApiService;
import com.welvitro.virtserver.gen.resource.api.v3.impl.LicenseApiServiceImpl;

public class LicenseApiServiceFactory {
   private final static LicenseApiService service = new LicenseApiServiceImpl();

   public static LicenseApiService getLicenseApi()
   {
      return service;
   }
}
