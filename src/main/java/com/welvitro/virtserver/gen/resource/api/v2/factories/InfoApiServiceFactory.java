/*
 * Keeps one InfoApiServiceImpl, made at class initialization, and returns that shared instance
 * from each getInfoApi call.
 */
package com.welvitro.virtserver.gen.resource.api.v2.factories;

import com.welvitro.virtserver.gen.resource.api.v2.InfoApiService;
import com.welvitro.virtserver.gen.resource.api.v2.impl.InfoApiServiceImpl;

public class InfoApiServiceFactory {
    private final static InfoApiService service = new InfoApiServiceImpl();

    public static InfoApiService getInfoApi() {
        return service;
    }
}
