/*
 * Wraps an AuditLogEntry as a ReadyApiMessage. The constructors either accept a finished entry or
 * build one stamped with the current time, the action's enum name and a SUCCESS result.
 */
package com.welvitro.virtserver.resources.model;

import com.welvitro.ready.core.event.ReadyApiMessage;
import com.welvitro.virtserver.gen.resource.model.v3.AuditLogEntry;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Date;

public class VirtServerAuditMessage implements ReadyApiMessage {

    private final AuditLogEntry auditLogEntry;

    public VirtServerAuditMessage(AuditLogEntry auditLogEntry) {
        this.auditLogEntry = auditLogEntry;
    }

    /**
     * For events without a request or user: description, user name and client host are empty
     * strings, and the deployment id is -1.
     */
    public VirtServerAuditMessage(Audit.Action action, String extraInformation) {
        this.auditLogEntry = new AuditLogEntry()
                .description("")
                .dateTime(new Date())
                .deploymentId(-1L)
                .userName("")
                .clientHost("")
                .action(action.name())
                .extraInformation(extraInformation)
                .result(AuditLogEntry.ResultEnum.SUCCESS);
    }

    /**
     * The client host comes from the request's remote address, so request must not be null.
     */
    public VirtServerAuditMessage(String description, HttpServletRequest request, String userName,
                                  long deploymentId, Audit.Action action, String extraInformation) {
        this.auditLogEntry = new AuditLogEntry()
                .description(description)
                .dateTime(new Date())
                .clientHost(request.getRemoteAddr())
                .userName(userName)
                .deploymentId(deploymentId)
                .extraInformation(extraInformation)
                .action(action.name())
                .result(AuditLogEntry.ResultEnum.SUCCESS);
    }

    /**
     * Reuses the request-less constructor and then replaces its default SUCCESS result with the
     * supplied one.
     */
    public VirtServerAuditMessage(Audit.Action action, String extraInformation, AuditLogEntry.ResultEnum result) {
        this(action, extraInformation);
        auditLogEntry.result(result);
    }

    public AuditLogEntry getAuditLogEntry() {
        return auditLogEntry;
    }
}
