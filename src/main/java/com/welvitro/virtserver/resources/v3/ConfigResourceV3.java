/*
 * Exposes reading and partial updating of server settings held in the shared
 * ConfigurationContainer. Each update method treats null parameters as "leave unchanged" and
 * applies the non-null ones in a fixed order. For each change it appends a From/To phrase to a log
 * message and records the new value in a map. It then posts a ConfigUpdatedMessage asynchronously
 * on success, when nothing was supplied, and when an exception is thrown. The read methods return
 * the container's option maps as JSON and, on failure, post a VirtServerAuditMessage instead.
 * Setters are applied one after another, so an exception midway leaves the earlier settings
 * already changed.
 */
package com.welvitro.virtserver.resources.v3;

import com.eviware.soapui.support.MessageSupport;
import com.google.inject.Inject;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.model.AuditLog;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.servicev.event.ConfigUpdatedMessage;
import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.gen.resource.api.v3.ConfigApi;
import com.welvitro.virtserver.gen.resource.model.v3.AuditLogEntry;
import com.welvitro.virtserver.resources.SvpServerResponse;
import com.welvitro.virtserver.resources.json.JsonOutput;
import com.welvitro.virtserver.resources.model.Audit;
import com.welvitro.virtserver.resources.model.VirtServerAuditMessage;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

/**
 * Resource to handle requests about VirtServer config settings
 */
@Path("/api/v3/config")
public class ConfigResourceV3 extends ConfigApi {

    /**
     * Start of every change message. Each applied setting appends " <Name> From <old> To <new>" to
     * it.
     */
    private static final String UPDATE_SETTINGS_PREFIX = "Updating settings";
    /**
     * Used with " supplied" appended by updateConfigItem, and without it by setTimeoutOptions, so
     * the two failure texts differ.
     */
    private static final String NO_CONFIG_ITEM_TO_CHANGE_ERROR = "No config item to change";
    /**
     * Localised message bundle keyed by this class. Only the session-options read uses it.
     */
    private static final MessageSupport messages = MessageSupport.getMessages(ConfigResourceV3.class);

    /**
     * Shared configuration state. The reads and writes here change server-wide settings, not
     * per-user settings.
     */
    private final ConfigurationContainer configurationContainer;
    private final ReadyApiEventBus eventBus;

    @Inject
    public ConfigResourceV3(ConfigurationContainer configurationContainer, ReadyApiEventBus eventBus) {
        this.configurationContainer = configurationContainer;
        this.eventBus = eventBus;
    }

