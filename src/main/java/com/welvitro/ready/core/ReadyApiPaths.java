package com.welvitro.ready.core;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Where the program keeps its files: the installation's <code>bin</code> folder (the home folder, the
 * working directory the start scripts run in), the data directory <code>.readyapi</code> in the
 * user's home, its <code>logs</code> folder and, below that, the <code>virt</code> folder of virt
 * logs (HAR files).
 */
public final class ReadyApiPaths {
    private static final String DATA_DIR_NAME = ".readyapi";
    private static final String LOG_DIR_NAME = "logs";
    private static final String VIRT_LOG_DIR_NAME = "virt";

    private ReadyApiPaths() {
    }

    public static Path readyApiHomeDir() {
        return Paths.get(System.getProperty("user.dir"));
    }

    public static Path relativeToReadyApiHomeDir(String path) {
        return readyApiHomeDir().resolve(path);
    }

    public static Path readyApiDataDir() {
        return Paths.get(System.getProperty("user.home"), DATA_DIR_NAME);
    }

    /**
     * A path below the data directory, made of the given names.
     */
    public static Path relativeToReadyApiDataDir(String... names) {
        return Paths.get(readyApiDataDir().toString(), names);
    }

    /**
     * Creates the directory when missing and checks that it can be written to.
     */
    public static Path ensureExistsAndCanWrite(Path dir) {
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not create " + dir, e);
        }
        if (!Files.isWritable(dir)) {
            throw new IllegalStateException("Cannot write to " + dir);
        }
        return dir;
    }

    public static Path readyApiLogDir() {
        return readyApiDataDir().resolve(LOG_DIR_NAME);
    }

    /**
     * The virt log folder, created when missing.
     */
    public static Path readyApiVirtLogDir() {
        return ensureExistsAndCanWrite(readyApiLogDir().resolve(VIRT_LOG_DIR_NAME));
    }

    public static Path relativeToReadyApiLogDir(String fileName) {
        return readyApiLogDir().resolve(fileName);
    }
}
