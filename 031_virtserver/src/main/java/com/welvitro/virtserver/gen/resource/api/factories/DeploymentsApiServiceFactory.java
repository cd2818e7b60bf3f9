/*
 * Holds one DeploymentsApiServiceImpl, created when the class initializes, and hands that same
 * instance to every caller of getDeploymentsApi.
 */
package com.welvitro.virtserver.gen.resource.api.factories;

import com.welvitro.virtserver.gen.resource.api.DeploymentsApiService;
import com.welvitro.virtserver.gen.resource.api.impl.DeploymentsApiServiceImpl;

public class DeploymentsApiServiceFactory {
   private final static DeploymentsApiService service = new DeploymentsApiServiceImpl();

   public static DeploymentsApiService getDeploymentsApi()
   {
      return service;
   }
}