    /**
     * Get current server configuration options.
     *
     * @return List with config items or an error response.
     */
    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response getConfigItems(SecurityContext sc, HttpServletRequest hsr) {
        try {
            // Serialises whatever getAllOptions returns. Any exception in reading or serialising
            // falls to the catch.
            return SvpServerResponse.jsonOK(JsonOutput.output(configurationContainer.getAllOptions()), Response.Status.OK.getStatusCode());
        } catch (Exception e) {
            // A failed read is audited under the CONFIG_UPDATE action, although nothing was
            // changed.
            eventBus.postAsync(new VirtServerAuditMessage(Audit.Action.CONFIG_UPDATE, "Could not get configuration", AuditLogEntry.ResultEnum.FAILURE));
            // The error response is built from the exception itself. Its status depends on how
            // SvpServerResponse maps that exception type.
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Update virt config items.
     *
     * @param maxTransactionLog    new value for Max Transaction log settings
     * @param enableHarLog         new value for HAR log flag
     * @param usePrettyPrint       new value for pretty print flag
     * @return Response with (200, list of changed items) or an error response
     */
    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response updateConfigItem(Integer maxTransactionLog, Boolean enableHarLog, Boolean usePrettyPrint, SecurityContext sc, HttpServletRequest hsr) {
        // Starts empty so the catch block can still audit with a user ID when the principal lookup
        // throws, for example when getUserPrincipal() returns null.
        String userID = "";
        try {
            userID = sc.getUserPrincipal().getName();

            // One builder collects every change, so a single request yields one combined message
            // and one audit event.
            StringBuilder configUpdateSB = new StringBuilder(UPDATE_SETTINGS_PREFIX);
            boolean changed = false;
            Map<String, Object> result = new HashMap<>();
            Map<String, Object> newValues = new HashMap<>();
            // For example, maxTransactionLog=100 with a stored value of 50 adds "
            // MaxTransactionLog From 50 To 100" and newValues {maxTransactionLog=100}.
            if(maxTransactionLog != null) {
                configUpdateSB.append(" MaxTransactionLog From ").append(configurationContainer.getMaxTransactionLog());
                configurationContainer.setMaxTransactionLog(maxTransactionLog);
                // The "To" part and newValues are read back from the container after the setter
                // runs. They report the stored value, not the raw argument.
                configUpdateSB.append(" To ").append(configurationContainer.getMaxTransactionLog());
                newValues.put("maxTransactionLog", configurationContainer.getMaxTransactionLog());
                changed = true;
            }
            if (enableHarLog != null) {
                configUpdateSB.append(" HarLogEnabled From ").append(configurationContainer.isHarLogEnabled());
                configurationContainer.setHarLogEnabled(enableHarLog);
                configUpdateSB.append(" To ").append(configurationContainer.isHarLogEnabled());
                newValues.put("enableHarLog", configurationContainer.isHarLogEnabled());
                changed = true;
            }
            if (usePrettyPrint != null) {
                configUpdateSB.append(" UsePrettyPrint From ").append(configurationContainer.usingPrettyPrint());
                configurationContainer.setUsePrettyPrint(usePrettyPrint);
                configUpdateSB.append(" To ").append(configurationContainer.usingPrettyPrint());
                newValues.put("usePrettyPrint", configurationContainer.usingPrettyPrint());
                changed = true;
            }
            // Any single non-null parameter is enough. The response then holds "message" and
            // "newValues", and a SUCCESS audit event is posted with the caller's remote host.
            if (changed) {
                result.put("message", configUpdateSB.toString());
                result.put("newValues", newValues);
                eventBus.postAsync(new ConfigUpdatedMessage(userID, Instant.now(), hsr.getRemoteHost(), configUpdateSB.toString(), AuditLog.ActivityResult.SUCCESS));
                return SvpServerResponse.jsonOK(JsonOutput.output(result), Response.Status.OK.getStatusCode());
            }
            // All three parameters were null. Nothing changed, a FAILURE is audited, and the error
            // response is built from an IllegalArgumentException.
            eventBus.postAsync(new ConfigUpdatedMessage(userID, Instant.now(), hsr.getRemoteHost(), NO_CONFIG_ITEM_TO_CHANGE_ERROR + " supplied", AuditLog.ActivityResult.FAILURE));
            return SvpServerResponse.respond(new IllegalArgumentException(NO_CONFIG_ITEM_TO_CHANGE_ERROR + " supplied"));
        } catch (Exception e) {
            // Also reached after some settings were already applied. Those changes stay in place,
            // but only the exception message is audited.
            eventBus.postAsync(new ConfigUpdatedMessage(userID, Instant.now(), hsr.getRemoteHost(), e.getMessage(), AuditLog.ActivityResult.FAILURE));
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Update har log settings.
     *
     * @param enableRemoveOldHarLogs new value for remove old har logs settings
     * @param keepHarLogTime         new value for keep har log time
     * @param keepHarLogUnit         new value for keep har log time unit
     * @return Response with (200, list of changed items) or an error response
     */
    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response updateHarLogConfigItem(Boolean enableRemoveOldHarLogs, Integer keepHarLogTime, String keepHarLogUnit, SecurityContext sc, HttpServletRequest hsr) {
        // Same pattern as updateConfigItem, applied to the HAR log retention settings.
        String userID = "";
        try {
            userID = sc.getUserPrincipal().getName();

            StringBuilder configUpdateSB = new StringBuilder(UPDATE_SETTINGS_PREFIX);
            boolean changed = false;
            Map<String, Object> result = new HashMap<>();
            Map<String, Object> newValues = new HashMap<>();
            // Turns automatic removal of old HAR logs on or off. Each value is read back from the
            // container into the message and newValues.
            if (enableRemoveOldHarLogs != null) {
                configUpdateSB.append(" RemoveOldHarLogsEnabled From ").append(configurationContainer.isRemoveOldHarLogsEnabled());
                configurationContainer.setRemoveOldHarLogsEnabled(enableRemoveOldHarLogs);
                configUpdateSB.append(" To ").append(configurationContainer.isRemoveOldHarLogsEnabled());
                newValues.put("enableRemoveOldHarLogs", configurationContainer.isRemoveOldHarLogsEnabled());
                changed = true;
            }
            if (keepHarLogTime != null) {
                configUpdateSB.append(" KeepHarLogTime From ").append(configurationContainer.getKeepHarLogTime());
                configurationContainer.setKeepHarLogTime(keepHarLogTime);
                configUpdateSB.append(" To ").append(configurationContainer.getKeepHarLogTime());
                newValues.put("keepHarLogTime", configurationContainer.getKeepHarLogTime());
                changed = true;
            }
            // The unit string is passed to the container as is. This method does not validate it.
            if (keepHarLogUnit != null) {
                configUpdateSB.append(" KeepHarLogUnit From ").append(configurationContainer.getKeepHarLogUnit());
                configurationContainer.setKeepHarLogUnit(keepHarLogUnit);
                configUpdateSB.append(" To ").append(configurationContainer.getKeepHarLogUnit());
                newValues.put("keepHarLogUnit", configurationContainer.getKeepHarLogUnit());
                changed = true;
            }
            if (changed) {
                result.put("message", configUpdateSB.toString());
                result.put("newValues", newValues);
                eventBus.postAsync(new ConfigUpdatedMessage(userID, Instant.now(), hsr.getRemoteHost(), configUpdateSB.toString(), AuditLog.ActivityResult.SUCCESS));
                return SvpServerResponse.jsonOK(JsonOutput.output(result), Response.Status.OK.getStatusCode());
            }
            // Unlike updateConfigItem, this text is inline rather than built from
            // NO_CONFIG_ITEM_TO_CHANGE_ERROR.
            eventBus.postAsync(new ConfigUpdatedMessage(userID, Instant.now(), hsr.getRemoteHost(), "No har config item to change supplied", AuditLog.ActivityResult.FAILURE));
            return SvpServerResponse.respond(new IllegalArgumentException("No har config item to change supplied"));
        } catch (Exception e) {
            // Settings applied before the exception remain changed.
            eventBus.postAsync(new ConfigUpdatedMessage(userID, Instant.now(), hsr.getRemoteHost(), e.getMessage(), AuditLog.ActivityResult.FAILURE));
            return SvpServerResponse.respond(e);
        }
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response getSessionTimeoutOption(SecurityContext sc, HttpServletRequest hsr) {
        try {
            return SvpServerResponse.jsonOK(JsonOutput.output(configurationContainer.getSessionOptions()), Response.Status.OK.getStatusCode());
        } catch (Exception e) {
            // The failure text comes from the message bundle rather than a literal, and it is
            // audited under CONFIG_UPDATE.
            eventBus.postAsync(new VirtServerAuditMessage(Audit.Action.CONFIG_UPDATE, messages.get("ConfigResourceV3.Unable.Load.Configuration"), AuditLogEntry.ResultEnum.FAILURE));
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Update session timeout options.
     */
    @Override
    @RequiresAuthentication
    @AllowedUsers(Role.ADMIN)
    public Response setTimeoutOptions(Integer sessionTimeoutValue, Boolean enableSessionTimeout, Integer idleTimeout, SecurityContext sc, HttpServletRequest hsr) {
        String userID = "";
        try {
            userID = sc.getUserPrincipal().getName();

            StringBuilder configUpdateSB = new StringBuilder(UPDATE_SETTINGS_PREFIX);
            boolean changed = false;
            Map<String, Object> result = new HashMap<>();
            Map<String, Object> newValues = new HashMap<>();
            if (sessionTimeoutValue != null) {
                configUpdateSB.append(" sessionTimeoutLimit From ").append(configurationContainer.getSessionTimeoutLimit());
                configurationContainer.setSessionTimeoutLimit(sessionTimeoutValue);
                // Unlike the other update methods, the "To" part and newValues echo the request
                // argument instead of reading the container back after the setter.
                configUpdateSB.append(" To ").append(sessionTimeoutValue);
                newValues.put("sessionTimeoutLimit", sessionTimeoutValue);
                changed = true;
            }
            if (enableSessionTimeout != null) {
                configUpdateSB.append(" sessionTimeLimitEnabled From ").append(configurationContainer.isSessionTimeLimitEnabled());
                configurationContainer.setSessionTimeLimitEnabled(enableSessionTimeout);
                // For example, enableSessionTimeout=false when it was enabled adds "
                // sessionTimeLimitEnabled From true To false".
                configUpdateSB.append(" To ").append(enableSessionTimeout);
                newValues.put("sessionTimeLimitEnabled", enableSessionTimeout);
                changed = true;
            }
            if (idleTimeout != null) {
                configUpdateSB.append(" idleTimeout From ").append(configurationContainer.getIdleTimeout());
                configurationContainer.setIdleTimeout(idleTimeout);
                configUpdateSB.append(" To ").append(idleTimeout);
                newValues.put("idleTimeout", idleTimeout);
                changed = true;
            }
            // At least one of the three timeout parameters was non-null. The combined message is
            // both returned and audited as SUCCESS.
            if (changed) {
                result.put("message", configUpdateSB.toString());
                result.put("newValues", newValues);
                eventBus.postAsync(new ConfigUpdatedMessage(userID, Instant.now(), hsr.getRemoteHost(), configUpdateSB.toString(), AuditLog.ActivityResult.SUCCESS));
                return SvpServerResponse.jsonOK(JsonOutput.output(result), Response.Status.OK.getStatusCode());
            }
            // This failure text has no " supplied" suffix, so it differs from the one that
            // updateConfigItem reports.
            eventBus.postAsync(new ConfigUpdatedMessage(userID, Instant.now(), hsr.getRemoteHost(), NO_CONFIG_ITEM_TO_CHANGE_ERROR, AuditLog.ActivityResult.FAILURE));
            return SvpServerResponse.respond(new IllegalArgumentException(NO_CONFIG_ITEM_TO_CHANGE_ERROR));
        } catch (Exception e) {
            // Earlier timeout settings stay applied when a later setter throws, and only the
            // exception message is audited.
            eventBus.postAsync(new ConfigUpdatedMessage(userID, Instant.now(), hsr.getRemoteHost(), e.getMessage(), AuditLog.ActivityResult.FAILURE));
            return SvpServerResponse.respond(e);
        }
    }
}
