/*
 * Defines what ConfigApi calls: each abstract method gets the already converted query values and
 * the caller's SecurityContext, and returns the whole HTTP Response, status included.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * One method per config endpoint. Query parameters the client leaves out arrive as null.
 */
public abstract class ConfigApiService {
    public abstract Response getConfigItems(SecurityContext securityContext) throws NotFoundException;

    public abstract Response getSessionTimeoutOption(SecurityContext securityContext) throws NotFoundException;

    /**
     * Two Integer parameters sit in this signature, so swapping them would still compile against
     * ConfigApi's positional call.
     */
    public abstract Response setTimeoutOptions(Integer sessionTimeoutValue, Boolean enableSessionTimeout, Integer idleTimeout, SecurityContext securityContext) throws NotFoundException;

    public abstract Response updateConfigItem(Integer maxTransactionLog, Boolean enableHarLog, Boolean usePrettyPrint, SecurityContext securityContext) throws NotFoundException;

    public abstract Response updateHarLogConfigItem(Boolean enableRemoveOldHarLogs, Integer keepHarLogTime, String keepHarLogUnit, SecurityContext securityContext) throws NotFoundException;
}
