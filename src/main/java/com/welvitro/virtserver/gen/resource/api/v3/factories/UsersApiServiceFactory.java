/*
 * Creates the single UsersApiServiceImpl that UsersApi delegates to; getUsersApi returns that same
 * instance each time, so every UsersApi shares it.
 */
package com.welvitro.virtserver.gen.resource.api.v3.factories;

import com.welvitro.virtserver.gen.resource.api.v3.UsersApiService;
import com.welvitro.virtserver.gen.resource.api.v3.impl.UsersApiServiceImpl;

public class UsersApiServiceFactory {
   private final static UsersApiService service = new UsersApiServiceImpl();

   public static UsersApiService getUsersApi()
   {
      return service;
   }
}
