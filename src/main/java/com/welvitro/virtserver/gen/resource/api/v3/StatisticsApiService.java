/*
 * Abstract contract for deployment statistics; fromDate and toDate may be null when the request
 * omits them.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public abstract class StatisticsApiService {
    public abstract Response getDeploymentStatistics(Long deploymentID,Long fromDate,Long toDate,SecurityContext securityContext) throws NotFoundException;
}
