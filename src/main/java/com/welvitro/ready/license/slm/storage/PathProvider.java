package com.welvitro.ready.license.slm.storage;

import java.nio.file.Path;

/**
 * Where the SLM token files of a program are kept.
 */
public interface PathProvider {
    Path getTokenFilePath();
}
