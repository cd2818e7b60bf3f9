/*
 * Builds a single PasswordApiServiceImpl once, at class initialization, and getPasswordApi hands
 * that same instance to every caller.
 */
package com.welvitro.virtserver.gen.resource.api.v2.factories;

import com.welvitro.virtserver.gen.resource.api.v2.PasswordApiService;
import com.welvitro.virtserver.gen.resource.api.v2.impl.PasswordApiServiceImpl;

public class PasswordApiServiceFactory {
    private final static PasswordApiService service = new PasswordApiServiceImpl();

    public static PasswordApiService getPasswordApi() {
        return service;
    }
}
