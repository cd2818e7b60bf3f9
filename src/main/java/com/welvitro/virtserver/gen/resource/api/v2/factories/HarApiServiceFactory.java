/*
 * Creates one HarApiServiceImpl when the class initializes and returns that same instance from
 * every getHarApi call.
 */
package com.welvitro.virtserver.gen.resource.api.v2.factories;

import com.welvitro.virtserver.gen.resource.api.v2.HarApiService;
import com.welvitro.virtserver.gen.resource.api.v2.impl.HarApiServiceImpl;

public class HarApiServiceFactory {
    private final static HarApiService service = new HarApiServiceImpl();

    public static HarApiService getHarApi() {
        return service;
    }
}
