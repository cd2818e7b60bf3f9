/*
 * Implements ConfigApiService with a Response built anew on each call: an ApiResponseMessage with
 * code 4 and a constant text, wrapped as the entity of a 200 reply. No state is kept between
 * calls, so the order of calls has no effect.
 */
package com.welvitro.virtserver.gen.resource.api.v3.impl;

import com.welvitro.virtserver.gen.resource.api.v3.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v3.ConfigApiService;
import com.welvitro.virtserver.gen.resource.api.v3.NotFoundException;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * All five overrides return the same 200 response with a fixed message. None reads its arguments,
 * so null or out-of-range values pass without error.
 */
public class ConfigApiServiceImpl extends ConfigApiService {
    @Override
    public Response getConfigItems(SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response getSessionTimeoutOption(SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * sessionTimeout, defaultSessionTimeout and harLogBufferSize are boxed types, so any of them
     * may arrive as null. Because none is read, no setting changes, and a later
     * getSessionTimeoutOption returns the same body as before.
     */
    @Override
    public Response setTimeoutOptions(Integer sessionTimeout, Boolean defaultSessionTimeout, Integer harLogBufferSize, SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response updateConfigItem(Integer index, Boolean enable, Boolean resetDefault, SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response updateHarLogConfigItem(Boolean defaultNumber, Integer number, String unit, SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
