/*
 * Maps the /api/v1.2/config endpoints onto ConfigResourceV3. Each of the four operations (reading
 * config, updating transaction-log and HAR-log settings, and reading the session-timeout option)
 * hands its arguments in the same order to the v3 method of the same name and returns that
 * Response untouched, so they behave exactly as their v3 counterparts.
 */
package com.welvitro.virtserver.resources.v2;

import com.google.inject.Inject;
import com.welvitro.virtserver.gen.resource.api.v2.ConfigApi;
import com.welvitro.virtserver.resources.v3.ConfigResourceV3;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * V2 config resource, delegating to {@link com.welvitro.virtserver.resources.v3.ConfigResourceV3}.
 */
@Path("/api/v1.2/config")
public class ConfigResourceV2 extends ConfigApi {

    /**
     * Set once by the injected constructor and only read afterwards; unlike the delegate fields of
     * the admin and deployment resources, it is not final.
     */
    private ConfigResourceV3 v3;

    @Inject
    public ConfigResourceV2(ConfigResourceV3 v3) {
        this.v3 = v3;
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response getConfigItems(SecurityContext securityContext, HttpServletRequest httpRequest) {
        return this.v3.getConfigItems(securityContext, httpRequest);
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response updateConfigItem(Integer maxTransactionLog, Boolean enableHarLog, Boolean usePrettyPrint, SecurityContext securityContext, HttpServletRequest httpRequest) {
        // The boxed Integer and Boolean parameters may be null when a client omits them; they are
        // forwarded as is, so v3 decides how an absent value is treated.
        return this.v3.updateConfigItem(maxTransactionLog, enableHarLog, usePrettyPrint, securityContext, httpRequest);
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response updateHarLogConfigItem(Boolean enableRemoveOldHarLogs, Integer keepHarLogTime, String keepHarLogUnit,
                                    SecurityContext securityContext, HttpServletRequest httpRequest) {
        // keepHarLogTime and keepHarLogUnit travel separately as a number and a unit string, and
        // v3 receives both unparsed.
        return this.v3.updateHarLogConfigItem(enableRemoveOldHarLogs, keepHarLogTime, keepHarLogUnit, securityContext, httpRequest);
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response getSessionTimeoutOption(SecurityContext securityContext, HttpServletRequest httpRequest) {
        return this.v3.getSessionTimeoutOption(securityContext, httpRequest);
    }
}
