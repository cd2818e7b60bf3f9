/*
 * Lists the virtualization log directory through a caller-supplied filter, then either deletes the
 * matching HAR log files or streams them back as one zip download. Each outcome becomes an HTTP
 * status and an asynchronous audit message on the event bus. Before a file is deleted or read, the
 * virtualization engine is asked to rotate the log of that name. Deletion and its audit run inside
 * the request. For fetching, the file list is fixed during the request, but rotation, zipping and
 * the success audit happen later, when the response body is written.
 */
package com.welvitro.virtserver.service;

import com.google.inject.Inject;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.model.AuditLog;
import com.welvitro.servicev.core.model.http.impl.HttpVirtEngine;
import com.welvitro.servicev.event.HarLogsRemovedMessage;
import com.welvitro.virtserver.event.HarLogsFetchedMessage;
import com.welvitro.virtserver.resources.SvpServerResponse;
import com.welvitro.virtserver.resources.json.JsonOutput;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import joptsimple.internal.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes or fetches log files that match the given filter.
 */
public class HarService {
    /**
     * NO_FILES_FOUND_MESSAGE and COULD_NOT_READ_LOG_FILES_MESSAGE are the audit texts for the two
     * fetch failures; HAR_LOGS_ZIP_FILENAME is the download name sent in Content-Disposition.
     */
    public static final String NO_FILES_FOUND_MESSAGE = "No files found with specified names";
    public static final String COULD_NOT_READ_LOG_FILES_MESSAGE = "Could not read har log files";
    public static final String HAR_LOGS_ZIP_FILENAME = "har-logs.zip";
    private static final String AUDIT_LOG_LIST_SEPARATOR = ", ";
    private static final Logger LOGGER = LoggerFactory.getLogger(HarService.class);

    private final ReadyApiEventBus eventBus;
    private final HttpVirtEngine virtEngine;


    @Inject
    public HarService(ReadyApiEventBus deploymentEventBus, HttpVirtEngine virtEngine) {
        eventBus = deploymentEventBus;
        this.virtEngine = virtEngine;
    }

    /**
     * Each matching file is rotated and then deleted. The status is 404 when nothing matches, and
     * 500 when the directory cannot be opened or no file could be deleted; otherwise
     * successfulDeletion decides it from the per-file results.
     */
    public Response removeFiltered(DirectoryStream.Filter<Path> filter, String userID, String remoteHost) {
        try (DirectoryStream<Path> harLogsDirectoryStream = Files.newDirectoryStream(ReadyApiPaths.readyApiVirtLogDir(), filter)) {
            Iterator<Path> harFileIterator = harLogsDirectoryStream.iterator();
            if (!harFileIterator.hasNext()) {
                eventBus.postAsync(new HarLogsRemovedMessage(userID, Instant.now(), remoteHost, "The har log file does not exist", AuditLog.ActivityResult.FAILURE));
                return SvpServerResponse.respond(404);
            }

            List<String> notDeletedFiles = new ArrayList<>();
            List<String> deletedFiles = new ArrayList<>();
            // An IOException while handling one file only puts that file on the failed list, so
            // the remaining files are still processed.
            harFileIterator.forEachRemaining(harFile -> {
                try {
                    String harLogFile = harFile.getFileName().toString();
                    virtEngine.rotateHarLogFileByHarLogFileName(harLogFile);
                    Files.delete(harFile);
                    deletedFiles.add(harLogFile);
                } catch (IOException ex) {
                    notDeletedFiles.add(harFile.getFileName().toString());
                }
            });
            if (deletedFiles.isEmpty()) {
                eventBus.postAsync(new HarLogsRemovedMessage(userID, Instant.now(), remoteHost, "Could not delete any files", AuditLog.ActivityResult.FAILURE));
                return SvpServerResponse.respond(500);
            }

            return successfulDeletion(deletedFiles, notDeletedFiles, userID, remoteHost);
        } catch (IOException ex) {
            eventBus.postAsync(new HarLogsRemovedMessage(userID, Instant.now(), remoteHost, "The har log file directory could not be opened", AuditLog.ActivityResult.FAILURE));
            return SvpServerResponse.respond(500);
        }
    }

    /**
     * Runs only when at least one file was deleted, so the audit result is always SUCCESS, and the
     * status shows completeness: 200 with the JSON list of deleted names when nothing failed, 202
     * when some failed. Example: a and b deleted but c failed gives "Deleted files: a, b and
     * failed to delete files: c" and status 202.
     */
    private Response successfulDeletion(List<String> deletedFiles, List<String> notDeletedFiles, String userID, String remoteHost) {
        StringBuilder auditMessage = new StringBuilder();
        auditMessage.append("Deleted files: ").append(Strings.join(deletedFiles, AUDIT_LOG_LIST_SEPARATOR));
        if (notDeletedFiles.isEmpty()) {
            eventBus.postAsync(
                    new HarLogsRemovedMessage(userID, Instant.now(), remoteHost, auditMessage.toString(),
                    AuditLog.ActivityResult.SUCCESS
            ));
            return SvpServerResponse.jsonOK(JsonOutput.output(deletedFiles));
        }
        auditMessage.append(" and failed to delete files: ").append(Strings.join(notDeletedFiles, AUDIT_LOG_LIST_SEPARATOR));
        eventBus.postAsync(
                new HarLogsRemovedMessage(userID, Instant.now(), remoteHost, auditMessage.toString(),
                AuditLog.ActivityResult.SUCCESS
        ));
        return SvpServerResponse.jsonOK(JsonOutput.output(deletedFiles), 202);
    }

