package com.welvitro.virtserver.storage;

import java.io.IOException;
import java.io.InputStream;

/**
 * Where the project content of each deployment is kept, by deployment id.
 */
public interface VirtStorage {
    void saveVirt(String deploymentID, InputStream entity) throws IOException;

    InputStream readVirt(String deploymentID) throws IOException;

    void deleteVirt(String deploymentID) throws IOException;
}
