/*
 * Checked exception that SvpServerResponse.respond turns into a 404 response carrying the
 * exception message.
 */
package com.welvitro.virtserver.resources;

public class ResourceNotFoundException extends Exception {
    public ResourceNotFoundException() {
    }

    public ResourceNotFoundException(String message) {
        super(message);
    }
}
