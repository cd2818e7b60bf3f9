package com.welvitro.virtserver.config;

import com.welvitro.ready.core.ReadyApiPaths;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

/**
 * Provides convenience methods to locate VirtServer configuration files
 * in well-known locations
 */
public final class VirtServerConfigLocations {

    /**
     * Subfolder name shared by both lookup locations, in the data directory and under /etc.
     */
    public static final String VIRT_SERVER_CONFIG_FOLDER = "virt-server";

    private VirtServerConfigLocations() {
        // not meant to be instantiated
    }

    /**
     * Given a filename provides a formatted path within the ReadyAPI data directory for virt server
     * @param fileName the name of the file (typically it's the file name without path)
     * @return a path of (<ReadyAPI data directory>/virt-server/<filename>)
     */
    public static Path inDataDir(String fileName) {
        // The result is only built, not checked; the file may not exist.
        return ReadyApiPaths.relativeToReadyApiDataDir(VIRT_SERVER_CONFIG_FOLDER, fileName);
    }

    /**
     * Given a filename provides a formatted path within the /etc directory for virt server
     * @param fileName the name of the file (typically it's the file name without path)
     * @return a path of (/etc/virt-server/<filename>)
     */
    public static Path inEtcDir(String fileName) {
        // This is a fixed absolute path, not relative to the data directory.
        return Paths.get("/etc", VIRT_SERVER_CONFIG_FOLDER, fileName);
    }

    /**
     * Given a filename, looks for a file in specific locations for VirtServer
     * The lookup goes the following way, first looks in the ReadyAPI data directory
     * If the file wasn't found there then goes to the /etc directory
     * @param fileName the name of the file (typically it's the file name without path)
     * @return optional containing the path of the file if it exists, otherwise an empty optional
     */
    public static Optional<Path> findExisting(String fileName) {
        // The data directory wins: when the file exists in both places, the /etc copy is ignored.
        // The /etc lookup runs only if the first check fails. Files.exists follows symbolic links,
        // and an empty Optional means neither location has the file.
        return Optional.of(inDataDir(fileName)).filter(Files::exists).or(() ->
        Optional.of(inEtcDir(fileName)).filter(Files::exists)
    );
    }
}
