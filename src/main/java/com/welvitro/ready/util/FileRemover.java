package com.welvitro.ready.util;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Files and folders (for example temporary ones) that are deleted when the program ends. The
 * deletion runs from {@link ShutdownHook}, which the program's Guice module creates at start.
 */
public final class FileRemover {
    private static final Logger log = LoggerFactory.getLogger(FileRemover.class);
    private static final Set<File> FILES = ConcurrentHashMap.newKeySet();

    private FileRemover() {
    }

    public static void removeOnExit(File file) {
        FILES.add(file);
    }

    static void removeAll() {
        for (File file : FILES) {
            try (Stream<Path> paths = file.exists() ? Files.walk(file.toPath()) : Stream.empty()) {
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            } catch (IOException e) {
                log.warn("Could not delete {}", file, e);
            }
        }
        FILES.clear();
    }

    /**
     * Registers the JVM shutdown hook that deletes the registered files.
     */
    public static class ShutdownHook {
        @Inject
        public ShutdownHook() {
            Runtime.getRuntime().addShutdownHook(new Thread(FileRemover::removeAll, "file-remover"));
        }
    }
}
