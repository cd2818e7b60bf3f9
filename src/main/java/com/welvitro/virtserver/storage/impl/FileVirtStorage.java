/*
 * Stores each deployment's virt payload as a file under the application data directory, one
 * directory per deployment ID. Every method finds its file through getFilePath, so save, read and
 * delete all agree on the same location.
 */
package com.welvitro.virtserver.storage.impl;

import com.google.common.io.ByteStreams;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.virtserver.storage.VirtStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileVirtStorage implements VirtStorage {
    public static final String ID = "fileVirtStorage";
    private static final Logger LOG = LoggerFactory.getLogger(FileVirtStorage.class);

    @Override
    public void saveVirt(String deploymentID, InputStream entity) throws IOException {

        // The parent directory is created on the first save, because FileOutputStream fails when
        // its directory does not exist.
        String filePath = getFilePath(deploymentID);
        File projectFile = new File(filePath);
        if (!projectFile.getParentFile().exists()) {
            boolean ok = projectFile.getParentFile().mkdirs();
            if (!ok) {
                throw new IOException("Cannot create directory to host virt: " + projectFile.getParentFile());
            }
        }
        FileOutputStream to = new FileOutputStream(projectFile);
        long bytes;
        try {
            // The inner finally closes the file before the outer catch deletes it, so a failed
            // copy leaves no partial file behind.
            try {
                bytes = ByteStreams.copy(entity, to);
            } finally {
                to.close();
            }
        } catch (IOException | RuntimeException e) {
            projectFile.delete();
            throw e;
        }
        // An empty stream counts as a missing payload, so the empty file is removed and the save
        // fails.
        if (bytes == 0L) {
            projectFile.delete();
            throw new IOException("Missing entity for deployment");
        }
        LOG.debug("File saved: " + projectFile.getAbsolutePath());
    }

    /**
     * For deployment ID "42" this resolves to virt-server/virt-projects/42/svp-42.dat under the
     * data directory.
     */
    public String getFilePath(String deploymentID) {
        return ReadyApiPaths.relativeToReadyApiDataDir("virt-server", "virt-projects", deploymentID, "svp-" + deploymentID + ".dat").toFile().getAbsolutePath();
    }

    @Override
    public InputStream readVirt(String deploymentID) throws IOException {

        String filePath = getFilePath(deploymentID);
        File projectFile = new File(filePath);

        // Throws FileNotFoundException if nothing was saved for this ID. The caller must close the
        // stream.
        return new FileInputStream(projectFile);
    }

    @Override
    public void deleteVirt(String deploymentID) throws IOException {
        // Deletes the whole per-deployment directory, not only the payload file.
        File file = new File(getFilePath(deploymentID));
        FileUtils.deleteDirectory(file.getParentFile());
    }
}
