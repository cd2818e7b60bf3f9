package com.welvitro.ready.slm.exceptions;

/**
 * An SLM licence server answer or token failure; the message says what the user is told.
 */
public class UnableStartTrialException extends TokenException {

    public UnableStartTrialException(String message) {
        super(message);
    }

    public UnableStartTrialException(String message, Throwable cause) {
        super(message, cause);
    }
}
