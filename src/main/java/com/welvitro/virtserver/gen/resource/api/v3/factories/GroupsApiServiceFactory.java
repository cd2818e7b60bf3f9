/*
 * Holds one GroupsApiServiceImpl created at class initialization and returns that same instance
 * from every getGroupsApi call, shared by all callers.
 */
package com.welvitro.virtserver.gen.resource.api.v3.factories;

import com.welvitro.virtserver.gen.resource.api.v3.GroupsApiService;
import com.welvitro.virtserver.gen.resource.api.v3.impl.GroupsApiServiceImpl;

public class GroupsApiServiceFactory {
   private final static GroupsApiService service = new GroupsApiServiceImpl();

   public static GroupsApiService getGroupsApi()
   {
      return service;
   }
}
