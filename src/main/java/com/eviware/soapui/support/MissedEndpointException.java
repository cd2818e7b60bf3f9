package com.eviware.soapui.support;

/**
 * A request or step has no endpoint to send to.
 */
public class MissedEndpointException extends Exception {
    public MissedEndpointException(String message) {
        super(message);
    }
}
