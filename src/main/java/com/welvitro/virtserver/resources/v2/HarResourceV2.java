/*
 * Lists, deletes and downloads HAR log files in the Ready API virt log directory under
 * /api/v1.2/har. Listing is done here with a DirectoryStream. Deletion and download build a
 * DirectoryStream.Filter over file names and hand it, with the caller's user name and remote host,
 * to HarService. When a call throws, the method posts a failed HarLogsRemovedMessage to the event
 * bus asynchronously and answers through SvpServerResponse, so failures are recorded even for
 * read-only calls.
 */
package com.welvitro.virtserver.resources.v2;

import com.google.inject.Inject;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.readyapi.license.server.LicenseCheck;
import com.welvitro.servicev.core.model.AuditLog;
import com.welvitro.servicev.event.HarLogsRemovedMessage;
import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.gen.resource.api.v2.HarApi;
import com.welvitro.virtserver.resources.SvpServerResponse;
import com.welvitro.virtserver.resources.json.JsonOutput;
import com.welvitro.virtserver.resources.model.HarLogFile;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;
import com.welvitro.virtserver.service.HarService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HAR resource that describes all options related to HAR files.
 *
 */
@Path("/api/v1.2/har")
public class HarResourceV2 extends HarApi {
    private static final Logger LOGGER = LoggerFactory.getLogger(HarResourceV2.class);

    private final HarService harService;

    private final ReadyApiEventBus eventBus;

    @Inject
    public HarResourceV2(ReadyApiEventBus eventBus, HarService harService) {
        this.eventBus = eventBus;
        this.harService = harService;
    }

    @RequiresAuthentication
    @AllowedUsers({Role.ADMIN})
    @LicenseCheck(allowGracePeriod = true)
    @Override
    public Response getFilesInformation(SecurityContext securityContext, HttpServletRequest httpRequest) {
        // Initialised before the try so the catch blocks can reference it; if reading the
        // principal fails, the failure event is posted with this initial value.
        String userID = "";
        try {
            userID = securityContext.getUserPrincipal().getName();

            // Opened in try-with-resources, so the stream is closed on both the return and the
            // IOException path; entries come in whatever order the directory yields them.
            try (DirectoryStream<java.nio.file.Path> directoryStream = Files.newDirectoryStream(ReadyApiPaths.readyApiVirtLogDir())) {
                List<HarLogFile> files = new ArrayList<>();
                directoryStream.forEach(f -> {
                    try {
                        // A file whose size cannot be read is logged and skipped rather than
                        // failing the whole listing, so the result can hold fewer entries than the
                        // directory.
                        HarLogFile file = new HarLogFile(f.getFileName().toString(), Files.size(f));
                        files.add(file);
                    } catch (IOException e) {
                        LOGGER.warn("Could not read information about file: " + f.getFileName().toString());
                    }
                });
                return SvpServerResponse.jsonOK(JsonOutput.output(files));
            } catch (IOException ex) {
                // Only a failure to open or iterate the directory lands here, answered with a bare
                // 500; other exceptions reach the outer catch, where SvpServerResponse picks the
                // status.
                eventBus.postAsync(new HarLogsRemovedMessage(userID, Instant.now(), httpRequest.getRemoteHost(), "Could not read the HAR logs directory", AuditLog.ActivityResult.FAILURE));
                return SvpServerResponse.respond(500);
            }

        } catch (Exception exception) {
            // Any other exception, such as a missing principal, produces a failure event carrying
            // the exception message and a response built from that exception.
            eventBus.postAsync(new HarLogsRemovedMessage(userID, Instant.now(), httpRequest.getRemoteHost(), exception.getMessage(), AuditLog.ActivityResult.FAILURE));
            return SvpServerResponse.respond(exception);
        }
    }

    @RequiresAuthentication
    @AllowedUsers({Role.ADMIN})
    @Override
    public Response removeFile(String filename, SecurityContext securityContext, HttpServletRequest httpRequest) {
        String userID = "";
        try {
            userID = securityContext.getUserPrincipal().getName();

            // Compares only the last path element as an exact, case-sensitive string, so only an
            // entry named exactly filename reaches the service.
            DirectoryStream.Filter<java.nio.file.Path> filter = path -> path.getFileName().toString().equals(filename);
            return harService.removeFiltered(filter, userID, httpRequest.getRemoteHost());

        } catch (Exception exception) {
            eventBus.postAsync(new HarLogsRemovedMessage(userID, Instant.now(), httpRequest.getRemoteHost(), exception.getMessage(), AuditLog.ActivityResult.FAILURE));
            return SvpServerResponse.respond(exception);
        }
    }

    @RequiresAuthentication
    @AllowedUsers({Role.ADMIN})
    @Override
    public Response removeFiles(List<String> fileList, SecurityContext securityContext, HttpServletRequest httpRequest) {
        String userID = "";
        try {
            userID = securityContext.getUserPrincipal().getName();

            //use all if no filenames given
            DirectoryStream.Filter<java.nio.file.Path> filter;
            // A null list selects every entry, but an empty list selects none because contains
            // never succeeds; with ["a.har", "b.har"], only those two names pass.
            if (fileList == null) {
                filter = (path) -> true;
            } else {
                filter = (path) -> fileList.contains(path.getFileName().toString());
            }

            return harService.removeFiltered(filter, userID, httpRequest.getRemoteHost());
        } catch (Exception exception) {
            eventBus.postAsync(new HarLogsRemovedMessage(userID, Instant.now(), httpRequest.getRemoteHost(), exception.getMessage(), AuditLog.ActivityResult.FAILURE));
            return SvpServerResponse.respond(exception);
        }
    }

    @RequiresAuthentication
    @AllowedUsers({Role.ADMIN})
    @LicenseCheck(allowGracePeriod = true)
    @Override
    public Response fetchFiles(List<String> fileList, SecurityContext securityContext, HttpServletRequest httpRequest) {
        // Unlike removeFiles, a null list is refused with 400 before the principal is read, and no
        // failure event is posted for it.
        if (fileList == null) {
            return SvpServerResponse.respond(Response.Status.BAD_REQUEST.getStatusCode(), "No filenames provided in request body");
        }
        String userID = "";
        try {
            userID = securityContext.getUserPrincipal().getName();

            //match files by their filename
            DirectoryStream.Filter<java.nio.file.Path> filter = path -> fileList.contains(path.getFileName().toString());
            return harService.fetchFiltered(filter, userID, httpRequest.getRemoteHost());
        } catch (Exception exception) {
            eventBus.postAsync(new HarLogsRemovedMessage(userID, Instant.now(), httpRequest.getRemoteHost(), exception.getMessage(), AuditLog.ActivityResult.FAILURE));
            return SvpServerResponse.respond(exception);
        }
    }
}
