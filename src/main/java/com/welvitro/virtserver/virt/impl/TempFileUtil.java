package com.welvitro.virtserver.virt.impl;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes an API definition to a temporary file, for the importers that read definitions from a
 * file.
 */
public final class TempFileUtil {
    private TempFileUtil() {
    }

    /**
     * The content is written as UTF-8. The file is removed when the JVM exits.
     */
    public static File createTempFile(String prefix, String suffix, String content) {
        try {
            File file = Files.createTempFile(prefix, suffix).toFile();
            file.deleteOnExit();
            Files.writeString(file.toPath(), content, StandardCharsets.UTF_8);
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write the definition to a temporary file", e);
        }
    }
}
