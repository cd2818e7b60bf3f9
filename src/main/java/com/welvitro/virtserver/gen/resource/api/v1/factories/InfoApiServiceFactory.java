/*
 * Creates one InfoApiServiceImpl at class initialization and returns that single shared instance
 * from every getInfoApi call.
 */
package com.welvitro.virtserver.gen.resource.api.v1.factories;

import com.welvitro.virtserver.gen.resource.api.v1.InfoApiService;
import com.welvitro.virtserver.gen.resource.api.v1.impl.InfoApiServiceImpl;

public class InfoApiServiceFactory {

    private final static InfoApiService service = new InfoApiServiceImpl();

    public static InfoApiService getInfoApi()
    {
        return service;
    }
}
