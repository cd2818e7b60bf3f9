/*
 * Abstract contract behind ConfigApi, with one method per endpoint whose parameters come in the
 * same order the resource passes them.
 */
package com.welvitro.virtserver.gen.resource.api.v2;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public abstract class ConfigApiService {
    public abstract Response getConfigItems(SecurityContext securityContext,HttpServletRequest request) throws NotFoundException;
    public abstract Response getSessionTimeoutOption(SecurityContext securityContext,HttpServletRequest request) throws NotFoundException;
    /**
     * Any of the three settings may be null when the client omitted it, so implementations see
     * "not given" as null rather than as a default value.
     */
    public abstract Response updateConfigItem(Integer maxTransactionLog,Boolean enableHarLog,Boolean usePrettyPrint,SecurityContext securityContext,HttpServletRequest request) throws NotFoundException;
    public abstract Response updateHarLogConfigItem(Boolean enableRemoveOldHarLogs,Integer keepHarLogTime,String keepHarLogUnit,SecurityContext securityContext,HttpServletRequest request) throws NotFoundException;
}
