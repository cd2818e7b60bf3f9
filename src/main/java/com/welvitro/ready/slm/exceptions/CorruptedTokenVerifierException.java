package com.welvitro.ready.slm.exceptions;

/**
 * An SLM licence server answer or token failure; the message says what the user is told.
 */
public class CorruptedTokenVerifierException extends TokenException {

    public CorruptedTokenVerifierException(String message) {
        super(message);
    }

    public CorruptedTokenVerifierException(String message, Throwable cause) {
        super(message, cause);
    }
}
