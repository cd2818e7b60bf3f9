/*
 * Contract for StatisticsApi; implementations get the deployment ID and the possibly null date
 * bounds exactly as parsed from the request.
 */
package com.welvitro.virtserver.gen.resource.api.v2;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public abstract class StatisticsApiService {
    public abstract Response getDeploymentStatistics(Long deploymentID,Long fromDate,Long toDate, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException;
}
