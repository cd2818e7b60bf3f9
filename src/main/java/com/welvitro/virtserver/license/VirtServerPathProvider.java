/*
 * Gives the SLM license library the VirtServer data directory, taken from VirtServerPaths, as its
 * token path.
 */
package com.welvitro.virtserver.license;

import com.welvitro.ready.license.slm.storage.PathProvider;
import com.welvitro.virtserver.security.utils.VirtServerPaths;

import java.nio.file.Path;

public class VirtServerPathProvider implements PathProvider {
    @Override
    public Path getTokenFilePath() {
        return VirtServerPaths.virtServerDataDir();
    }
}
