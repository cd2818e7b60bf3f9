/*
 * Holds one DeploymentsApiServiceImpl, created when the class is initialized, and hands that same
 * instance to every caller of getDeploymentsApi.
 */
package com.welvitro.virtserver.gen.resource.api.v1.factories;

import com.welvitro.virtserver.gen.resource.api.v1.DeploymentsApiService;
import com.welvitro.virtserver.gen.resource.api.v1.impl.DeploymentsApiServiceImpl;

public class DeploymentsApiServiceFactory {

    private final static DeploymentsApiService service = new DeploymentsApiServiceImpl();

    public static DeploymentsApiService getDeploymentsApi()
    {
        return service;
    }
}
