/*
 * Keeps one DeploymentsApiServiceImpl, created once when the class is initialized;
 * getDeploymentsApi returns that instance each time, so any state it keeps is shared.
 */
package com.welvitro.virtserver.gen.resource.api.v3.factories;

import com.welvitro.virtserver.gen.resource.api.v3.DeploymentsApiService;
import com.welvitro.virtserver.gen.resource.api.v3.impl.DeploymentsApiServiceImpl;

public class DeploymentsApiServiceFactory {
   private final static DeploymentsApiService service = new DeploymentsApiServiceImpl();

   public static DeploymentsApiService getDeploymentsApi()
   {
      return service;
   }
}
