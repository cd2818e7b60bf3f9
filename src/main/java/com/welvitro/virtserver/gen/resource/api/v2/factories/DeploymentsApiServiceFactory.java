/*
 * Holds a single DeploymentsApiServiceImpl, created once at class initialization, and
 * getDeploymentsApi returns that shared instance typed as DeploymentsApiService to each caller.
 */
package com.welvitro.virtserver.gen.resource.api.v2.factories;

import com.welvitro.virtserver.gen.resource.api.v2.DeploymentsApiService;
import com.welvitro.virtserver.gen.resource.api.v2.impl.DeploymentsApiServiceImpl;

public class DeploymentsApiServiceFactory {
    private final static DeploymentsApiService service = new DeploymentsApiServiceImpl();

    public static DeploymentsApiService getDeploymentsApi() {
        return service;
    }
}
