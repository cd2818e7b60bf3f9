/*
 * Signals a missing deployment; SvpServerResponse.respond, matching its ResourceNotFoundException
 * superclass, turns it into HTTP 404.
 */
package com.welvitro.virtserver.resources;

public class DeploymentNotFoundException extends ResourceNotFoundException {
    public DeploymentNotFoundException() {
    }

    public DeploymentNotFoundException(String message) {
        super(message);
    }
}
