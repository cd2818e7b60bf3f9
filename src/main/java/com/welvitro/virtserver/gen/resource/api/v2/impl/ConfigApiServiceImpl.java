/*
 * Implements the four configuration operations of ConfigApiService, and each returns the same HTTP
 * 200 reply holding ApiResponseMessage(4, "magic!"). No method reads its arguments or keeps state,
 * so calls may come in any order and repeat freely.
 */
package com.welvitro.virtserver.gen.resource.api.v2.impl;

import com.welvitro.virtserver.gen.resource.api.v2.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v2.ConfigApiService;
import com.welvitro.virtserver.gen.resource.api.v2.NotFoundException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public class ConfigApiServiceImpl extends ConfigApiService {
    /**
     * Returns the fixed reply without reading any configuration.
     */
    @Override
    public Response getConfigItems(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response getSessionTimeoutOption(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * The three settings are neither validated nor stored; null values leave the reply unchanged.
     */
    @Override
    public Response updateConfigItem(Integer maxTransactionLog, Boolean enableHarLog, Boolean usePrettyPrint, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * Accepts any unit string and any keepHarLogTime, including null or negative, since neither is
     * checked.
     */
    @Override
    public Response updateHarLogConfigItem(Boolean enableRemoveOldHarLogs, Integer keepHarLogTime, String keepHarLogUnit, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
