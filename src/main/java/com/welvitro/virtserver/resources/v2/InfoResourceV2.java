/*
 * Serves audit log entries under /api/v1.2/info in the v2 JSON shape. Both endpoints fetch
 * AuditLogEntry rows through InfoResourceV3.getAuditLogsFromDB, with the general query passing
 * null as the deployment id. Each v3 entry is then converted into a v2 AuditLog, with its action
 * rewritten into a capitalised type string. Any exception from the query or the conversion becomes
 * a response through SvpServerResponse.
 */
package com.welvitro.virtserver.resources.v2;

import com.google.inject.Inject;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.virtserver.gen.resource.api.v2.InfoApi;
import com.welvitro.virtserver.gen.resource.model.v2.AuditLog;
import com.welvitro.virtserver.gen.resource.model.v3.AuditLogEntry;
import com.welvitro.virtserver.resources.SvpServerResponse;
import com.welvitro.virtserver.resources.json.JsonOutput;
import com.welvitro.virtserver.resources.v3.InfoResourceV3;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.text.WordUtils;

/**
 * Info API. Collects different areas of Virt server information.
 */
@Path("/api/v1.2/info")
@ReadyApiEventHandler()
public class InfoResourceV2 extends InfoApi {
    private InfoResourceV3 v3;

    /**
     * Audit log queries are delegated to the V3 info resource.
     *
     * @param v3 info api.
     */
    @Inject
    public InfoResourceV2(InfoResourceV3 v3) {
        this.v3 = v3;
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response getAuditLog(Integer count, Long from, Long to, Boolean sortAscending, SecurityContext securityContext, HttpServletRequest httpRequest) {
        try {
            // count, from, to and sortAscending are forwarded unchecked; passing null instead of a
            // deployment id is the only difference from the per-deployment query below.
            List<AuditLogEntry> auditLogEntries = this.v3.getAuditLogsFromDB(null, count, from, to, sortAscending);
            return createAuditLogResponse(auditLogEntries);
        } catch (Exception e) {
            return SvpServerResponse.respond(e);
        }
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response getAuditLogByDeploymentID(Long deploymentID, Integer count, Long from, Long to, Boolean sortAscending, SecurityContext securityContext, HttpServletRequest httpRequest) {
        try {
            List<AuditLogEntry> auditLogEntries = this.v3.getAuditLogsFromDB(deploymentID, count, from, to, sortAscending);
            return createAuditLogResponse(auditLogEntries);
        } catch (Exception e) {
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Builds one v2 AuditLog per entry in the same order. getResult() and getDateTime() are
     * dereferenced, so an entry with either null throws, and the caller's catch reports it.
     */
    private Response createAuditLogResponse(List<AuditLogEntry> auditLogEntries) {
        List<AuditLog> auditLogs = auditLogEntries.stream()
                .map(auditLogEntry -> {
                    // capitalizeFully lowercases the action and capitalises each
                    // underscore-separated word, e.g. HAR_LOGS_REMOVED becomes Har_Logs_Removed;
                    // fixCapitalization then turns that into HAR_Logs_Removed.
                    return new AuditLog()
                            .type(
                                    fixCapitalization(
                                            WordUtils.capitalizeFully(auditLogEntry.getAction(), '_')))
                            .result(auditLogEntry.getResult().name())
                            .timeInMillis(auditLogEntry.getDateTime().getTime())
                            .desciption(auditLogEntry.getDescription())
                            .clientHost(auditLogEntry.getClientHost())
                            .userID(auditLogEntry.getUserName())
                            .deploymentID(auditLogEntry.getDeploymentId())
                            .extraInformation(auditLogEntry.getExtraInformation())
                            .auditLogId(auditLogEntry.getAuditLogId());
                })
                .collect(Collectors.toList());
        return SvpServerResponse.jsonOK(JsonOutput.output(auditLogs));
    }

    /**
     * Null passes through, just as capitalizeFully returns null for null. replace is
     * case-sensitive and acts on every occurrence, so Har_Har_Log becomes HAR_HAR_Log.
     */
    private String fixCapitalization(String action) {
        if (action == null) {
            return null;
        }

        return action.replace("Har_", "HAR_");
    }
}
