package com.eviware.soapui.impl.multiconfiguration.exceptions;

/**
 * A step could not run; the message is shown as the step's result.
 */
public class MultiConfigurationStepException extends Exception {
    public MultiConfigurationStepException(String message) {
        super(message);
    }
}
