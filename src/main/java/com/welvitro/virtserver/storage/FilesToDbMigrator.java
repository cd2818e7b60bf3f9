/*
 * Copies each virtual service that DeploymentDAO reports as file-based from the file-backed
 * VirtStorage into the SQL-backed one, one id at a time. Each stream read from file storage is
 * passed straight to saveVirt. An IOException for one id is logged and the loop moves on to the
 * next.
 */
package com.welvitro.virtserver.storage;

import com.google.inject.name.Named;
import com.welvitro.virtserver.db.dao.DeploymentDAO;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilesToDbMigrator {

    private static final Logger LOG = LoggerFactory.getLogger(FilesToDbMigrator.class);

    private final VirtStorage fileStorage;
    private final VirtStorage sqlStorage;
    private final DeploymentDAO deploymentDAO;

    @Inject
    public FilesToDbMigrator(@Named("fileVirtStorage") VirtStorage fileStorage, VirtStorage sqlStorage, DeploymentDAO deploymentDAO) {
        this.fileStorage = fileStorage;
        this.sqlStorage = sqlStorage;
        this.deploymentDAO = deploymentDAO;
    }

    public void migrate() {
        for (String id : deploymentDAO.findFileBasedDeployments()) {
            LOG.info("Migrate the virtual service " + id + " from the file to the db.");
            // Try-with-resources closes the file stream after saving, including when saveVirt
            // throws.
            try (InputStream inputStream = fileStorage.readVirt(id)) {
                sqlStorage.saveVirt(id, inputStream);
            } catch (IOException e) {
                LOG.error("UNEXPECTED ERROR: ", e);
            }
        }
    }
}