    /**
     * Returns 404 with a failure audit when nothing matches and 500 when the directory cannot be
     * listed; otherwise returns 200 with a zip body that getZipStream produces lazily.
     */
    public Response fetchFiltered(DirectoryStream.Filter<Path> filter, String userID, String remoteHost) {
        try (DirectoryStream<Path> harLogsDirectoryStream =
                     Files.newDirectoryStream(ReadyApiPaths.readyApiVirtLogDir(), filter)) {
            // The paths are copied into a list here because the directory stream is closed when
            // this method returns, before the zip body is written.
            final List<Path> paths = getFileList(harLogsDirectoryStream);
            if (paths.isEmpty()) {
                eventBus.postAsync(new HarLogsFetchedMessage(userID, Instant.now(), remoteHost, NO_FILES_FOUND_MESSAGE,
                        AuditLog.ActivityResult.FAILURE));
                return SvpServerResponse.respond(404);
            }
            return createZipResponse(getZipStream(paths, userID, remoteHost));
        } catch (IOException e) {
            eventBus.postAsync(new HarLogsFetchedMessage(userID, Instant.now(), remoteHost, COULD_NOT_READ_LOG_FILES_MESSAGE,
                    AuditLog.ActivityResult.FAILURE));
            LOGGER.error(COULD_NOT_READ_LOG_FILES_MESSAGE, e);
            return SvpServerResponse.respond(500);
        }
    }

    private List<Path> getFileList(DirectoryStream<Path> harLogsDirectoryStream) {
        return StreamSupport.stream(harLogsDirectoryStream.spliterator(), false).collect(Collectors.toList());
    }

    /**
     * The returned lambda runs when the container writes the response, after fetchFiltered has
     * returned. Each file is rotated and then copied into its own entry. A file whose copy throws
     * IOException is listed as not fetched, and the loop goes on. The audit result is SUCCESS even
     * if every copy failed, and it is posted only after the archive is finished.
     */
    private StreamingOutput getZipStream(final List<Path> paths, String userID, String remoteHost) {
        return outputStream -> {
            final List<String> fetchedFiles = new ArrayList<>();
            final List<String> notFetchedFiles = new ArrayList<>();
            try (ZipOutputStream zipOutputStream =
                         new ZipOutputStream(new BufferedOutputStream(outputStream))) {
                String harLogFile;
                for (Path path : paths) {
                    harLogFile = path.getFileName().toString();
                    virtEngine.rotateHarLogFileByHarLogFileName(harLogFile);
                    try {
                        addFileToZipStream(zipOutputStream, path);
                        fetchedFiles.add(harLogFile);
                    } catch (IOException e) {
                        notFetchedFiles.add(harLogFile);
                    }
                }
                // finish writes the zip's central directory and flush pushes the buffered bytes
                // out before the audit is posted; leaving the try block then closes the response
                // stream as well.
                zipOutputStream.finish();
                zipOutputStream.flush();
                eventBus.postAsync(new HarLogsFetchedMessage(userID, Instant.now(), remoteHost,
                        createFetchFilesAuditLogMessage(fetchedFiles, notFetchedFiles),
                        AuditLog.ActivityResult.SUCCESS));
            }
        };
    }

    /**
     * Entries are named by file name alone, so the archive has no folders. Names from one
     * directory listing are distinct, so no entry name repeats.
     */
    private void addFileToZipStream(ZipOutputStream zipOutputStream, Path path) throws IOException {
        ZipEntry zipEntry = new ZipEntry(path.getFileName().toString());
        zipOutputStream.putNextEntry(zipEntry);
        Files.copy(path, zipOutputStream);
        zipOutputStream.closeEntry();
    }

    /**
     * An empty fetched list still yields "Fetched files: " followed by nothing; the failure part
     * is added only when something failed.
     */
    private String createFetchFilesAuditLogMessage(List<String> fetchedFiles, List<String> notFetchedFiles) {
        StringBuilder auditMessage = new StringBuilder();
        auditMessage.append("Fetched files: ").append(Strings.join(fetchedFiles, AUDIT_LOG_LIST_SEPARATOR));
        if(!notFetchedFiles.isEmpty()) {
            auditMessage.append(" and failed to fetch files: ").append(Strings.join(notFetchedFiles,
                    AUDIT_LOG_LIST_SEPARATOR));
        }
        return auditMessage.toString();
    }

    /**
     * The status is fixed at 200 before any zip byte is written, and the body is marked as an
     * attachment named har-logs.zip.
     */
    private Response createZipResponse(StreamingOutput streamingOutput) {
        final Response.ResponseBuilder responseBuilder =
                Response.status(200)
                        .header("Content-Type", "application/zip")
                        .header("Content-Disposition", "attachment; filename=\"" + HAR_LOGS_ZIP_FILENAME + "\"");

        responseBuilder.entity(streamingOutput);
        return responseBuilder.build();
    }
}
