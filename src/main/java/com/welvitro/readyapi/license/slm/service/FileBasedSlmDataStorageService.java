/*
 * Stores one program's SLM data as a properties file called "slm" plus the name and ".properties"
 * in the token directory from the PathProvider. load returns an empty set when the file is absent,
 * store rewrites the whole file, and clear deletes it. All three are synchronized on the instance
 * so they do not interleave, and each wraps an I/O error in UncheckedIOException.
 */
package com.welvitro.readyapi.license.slm.service;

import com.google.inject.Inject;
import com.welvitro.ready.license.slm.storage.PathProvider;
import com.welvitro.ready.license.slm.storage.service.SlmDataStorageService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Keeps the SLM data of one program in a properties file, named after the program, in the
 * directory its PathProvider gives. Guice injects the PathProvider into the bound instance.
 */
public class FileBasedSlmDataStorageService implements SlmDataStorageService {
    private final String name;
    /**
     * Set by setter injection after construction; any load, store or clear before that fails.
     */
    private PathProvider pathProvider;

    public FileBasedSlmDataStorageService(String name) {
        this.name = name;
    }

    @Inject
    void setPathProvider(PathProvider pathProvider) {
        this.pathProvider = pathProvider;
    }

    @Override
    public synchronized Properties load() {
        Properties data = new Properties();
        Path file = getFile();
        // A missing file, or a path that is not a regular file, gives an empty set, which storage
        // reads as "nothing activated".
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                data.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException("Unable to read " + file, e);
            }
        }
        return data;
    }

    @Override
    public synchronized void store(Properties data) {
        Path file = getFile();
        try {
            // Creates the token directory on first use, since opening the output stream does not
            // create missing parents.
            Files.createDirectories(file.getParent());
            // The default open mode truncates an existing file, so the previous contents are
            // replaced, not appended to.
            try (OutputStream out = Files.newOutputStream(file)) {
                data.store(out, "SLM activation of " + name);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to write " + file, e);
        }
    }

    @Override
    public synchronized void clear() {
        try {
            // A missing file is not an error, so clearing twice is harmless.
            Files.deleteIfExists(getFile());
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to delete " + getFile(), e);
        }
    }

    private Path getFile() {
        // Example: with the name "VirtServer" the file is slmVirtServer.properties inside the
        // token path.
        return pathProvider.getTokenFilePath().resolve("slm" + name + ".properties");
    }
}
