/*
 * Rotates HAR log files and, when enabled, deletes rotated files whose file-name timestamp is
 * older than the configured retention period. run checks the HAR log preference and asks the
 * engine to rotate. It then lists the virt log directory through a filter that parses each name
 * and compares it with a cutoff, and only files that pass are deleted. A failed delete is only
 * logged per file, while a directory that cannot be read or a name that cannot be parsed is
 * reported as a FAILURE message on the event bus.
 */
package com.welvitro.virtserver.quartz;

import com.google.inject.Inject;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.model.AuditLog;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.servicev.core.model.http.impl.HttpVirtEngine;
import com.welvitro.servicev.event.HarLogsRemovedMessage;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This job does the whole har log logic, if {@link ConfigurationContainer#isHarLogEnabled()} preference is set to true.
 * First it calls {@link com.welvitro.servicev.core.model.http.impl.HttpVirtEngine#rotateHarLogFiles()}.
 * After, if the {@link ConfigurationContainer#isRemoveOldHarLogsEnabled()} preference is set to true, it filters out the old
 * har log files based on their saved date and then deletes them.
 */
public class HarLogJob implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(HarLogJob.class);
    /**
     * Expects eight date digits, an underscore and six time digits, matching the timestamp segment
     * of a rotated file name.
     */
    private final DateTimeFormatter harLogFormatter = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");

    private final ConfigurationContainer container;
    private final ReadyApiEventBus eventBus;
    private final HttpVirtEngine virtEngine;

    @Inject
    public HarLogJob(HttpVirtEngine virtEngine, ConfigurationContainer container, ReadyApiEventBus eventBus) {
        this.eventBus = eventBus;
        this.container = container;
        this.virtEngine = virtEngine;
    }

    @Override
    public void run() {
        if (container.isHarLogEnabled()) {
            LOGGER.debug("Running HarLogJob");
            virtEngine.rotateHarLogFiles();
            if (container.isRemoveOldHarLogsEnabled()) {
                // The filter is applied to each directory entry and lets through only files that
                // parseAndCheckIfKeptTooLong judges too old.
                DirectoryStream.Filter<Path> filter = entry -> parseAndCheckIfKeptTooLong(entry.getFileName().toString(), container.getKeepHarLogUnit());
                try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(ReadyApiPaths.readyApiVirtLogDir(), filter)) {
                    // A file that cannot be deleted is logged, and the loop continues with the
                    // remaining files.
                    directoryStream.forEach(path -> {
                        try {
                            Files.delete(path);
                        } catch (IOException ex) {
                            LOGGER.warn("HarLogCleanup job could not delete har logfile: " + path.toString());
                        }
                    });
                } catch (IOException ex) {
                    // Posted when the directory cannot be opened; nothing is deleted in that run.
                    eventBus.postAsync(new HarLogsRemovedMessage("", Instant.now(), "", "HarLogCleanup job could not read the HAR logs directory", AuditLog.ActivityResult.FAILURE));
                }
            }
        }
    }

    /**
     * Returns true only when the name's timestamp lies strictly before now minus the retention
     * period. Any parse failure yields false, so the file is kept.
     */
    private boolean parseAndCheckIfKeptTooLong(String fileName, ChronoUnit unit) {
        boolean result = false;
        try {
            // The timestamp is the text after the first hyphen up to the first dot. A name with no
            // dot, or with its first dot before its first hyphen, makes substring throw
            // IndexOutOfBoundsException, which is caught below.
            String timeStamp = fileName.substring(fileName.indexOf("-") + 1, fileName.indexOf("."));
            LocalDateTime logDate = LocalDateTime.parse(timeStamp, harLogFormatter);
            LocalDateTime keepDate;
            // Calendar units are approximated by day counts: 3 MONTHS means 90 days before now,
            // and 2 WEEKS means 14 days.
            if (unit.equals(ChronoUnit.YEARS)) {
                keepDate = LocalDateTime.now().minus(container.getKeepHarLogTime() * 365, ChronoUnit.DAYS);
            } else if (unit.equals(ChronoUnit.MONTHS)) {
                keepDate = LocalDateTime.now().minus(container.getKeepHarLogTime() * 30, ChronoUnit.DAYS);
            } else if (unit.equals(ChronoUnit.WEEKS)) {
                keepDate = LocalDateTime.now().minus(container.getKeepHarLogTime() * 7, ChronoUnit.DAYS);
            } else {
                keepDate = LocalDateTime.now().minus(container.getKeepHarLogTime(), unit);
            }
            // A file stamped exactly at the cutoff is kept.
            if (logDate.isBefore(keepDate)) {
                result = true;
            }
        } catch (DateTimeException | IndexOutOfBoundsException ex) {
            // The file is reported but left in place, because result is still false.
            eventBus.postAsync(new HarLogsRemovedMessage("", Instant.now(), "", "HarLogCleanup job could not parse the timestamp on logfile: " + fileName, AuditLog.ActivityResult.FAILURE));
        }
        return result;
    }
}
