/*
 * Creates one LdapApiServiceImpl at class initialization; each getLdapApi call returns that same
 * object, so all callers share any state it holds.
 */
package com.welvitro.virtserver.gen.resource.api.v3.factories;

import com.welvitro.virtserver.gen.resource.api.v3.LdapApiService;
import com.welvitro.virtserver.gen.resource.api.v3.impl.LdapApiServiceImpl;

public class LdapApiServiceFactory {
   private final static LdapApiService service = new LdapApiServiceImpl();

   public static LdapApiService getLdapApi()
   {
      return service;
   }
}
