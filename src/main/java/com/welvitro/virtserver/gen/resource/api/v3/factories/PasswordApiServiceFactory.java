/*
 * Creates one PasswordApiServiceImpl during class initialization; getPasswordApi returns that same
 * instance each time, so every caller shares its state.
 */
package com.welvitro.virtserver.gen.resource.api.v3.factories;

import com.welvitro.virtserver.gen.resource.api.v3.PasswordApiService;
import com.welvitro.virtserver.gen.resource.api.v3.impl.PasswordApiServiceImpl;

public class PasswordApiServiceFactory {
   private final static PasswordApiService service = new PasswordApiServiceImpl();

   public static PasswordApiService getPasswordApi()
   {
      return service;
   }
}
