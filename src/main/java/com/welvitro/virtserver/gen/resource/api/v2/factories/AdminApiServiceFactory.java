/*
 * Keeps one AdminApiServiceImpl, built once when the class initializes, and returns that same
 * instance from getAdminApi to every caller.
 */
package com.welvitro.virtserver.gen.resource.api.v2.factories;

import com.welvitro.virtserver.gen.resource.api.v2.AdminApiService;
import com.welvitro.virtserver.gen.resource.api.v2.impl.AdminApiServiceImpl;

public class AdminApiServiceFactory {
    private final static AdminApiService service = new AdminApiServiceImpl();

    public static AdminApiService getAdminApi() {
        return service;
    }
}
