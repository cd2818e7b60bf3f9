/*
 * Stores virt payloads through DeploymentDAO, reading each incoming stream fully into a byte
 * array. Every method parses the deployment ID with Integer.parseInt, so an ID that is not numeric
 * throws NumberFormatException.
 */
package com.welvitro.virtserver.storage.impl;

import com.google.inject.Inject;
import com.welvitro.virtserver.db.dao.DeploymentDAO;
import com.welvitro.virtserver.storage.VirtStorage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class SqlVirtStorage implements VirtStorage {

    private final DeploymentDAO deploymentDAO;

    @Inject
    public SqlVirtStorage(DeploymentDAO deploymentDAO) {
        this.deploymentDAO = deploymentDAO;
    }

    @Override
    public void saveVirt(String deploymentID, InputStream entity) throws IOException {
        deploymentDAO.insertVirt(Integer.parseInt(deploymentID), IOUtils.toByteArray(entity));
    }

    @Override
    public InputStream readVirt(String deploymentID) {
        // The whole payload is loaded into memory and then wrapped in a stream for the caller.
        return new ByteArrayInputStream(deploymentDAO.findVirtByDeploymentId(Integer.parseInt(deploymentID)));
    }

    @Override
    public void deleteVirt(String deploymentID) {

    }

}
