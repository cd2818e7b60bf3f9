/*
 * Builds a single StatisticsApiServiceImpl when the class is initialized; every getStatisticsApi
 * call returns that one object, so its state is shared by all callers.
 */
package com.welvitro.virtserver.gen.resource.api.v3.factories;

import com.welvitro.virtserver.gen.resource.api.v3.StatisticsApiService;
import com.welvitro.virtserver.gen.resource.api.v3.impl.StatisticsApiServiceImpl;

public class StatisticsApiServiceFactory {
   private final static StatisticsApiService service = new StatisticsApiServiceImpl();

   public static StatisticsApiService getStatisticsApi()
   {
      return service;
   }
}
