/*
 * Implements the LDAP operations of LdapApiService with no fields and no reads of the
 * SecurityContext, so the result never depends on who calls or on earlier calls.
 */
package com.welvitro.virtserver.gen.resource.api.v3.impl;

import com.welvitro.virtserver.gen.resource.api.v3.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v3.LdapApiService;
import com.welvitro.virtserver.gen.resource.api.v3.NotFoundException;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * All four calls return 200 with one fixed message. checkLdapCredentials and isLdapEnable
 * therefore give the same reply whatever the settings are.
 */
public class LdapApiServiceImpl extends LdapApiService {
    /**
     * Whatever credentials are configured, the reply is 200 and never an error status.
     */
    @Override
    public Response checkLdapCredentials(SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response getLdapSettings(SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response isLdapEnable(SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * setLdapSettings takes no settings argument and stores nothing, so a following
     * getLdapSettings returns the same message as before it.
     */
    @Override
    public Response setLdapSettings(SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
