/*
 * Contract that InfoApi delegates to: two abstract query methods. Their nullable count, from, to
 * and sortAscending arguments arrive unchanged from the query string, so implementations handle
 * absent values themselves.
 */
package com.welvitro.virtserver.gen.resource.api.v2;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public abstract class InfoApiService {
    public abstract Response getAuditLog(Integer count,Long from,Long to,Boolean sortAscending, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException;
    public abstract Response getAuditLogByDeploymentID(Long deploymentID,Integer count,Long from,Long to,Boolean sortAscending, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException;
}
