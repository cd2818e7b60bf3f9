/*
 * Serves deployment statistics for a time window. It turns optional epoch-millisecond bounds into
 * Instants and passes them, with the deployment ID, to StatisticsDAO, whose result is serialized
 * to JSON. Access requires authentication and a license check that allows the grace period.
 */
package com.welvitro.virtserver.resources.v3;

import com.google.inject.Inject;
import com.welvitro.readyapi.license.server.LicenseCheck;
import com.welvitro.virtserver.db.dao.StatisticsDAO;
import com.welvitro.virtserver.gen.resource.api.v3.StatisticsApi;
import com.welvitro.virtserver.resources.SvpServerResponse;
import com.welvitro.virtserver.resources.json.JsonOutput;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/api/v1.3/statistics")
public class StatisticsResourceV3 extends StatisticsApi {

    private static final Logger LOGGER = LoggerFactory.getLogger(StatisticsResourceV3.class);

    private final StatisticsDAO statisticsDAO;

    @Inject
    public StatisticsResourceV3(StatisticsDAO statisticsDAO) {
        this.statisticsDAO = statisticsDAO;
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck(allowGracePeriod = true)
    public Response getDeploymentStatistics(Long deploymentID, Long fromDate, Long toDate, SecurityContext securityContext,
                                            HttpServletRequest request) {

        try {
            // A missing bound is derived as a one-day window from the other. fromDate 1000 alone
            // gives to = 86,401,000 ms, toDate alone gives from = toDate minus 86,400,000, and
            // neither gives the 24 hours ending now. Two given bounds are used exactly as sent.
            Instant from, to;
            if (toDate != null && fromDate != null) {
                from = Instant.ofEpochMilli(fromDate);
                to = Instant.ofEpochMilli(toDate);
            } else if (fromDate != null) {
                from = Instant.ofEpochMilli(fromDate);
                to = from.plus(1, ChronoUnit.DAYS);
            } else if (toDate != null) {
                to = Instant.ofEpochMilli(toDate);
                from = to.minus(1, ChronoUnit.DAYS);

            } else {
                to = Instant.now();
                from = to.minus(1, ChronoUnit.DAYS);
            }
            // deploymentID is handed to the DAO as received, together with the computed window.
            return SvpServerResponse.jsonOK(JsonOutput.output(statisticsDAO.getStatisticsBetweenDates(deploymentID, from, to)), Response.Status.OK.getStatusCode());
        } catch (Exception exception) {
            // Every exception here, including DAO failures, is logged and answered with 500.
            LOGGER.error("Failed to get deployment statistics", exception);
            return SvpServerResponse.respond(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());
        }
    }
}
