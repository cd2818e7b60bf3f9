/*
 * Serves deployment statistics under the v1.2 path by passing every argument unchanged to the v3
 * statistics resource, so both API versions build the same response. This class adds its own
 * authentication, user-role and license checks, and the license check accepts a grace period.
 */
package com.welvitro.virtserver.resources.v2;

import com.google.inject.Inject;
import com.welvitro.readyapi.license.server.LicenseCheck;
import com.welvitro.virtserver.gen.resource.api.v2.StatisticsApi;
import com.welvitro.virtserver.resources.v3.StatisticsResourceV3;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

@Path("/api/v1.2/statistics")
public class StatisticsResourceV2 extends StatisticsApi {

    /**
     * Injected v3 resource that does all the work. This class holds no other state.
     */
    private final StatisticsResourceV3 statisticsResourceV3;

    @Inject
    public StatisticsResourceV2(StatisticsResourceV3 v3) {
        this.statisticsResourceV3 = v3;
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck(allowGracePeriod = true)
    public Response getDeploymentStatistics(Long deploymentID, Long fromDate, Long toDate, SecurityContext sc, HttpServletRequest hsr) {
        return statisticsResourceV3.getDeploymentStatistics(deploymentID, fromDate, toDate, sc, hsr);
    }
}
