package com.welvitro.readyapi.license;

/**
 * What a server does with its licence when it shuts down, in a Docker container or as an installed service.
 */
public interface DockerShutdownSequence {
    void onShutdownDocker();

    void onShutdownInstaller();
}
