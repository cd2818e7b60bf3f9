/*
 * Plugs SLM license cleanup into the Docker shutdown sequence. A Docker shutdown releases the
 * license through SlmLicenseService, while an installer shutdown unlocks the service and logs that
 * the sequence finished.
 */
package com.welvitro.virtserver.license;

import com.welvitro.readyapi.license.DockerShutdownSequence;
import com.welvitro.readyapi.license.slm.SlmLicenseService;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class SlmLicenseRelease implements DockerShutdownSequence {
    private static final Logger log = LoggerFactory.getLogger(SlmLicenseRelease.class);
    private final SlmLicenseService slmLicenseService;

    @Inject
    public SlmLicenseRelease(SlmLicenseService slmLicenseService){
        this.slmLicenseService = slmLicenseService;
    }

    @Override
    public void onShutdownDocker() {
        this.slmLicenseService.release(null);
    }

    @Override
    public void onShutdownInstaller() {
        this.slmLicenseService.unlock();
        log.info("Shutdown sequence completed");
    }
}
