/*
 * Builds one ConfigApiServiceImpl when the class initializes; getConfigApi returns that same
 * instance on every call, so all callers share it.
 */
package com.welvitro.virtserver.gen.resource.api.v2.factories;

import com.welvitro.virtserver.gen.resource.api.v2.ConfigApiService;
import com.welvitro.virtserver.gen.resource.api.v2.impl.ConfigApiServiceImpl;

public class ConfigApiServiceFactory {
    private final static ConfigApiService service = new ConfigApiServiceImpl();

    public static ConfigApiService getConfigApi() {
        return service;
    }
}
