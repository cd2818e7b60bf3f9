/*
 * Works out where the virtual server stores its data through one static method; only the path
 * under the user home goes through ReadyApiPaths.ensureExistsAndCanWrite, while the temporary
 * fallback is merely resolved.
 */
package com.welvitro.virtserver.security.utils;

import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.util.ReadyTools;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VirtServerPaths {

    private final static Logger logger = LoggerFactory.getLogger(VirtServerPaths.class);
    public static final String VIRT_SERVER_HOME_DIR = ".virtserver";

    private VirtServerPaths() {
    }

    /**
     * Data lives in .virtserver under the user home; without user.home a temporary directory is
     * used instead.
     */
    public static Path virtServerDataDir(){
        String homePath = System.getProperty("user.home");
        if (homePath == null){
            try {
                // Resolving .virtserver inside the new temporary directory does not create that
                // subdirectory itself.
                return ReadyTools.createTemporaryDirectory().toPath().resolve(VIRT_SERVER_HOME_DIR);
            } catch (IOException exception) {
                logger.error(exception.getMessage(), exception);
                // Rethrowing unchecked keeps IOException out of the method signature.
                throw new UncheckedIOException(exception);
            }
        }
        // For user.home /home/u this yields /home/u/.virtserver.
        return ReadyApiPaths.ensureExistsAndCanWrite(Paths.get(homePath, VIRT_SERVER_HOME_DIR));
    }
}
