/*
 * Backend contract for the info routes, one method per route with the same ids and filters, each
 * returning the Response sent to the client.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public abstract class InfoApiService {
    public abstract Response getAboutInformation(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    /**
     * count, from, to and sortAscending can each be null, so each must be checked before it is
     * unboxed.
     */
    public abstract Response getAuditLog(Integer count, Long from, Long to, Boolean sortAscending, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    public abstract Response getAuditLogByDeploymentID(Long deploymentID, Integer count, Long from, Long to, Boolean sortAscending, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    public abstract Response getReleaseNotes(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    public abstract Response getServerName(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    /**
     * Receives no name argument; any new value has to be read from httpServletRequest.
     */
    public abstract Response setServerName(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
}
