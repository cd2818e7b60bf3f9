package com.welvitro.analytics;

import com.welvitro.ready.core.ReadyApiPaths;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AnalyticsUtils {
    private static final Logger log = LoggerFactory.getLogger(AnalyticsUtils.class);
    private static final String USER_ID_FILE = "analytics-user-id.dat";

    private AnalyticsUtils() {
    }

    /**
     * The anonymous id this installation sends analytics under, made once and kept in the
     * ReadyAPI home directory. When it cannot be kept, a new id is used for this run.
     */
    public static synchronized String getOrCreateUniqueUserId() {
        Path file = ReadyApiPaths.relativeToReadyApiHomeDir(USER_ID_FILE);
        try {
            if (Files.isRegularFile(file)) {
                String id = Files.readString(file, StandardCharsets.UTF_8).trim();
                if (!id.isEmpty()) {
                    return id;
                }
            }
            String id = UUID.randomUUID().toString();
            Files.createDirectories(file.getParent());
            Files.writeString(file, id, StandardCharsets.UTF_8);
            return id;
        } catch (IOException e) {
            log.debug("Unable to keep the analytics user id in {}", file, e);
            return UUID.randomUUID().toString();
        }
    }
}
