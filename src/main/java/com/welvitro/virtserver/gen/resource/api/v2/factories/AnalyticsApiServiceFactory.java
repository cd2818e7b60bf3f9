/*
 * Creates a single AnalyticsApiServiceImpl during class initialization and hands every
 * getAnalyticsApi caller that shared instance, typed only as AnalyticsApiService.
 */
package com.welvitro.virtserver.gen.resource.api.v2.factories;

import com.welvitro.virtserver.gen.resource.api.v2.AnalyticsApiService;
import com.welvitro.virtserver.gen.resource.api.v2.impl.AnalyticsApiServiceImpl;

public class AnalyticsApiServiceFactory {
    private final static AnalyticsApiService service = new AnalyticsApiServiceImpl();

    public static AnalyticsApiService getAnalyticsApi() {
        return service;
    }
}
