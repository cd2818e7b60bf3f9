/*
 * Creates one StatisticsApiServiceImpl during class initialization; getStatisticsApi returns that
 * shared instance, typed as StatisticsApiService, to every caller.
 */
package com.welvitro.virtserver.gen.resource.api.v2.factories;

import com.welvitro.virtserver.gen.resource.api.v2.StatisticsApiService;
import com.welvitro.virtserver.gen.resource.api.v2.impl.StatisticsApiServiceImpl;

public class StatisticsApiServiceFactory {
    private final static StatisticsApiService service = new StatisticsApiServiceImpl();

    public static StatisticsApiService getStatisticsApi() {
        return service;
    }
}
